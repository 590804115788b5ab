/*
 * A named food category and its CategoryFoods items, read from JSON. "categoryFoods" may hold an
 * array or a single object, and both shapes give a list. An absent key gives an empty list.
 * Nothing here touches the database; MenuResponse saves the items after all categories are read.
 */
package com.norvobex.Models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyMenu {

    private ArrayList<CategoryFoods> categoryFoods;
    private String catName;

    public DailyMenu() {
    }

    public DailyMenu(JSONObject object) {

        catName = object.optString("cat_name");

        // The list is created first, so getCategoryFoods is non-null even when the key is absent.
        categoryFoods = new ArrayList<>();
        JSONArray categoryFoodsArray = object.optJSONArray("categoryFoods");
        if (categoryFoodsArray != null) {
            for (int iFoodList = 0; iFoodList < categoryFoodsArray.length(); iFoodList++) {
                JSONObject categoryFoodsObj = categoryFoodsArray.optJSONObject(iFoodList);
                // Array entries that are not JSON objects are skipped.
                if (categoryFoodsObj != null) {
                    CategoryFoods categoryFoodsObject =
                            new CategoryFoods(categoryFoodsObj);
                    categoryFoods.add(categoryFoodsObject);
                }
            }
        } else {
            // The single-object form gives a one-element list.
            JSONObject categoryFoodsObj = object.optJSONObject("categoryFoods");
            if (categoryFoodsObj != null) {
                CategoryFoods categoryFoodsObject =
                        new CategoryFoods(categoryFoodsObj);
                categoryFoods.add(categoryFoodsObject);
            }
        }
    }

    public ArrayList<CategoryFoods> getCategoryFoods() {
        return categoryFoods;
    }

    public void setCategoryFoods(ArrayList<CategoryFoods> categoryFoods) {
        this.categoryFoods = categoryFoods;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

}
