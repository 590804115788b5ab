/*
 * Holds the site URL, food image path and menu title read from JSON. MenuResponse passes the menu
 * title on to AppConfig. optString returns an empty string rather than null for a missing key.
 */
package com.norvobex.Models;

import org.json.JSONObject;

public class Settings {

    private String siteUrl;
    private String foodImagePath;
    private String menuTitle;

    public Settings() {
    }

    public Settings(JSONObject object) {

        siteUrl = object.optString("site_url");
        foodImagePath = object.optString("food_image_path");
        menuTitle = object.optString("menu_title");
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String title) {
        menuTitle = title;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getFoodImagePath() {
        return foodImagePath;
    }

    public void setFoodImagePath(String foodImagePath) {
        this.foodImagePath = foodImagePath;
    }

}
