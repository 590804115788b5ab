/*
 * Stand-in for the app's own server, which is not to be had here. It answers the calls the app
 * makes (form-encoded POSTs, GETs, JSON answers) on 127.0.0.1, computed from the data file beside
 * it (norvobex-server/data.json) and from what the app sent during the run. Tests and the start
 * run it in-process.
 */
package com.norvobex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    private final HttpServer server;
    private final JSONObject data;
    private final String baseUrl;

    private final Map<String, JSONObject> usersByEmail = new HashMap<>();
    private final Map<String, JSONObject> usersById = new HashMap<>();
    private final Map<String, Integer> stock = new HashMap<>();
    private final Map<String, List<JSONObject>> addresses = new HashMap<>();
    private final Map<String, List<JSONObject>> orders = new HashMap<>();
    private final Map<String, List<Map<String, String>>> calls = new HashMap<>();
    private int nextUserId = 1;
    private int nextAddressId = 1;

    public StubServer() throws IOException, JSONException {
        data = new JSONObject(new String(resource("data.json"), StandardCharsets.UTF_8));
        JSONArray foods = data.getJSONArray("foods");
        for (int i = 0; i < foods.length(); i++) {
            JSONObject food = foods.getJSONObject(i);
            stock.put(food.getString("food_id"), food.getInt("quantity"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters of each call made to path so far, oldest first. */
    public synchronized List<Map<String, String>> calls(String path) {
        return new ArrayList<>(listOf(calls, path));
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/norvobex-server/" + name)) {
            if (in == null) {
                return null;
            }
            return in.readAllBytes();
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                byte[] image = resource(path.substring("/images/".length()));
                send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                return;
            }
            Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            listOf(calls, path).add(params);
            Object answer = answer(path, params);
            if (answer == null) {
                sendJson(exchange, 404, new JSONObject().put("message", "No such call: " + path));
            } else {
                sendJson(exchange, 200, answer);
            }
        } catch (Refused refused) {
            sendJson(exchange, refused.status, jsonMessage(refused.getMessage()));
        } catch (JSONException | RuntimeException e) {
            sendJson(exchange, 400, jsonMessage("Bad request: " + e.getMessage()));
        }
    }

    private static JSONObject jsonMessage(String message) {
        try {
            return new JSONObject().put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object answer(String path, Map<String, String> params) throws JSONException, Refused {
        switch (path) {
            case "/getAppSettings":
                return appSettings();
            case "/registerUser":
                return registerUser(required(params, "email"));
            case "/registerGCM":
                user(params).put("gcm_token", required(params, "gcm_token"));
                return new JSONObject();
            case "/getDailyMenu":
                return dailyMenu(required(params, "darea_id"));
            case "/getDeliveryAreas":
                return deliveryAreas();
            case "/getDeliveryOptions":
                return deliveryOptions(required(params, "darea_id"));
            case "/getUserAddresses":
                return new JSONObject().put("addresses", new JSONArray(listOf(addresses, user(params).getString("user_id"))));
            case "/saveUserAddress":
                return saveUserAddress(params);
            case "/yourOrders":
                return yourOrders(user(params).getString("user_id"));
            case "/getTOS":
                return new JSONObject().put("tos", data.getString("tos"));
            case "/calculateDiscount":
                return calculateDiscount(params);
            case "/calculateOrderFinalPrice":
                return finalPrice(params);
            case "/placeOrderV2":
                return placeOrder(params);
            default:
                return null;
        }
    }

    private JSONObject appSettings() throws JSONException {
        JSONArray settings = new JSONArray();
        JSONObject values = data.getJSONObject("settings");
        for (String key : keys(values)) {
            settings.put(new JSONObject().put("settings_key", key).put("settings_value", url(values.getString(key))));
        }
        return new JSONObject().put("settings", settings)
                .put("popup", data.getJSONArray("popup"))
                .put("sidebar", data.getJSONArray("sidebar"));
    }

    private JSONObject registerUser(String email) throws JSONException {
        JSONObject user = usersByEmail.get(email);
        if (user == null) {
            String id = "" + nextUserId++;
            user = new JSONObject().put("user_id", id).put("email", email);
            usersByEmail.put(email, user);
            usersById.put(id, user);
        }
        return new JSONObject().put("user_id", user.getString("user_id"))
                .put("name", user.opt("name"))
                .put("phone_number", user.opt("phone_number"));
    }

    private JSONObject dailyMenu(String areaId) throws JSONException {
        JSONObject menu = data.getJSONObject("menu");
        JSONArray categories = data.getJSONArray("categories");
        JSONArray foods = data.getJSONArray("foods");
        JSONArray dailyMenu = new JSONArray();
        for (int c = 0; c < categories.length(); c++) {
            JSONObject category = categories.getJSONObject(c);
            JSONArray categoryFoods = new JSONArray();
            for (int i = 0; i < foods.length(); i++) {
                JSONObject food = foods.getJSONObject(i);
                boolean delivers = areaId.equals("0")
                        || Arrays.asList(food.getString("delivery_areas").split(",")).contains(areaId);
                if (delivers && food.getInt("cat_id") == category.getInt("cat_id")) {
                    categoryFoods.put(new JSONObject(food.toString())
                            .put("cat_name", category.getString("cat_name"))
                            .put("food_pic", url(food.getString("food_pic")))
                            .put("quantity", stock.get(food.getString("food_id"))));
                }
            }
            if (categoryFoods.length() > 0) {
                dailyMenu.put(new JSONObject().put("cat_name", category.getString("cat_name"))
                        .put("categoryFoods", categoryFoods));
            }
        }
        JSONObject answer = new JSONObject(menu.toString());
        answer.remove("menu_title");
        return answer.put("active_now", true)
                .put("dailyMenu", dailyMenu)
                .put("settings", new JSONObject().put("site_url", baseUrl)
                        .put("food_image_path", baseUrl + "/images/")
                        .put("menu_title", menu.getString("menu_title")));
    }

    private JSONArray deliveryAreas() throws JSONException {
        JSONArray areas = data.getJSONArray("areas");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            answer.put(new JSONObject().put("darea_id", area.getString("a_id")).put("darea_name", area.getString("a_name")));
        }
        return answer;
    }

    private JSONObject deliveryOptions(String areaId) throws JSONException {
        JSONArray areas = data.getJSONArray("areas");
        JSONArray dOpts = new JSONArray();
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            if (areaId.equals("0") || area.getString("a_id").equals(areaId)) {
                dOpts.put(area);
            }
        }
        return new JSONObject().put("dOpts", dOpts);
    }

    private JSONObject saveUserAddress(Map<String, String> params) throws JSONException, Refused {
        JSONObject user = user(params);
        String type = required(params, "address_type");
        List<String> fields = type.equals("office")
                ? Arrays.asList("company_name", "floor", "dbuilding_name")
                : Arrays.asList("flat_number", "dbuilding_name", "address_line", "landmark_name");
        String addressId = "" + nextAddressId++;
        JSONObject address = new JSONObject().put("address_id", addressId).put("address_type", type);
        for (String field : fields) {
            address.put(field, required(params, field));
        }
        user.put("name", required(params, "name")).put("phone_number", required(params, "phone"));
        listOf(addresses, user.getString("user_id")).add(address);
        return new JSONObject().put("address_id", addressId);
    }

    private JSONObject yourOrders(String userId) throws JSONException {
        List<JSONObject> userOrders = listOf(orders, userId);
        JSONArray answer = new JSONArray();
        for (int i = userOrders.size() - 1; i >= 0; i--) {
            answer.put(userOrders.get(i));
        }
        return new JSONObject().put("orders", answer);
    }

    private JSONObject calculateDiscount(Map<String, String> params) throws JSONException, Refused {
        boolean pastOrder = !listOf(orders, user(params).getString("user_id")).isEmpty();
        int discount = pastOrder ? 0 : data.getInt("first_order_discount");
        return new JSONObject().put("past_order", pastOrder ? 1 : 0)
                .put("discount", discount)
                .put("message", pastOrder ? "" : discount + " off on your first order");
    }

    private JSONObject finalPrice(Map<String, String> params) throws JSONException, Refused {
        JSONObject delivery = data.getJSONObject("delivery").getJSONObject(required(params, "address_type_id"));
        int total = Integer.parseInt(required(params, "total_price"));
        return new JSONObject().put("delivery_price", "" + delivery.getInt("price"))
                .put("final_price", "" + (total + delivery.getInt("price")))
                .put("message", delivery.getString("message"));
    }

    private JSONObject placeOrder(Map<String, String> params) throws JSONException, Refused {
        JSONObject user = user(params);
        String detail = params.get("order_detail");
        JSONArray lines = detail == null || detail.isEmpty() ? new JSONArray() : new JSONArray(detail);
        if (lines.length() == 0) {
            throw new Refused(400, "Your order is empty");
        }
        JSONArray orderDetails = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String foodId = line.getString("food_id");
            int quantity = line.getInt("quantity");
            JSONObject food = food(foodId);
            if (quantity > stock.get(foodId)) {
                throw new Refused(409, "Only " + stock.get(foodId) + " of " + food.getString("food_name") + " left");
            }
            orderDetails.put(new JSONObject().put("quantity", "" + quantity).put("food_name", food.getString("food_name")));
        }
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            stock.put(line.getString("food_id"), stock.get(line.getString("food_id")) - line.getInt("quantity"));
        }
        String orderTime = params.get("order_time");
        JSONObject order = new JSONObject()
                .put("order_time", orderTime != null && orderTime.matches("\\d+") ? Long.parseLong(orderTime) : System.currentTimeMillis() / 1000)
                .put("total_price", required(params, "total_price"))
                .put("address_id", params.get("address_id"))
                .put("order_details", orderDetails);
        listOf(orders, user.getString("user_id")).add(order);
        return new JSONObject().put("order_status", data.getString("order_status"))
                .put("delivery_message", data.getString("delivery_message"));
    }

    private JSONObject food(String foodId) throws JSONException, Refused {
        JSONArray foods = data.getJSONArray("foods");
        for (int i = 0; i < foods.length(); i++) {
            if (foods.getJSONObject(i).getString("food_id").equals(foodId)) {
                return foods.getJSONObject(i);
            }
        }
        throw new Refused(400, "Unknown food " + foodId);
    }

    private JSONObject user(Map<String, String> params) throws Refused {
        JSONObject user = usersById.get(params.get("user_id"));
        if (user == null) {
            throw new Refused(400, "Unknown user");
        }
        return user;
    }

    private static String required(Map<String, String> params, String key) throws Refused {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refused(400, "Missing " + key);
        }
        return value;
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String key) {
        return map.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** Image paths in the data become addresses on this server. */
    private String url(String value) {
        return value.startsWith("/images/") ? baseUrl + value : value;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
