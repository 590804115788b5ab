/*
 * Exercises the data rules beneath the screens without starting any activity. It covers JSON
 * parsing by MenuResponse, DailyMenu and DeliveryOptions, and storage of the menu, cart, settings,
 * sidebar and delivery options in DBClass. It also covers AppConfig's quantities and defaults.
 * Constructing a MenuResponse or DeliveryOptions also writes into the database reached through
 * AppConfig.getDb(), so each test parses first and then queries that database. The food and menu
 * helpers build the JSON shape the parsers read, with every number written as a string.
 */
package com.norvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.norvobex.App.AppConfig;
import com.norvobex.DB.DBClass;
import com.norvobex.Models.DOpts;
import com.norvobex.Models.DailyMenu;
import com.norvobex.Models.DeliveryOptions;
import com.norvobex.Models.MenuResponse;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: the local menu and cart, quantities, and parsing of server answers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds one food entry with every number as a string, a quantity of 5, and veg, availability
     * and delivery_areas all set to "1".
     */
    static JSONObject food(int id, int catId, String catName, int price) throws Exception {
        return new JSONObject().put("food_id", "" + id).put("cat_id", "" + catId).put("cat_name", catName)
                .put("food_name", "Food " + id).put("food_desc", "").put("food_pic", "").put("veg", "1")
                .put("unit_price", "" + price).put("delivery_areas", "1").put("availability", "1").put("quantity", "5");
    }

    /**
     * Wraps the categories in a dailyMenu array with a menu_title of Dinner. The constructor both
     * parses and stores, so callers can ignore the returned object.
     */
    static MenuResponse menu(JSONObject... categories) throws Exception {
        return new MenuResponse(new JSONObject().put("dailyMenu", new JSONArray(Arrays.asList(categories)))
                .put("settings", new JSONObject().put("menu_title", "Dinner")));
    }

    @Test
    public void databaseMenuGroupsByCategoryAndCartSurvivesRefresh() throws Exception {
        JSONObject sweets = new JSONObject().put("cat_name", "Sweets").put("categoryFoods", new JSONArray()
                .put(food(7, 3, "Sweets", 40)));
        JSONObject meals = new JSONObject().put("cat_name", "Meals").put("categoryFoods", new JSONArray()
                .put(food(1, 1, "Meals", 100)).put(food(2, 1, "Meals", 50)));
        menu(sweets, meals);
        DBClass db = AppConfig.getDb();
        // Puts two of food 1 (at 100) and one of food 7 (at 40) in the cart under their
        // categories.
        db.updateOrder(1, 2, false, "Meals");
        db.updateOrder(7, 1, false, "Sweets");
        // Loading the same menu again must keep the cart: 2 × 100 + 1 × 40 = 240, with a quantity
        // of 3.
        menu(sweets, meals);

        MenuResponse cached = db.getMenuResponse();
        // Meals comes back first even though Sweets was sent first.
        assertEquals("Meals", cached.getDailyMenuAtIndex(0).getCatName());
        assertEquals(2, cached.getDailyMenuAtIndex(0).getCategoryFoods().size());
        assertEquals("Sweets", cached.getDailyMenuAtIndex(1).getCatName());
        assertEquals(240, db.getOrderTotal().getInt("total"));
        assertEquals(3, db.getOrderTotal().getInt("qty"));
        Cursor orders = db.getOrders();
        assertEquals(2, orders.getCount());
        // Each cursor is closed right after counting, so none is left open.
        orders.close();
        assertEquals("Dinner", AppConfig.getInstance().getMenuTitle());

        // resetOrder empties the cart, bringing the total to 0.
        db.resetOrder();
        assertEquals(0, db.getOrderTotal().getInt("total"));
    }

    @Test
    public void settingsAndSidebarKeepEveryEntryAcrossRefreshes() throws Exception {
        JSONArray settings = new JSONArray();
        for (String key : Arrays.asList("a", "b", "c")) {
            settings.put(new JSONObject().put("settings_key", key).put("settings_value", key + "!"));
        }
        DBClass db = AppConfig.getDb();
        db.insertSettings(settings);
        // Inserting the same three settings twice must still leave three rows.
        db.insertSettings(settings);
        db.insertSidebar(new JSONArray().put(new JSONObject().put("sidebar_name", "x").put("sidebar_url", "/x"))
                .put(new JSONObject().put("sidebar_name", "y").put("sidebar_url", "/y")));
        Cursor stored = db.getSettings();
        assertEquals(3, stored.getCount());
        stored.close();
        // The sidebar rows are read with raw SQL on the sidebar table.
        Cursor sidebar = db.getReadableDatabase().rawQuery("SELECT * FROM sidebar", null);
        assertEquals(2, sidebar.getCount());
        sidebar.close();
    }

    @Test
    public void quantitiesNeverGoBelowZeroAndReset() {
        AppConfig config = AppConfig.getInstance();
        assertEquals(0, config.getQty("9"));
        // Lowering a quantity of zero leaves it at 0. Each raise or lower moves the quantity by
        // one and returns the new value.
        assertEquals(0, config.setQty("9", false));
        assertEquals(1, config.setQty("9", true));
        assertEquals(2, config.setQty("9", true));
        assertEquals(1, config.setQty("9", false));
        // resetMenuQty clears the stored quantity, so counting restarts at 1.
        config.resetMenuQty();
        assertEquals(0, config.getQty("9"));
        assertEquals(1, config.setQty("9", true));
    }

    @Test
    public void firstOrderFlagAndAreaDefaults() {
        AppConfig config = AppConfig.getInstance();
        // Fresh defaults hold an area id of "0" and the first-time flag stored as "YES" under
        // FIRST_TIME.
        assertEquals("0", config.getAreaId());
        assertTrue(config.isFirstTimeOrder());
        assertEquals("YES", config.getDefaults(AppConfig.FIRST_TIME));
        config.setFirstTimeOrder(false);
        assertFalse(config.isFirstTimeOrder());
        // The literal string "null" is stored as an empty address id.
        config.setCurrentAddressID("null");
        assertEquals("", config.getCurrentAddressID());
    }

    @Test
    public void menuAcceptsSingleObjectsAndMissingLists() throws Exception {
        // A dailyMenu given as a single object, and a categoryFoods given as a single object, are
        // each read as a one-element list.
        MenuResponse single = new MenuResponse(new JSONObject()
                .put("dailyMenu", new JSONObject().put("cat_name", "Meals").put("categoryFoods", food(1, 1, "Meals", 90)))
                .put("settings", new JSONObject()));
        assertEquals(1, single.getDailyMenu().size());
        assertEquals("Food 1", single.getDailyMenuAtIndex(0).getCategoryFoods().get(0).getFoodName());
        // A category without a categoryFoods key yields an empty list instead of failing.
        assertEquals(0, new DailyMenu(new JSONObject().put("cat_name", "Empty")).getCategoryFoods().size());
        assertEquals(1, AppConfig.getDb().getAllFoodCount());
    }

    @Test
    public void deliveryOptionsAcceptArraysAndSingleObjects() throws Exception {
        JSONObject area = new JSONObject().put("a_id", "4").put("a_name", "Harbour")
                .put("bldgs", new JSONObject().put("b_id", "41").put("b_name", "Dock House"))
                .put("lndmrks", new JSONArray().put(new JSONObject().put("l_id", "81").put("l_name", "Old Pier"))
                        .put(new JSONObject().put("l_id", "82").put("l_name", "Ferry Point")))
                .put("cmps", new JSONObject().put("b_id", "41").put("c_id", "411").put("c_name", "Tidal Co"));
        // Areas follow the same single-object rule: bldgs and cmps are single objects and lndmrks
        // is an array, yet all three become lists.
        DeliveryOptions options = new DeliveryOptions(new JSONObject().put("dOpts", area));
        DOpts parsed = options.getDOpts().get(0);
        assertEquals("Harbour", parsed.getAName());
        assertEquals("82", parsed.getLndmrks().get(1).getLId());
        assertEquals("41", parsed.getCmps().get(0).getBId());
        DBClass db = AppConfig.getDb();
        assertEquals(Arrays.asList("Dock House"), db.getBuildingNamesForSearch("Dock"));
        // Names come back sorted, so Ferry Point is listed before Old Pier even though it was
        // inserted after it.
        assertEquals(Arrays.asList("Ferry Point", "Old Pier"), db.getLandmarkNamesForSearch(""));
        assertEquals(Arrays.asList("Tidal Co"), db.getCompanyNamesForSearch("Tid"));
    }
}
