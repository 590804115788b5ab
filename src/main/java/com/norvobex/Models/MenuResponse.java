/*
 * Reads a menu from JSON into DailyMenu categories, a Settings object and meal fields. prepareMenu
 * also saves every item in the database and passes the menu title to AppConfig. The same
 * CategoryFoods objects later carry the user's quantities. getTotalCostAndQty, getSelectedItems
 * and getAllItems each walk the categories and then their items in order. Calling prepareMenu
 * again on an instance replaces the category list, so quantities held by the old items are no
 * longer reachable.
 */
package com.norvobex.Models;

import android.util.Log;

import com.norvobex.App.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuResponse {

    private ArrayList<DailyMenu> dailyMenu;
    private Settings settings;
    private double deliveryDate;
    private String mealDeliveryStart;
    private String mealTypeId;
    private String mealType;
    private boolean activeNow;


    public MenuResponse() {
    }

    public MenuResponse(JSONObject object) {
        prepareMenu(object);
    }

    public void prepareMenu(JSONObject object) {
        // optDouble returns NaN when delivery_date is absent.
        deliveryDate = object.optDouble("delivery_date");
        mealDeliveryStart = object.optString("meal_delivery_start");
        mealTypeId = object.optString("meal_type_id");
        mealType = object.optString("meal_type");
        // optBoolean returns false when active_now is absent.
        activeNow = object.optBoolean("active_now");

        dailyMenu = new ArrayList<>();
        JSONArray dailyMenuArray = object.optJSONArray("dailyMenu");
        if (dailyMenuArray != null) {
            for (int iDailyMenu = 0; iDailyMenu < dailyMenuArray.length(); iDailyMenu++) {
                JSONObject dailyMenuObj = dailyMenuArray.optJSONObject(iDailyMenu);
                if (dailyMenuObj != null) {
                    DailyMenu dailyMenuObject =
                            new DailyMenu(dailyMenuObj);
                    dailyMenu.add(dailyMenuObject);
                }
            }
        } else {
            JSONObject dailyMenuObj = object.optJSONObject("dailyMenu");
            if (dailyMenuObj != null) {
                DailyMenu dailyMenuObject = new DailyMenu(dailyMenuObj);
                dailyMenu.add(dailyMenuObject);
            }
        }

        // Settings must be built before the title lookup two steps below.
        settings = new Settings(object.optJSONObject("settings"));
        // getAllItems reads dailyMenu, so this call must come after the loop above has filled it.
        AppConfig.getDb().insertMenu(getAllItems());
        AppConfig.getInstance().setMenuTitle(settings.getMenuTitle());
    }

    public ArrayList<DailyMenu> getDailyMenu() {
        return dailyMenu;
    }

    /**
     * Throws IndexOutOfBoundsException when pos is outside 0 to size minus one.
     */
    public DailyMenu getDailyMenuAtIndex(int pos) {
        return dailyMenu.get(pos);
    }

    public void setDailyMenu(ArrayList<DailyMenu> dailyMenu) {
        this.dailyMenu = dailyMenu;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Sums over items with a positive qty. For example, qty 2 at "50" plus qty 1 at "120" gives
     * {"total":220,"qty":3}, and an empty selection gives zeros.
     */
    public JSONObject getTotalCostAndQty() {
        int totalCost = 0;
        int qty = 0;
        Log.e("menuObj", toString());
        for (DailyMenu item : getDailyMenu()) {
            for (CategoryFoods categoryFoods : item.getCategoryFoods()) {
                // Skipping zero-quantity items also means their unit price is never parsed, so an
                // unselected item with a non-numeric price does not throw.
                if (categoryFoods.getQtyInteger() > 0) {
                    qty += categoryFoods.getQtyInteger();
                    totalCost += categoryFoods.getTotalCost();
                }
            }
        }
        JSONObject costQtyObj = new JSONObject();
        try {
            costQtyObj.put("total", totalCost);
            costQtyObj.put("qty", qty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return costQtyObj;
    }

    public double getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(double deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getMealDeliveryStart() {
        return mealDeliveryStart;
    }

    public void setMealDeliveryStart(String mealDeliveryStart) {
        this.mealDeliveryStart = mealDeliveryStart;
    }

    public String getMealTypeId() {
        return mealTypeId;
    }

    public void setMealTypeId(String mealTypeId) {
        this.mealTypeId = mealTypeId;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public boolean getActiveNow() {
        return activeNow;
    }

    public void setActiveNow(boolean activeNow) {
        this.activeNow = activeNow;
    }

    /**
     * Returns the same CategoryFoods objects that the menu holds, in category order, limited to
     * those with qty above zero.
     */
    public ArrayList<CategoryFoods> getSelectedItems() {
        ArrayList<CategoryFoods> orderArray = new ArrayList<>();
        for (DailyMenu item : getDailyMenu()) {
            for (CategoryFoods categoryFoods : item.getCategoryFoods()) {
                if (categoryFoods.getQtyInteger() > 0) {
                    orderArray.add(categoryFoods);
                }
            }
        }
        return orderArray;
    }

    /**
     * Returns every item regardless of qty, in category order. prepareMenu passes this list to
     * insertMenu.
     */
    public ArrayList<CategoryFoods> getAllItems() {
        ArrayList<CategoryFoods> orderArray = new ArrayList<>();
        for (DailyMenu item : getDailyMenu()) {
            for (CategoryFoods categoryFoods : item.getCategoryFoods()) {
                orderArray.add(categoryFoods);
            }
        }
        return orderArray;
    }
}
