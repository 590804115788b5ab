/*
 * One menu item, read from JSON into string fields, plus an in-memory count qty that the user
 * changes. qty is separate from the "quantity" string read from JSON. getQty returns qty as text,
 * while getQuantity returns the server value. getTotalCost multiplies qty by the unit price, and
 * updateQty moves qty up or down by one without letting it go below zero. MenuResponse sums these
 * per-item values across its categories.
 */
package com.norvobex.Models;

import org.json.JSONObject;

public class CategoryFoods {

    private String catId;
    private String foodName;
    private String availability;
    private String foodDesc;
    private String unitPrice;
    private String deliveryAreas;
    private String catName;
    private String foodId;
    private String foodPic;
    private String veg;
    private String quantity;
    /**
     * qty is never read from JSON, so every freshly parsed item starts at 0 and counts as not
     * selected.
     */
    private int qty;

    public CategoryFoods() {
    }

    public CategoryFoods(JSONObject object) {
        catId = object.optString("cat_id");
        foodName = object.optString("food_name");
        availability = object.optString("availability");
        foodDesc = object.optString("food_desc");
        unitPrice = object.optString("unit_price");
        deliveryAreas = object.optString("delivery_areas");
        catName = object.optString("cat_name");
        foodId = object.optString("food_id");
        foodPic = object.optString("food_pic");
        veg = object.optString("veg");
        quantity = object.optString("quantity");
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getFoodDesc() {
        return foodDesc;
    }

    public void setFoodDesc(String foodDesc) {
        this.foodDesc = foodDesc;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getDeliveryAreas() {
        return deliveryAreas;
    }

    public void setDeliveryAreas(String deliveryAreas) {
        this.deliveryAreas = deliveryAreas;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getFoodId() {
        return foodId;
    }

    public void setFoodId(String foodId) {
        this.foodId = foodId;
    }

    public String getFoodPic() {
        return foodPic;
    }

    public void setFoodPic(String foodPic) {
        this.foodPic = foodPic;
    }

    public String getVeg() {
        return veg;
    }

    public void setVeg(String veg) {
        this.veg = veg;
    }

    /**
     * String concatenation gives the decimal text of qty, for example 3 becomes "3".
     */
    public String getQty() {
        return qty + "";
    }

    public int getQtyInteger() {
        return qty;
    }

    /**
     * unit_price must parse as an integer. For example, qty 3 with unit_price "120" gives 360,
     * while a value such as "120.50" throws NumberFormatException.
     */
    public int getTotalCost() {
        return getQtyInteger() * Integer.parseInt(getUnitPrice());
    }

    /**
     * Stores the value as given, without the zero floor that updateQty applies.
     */
    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * true adds one and false removes one. A null Boolean throws NullPointerException on unboxing.
     */
    public void updateQty(Boolean bToAdd) {
        if (bToAdd) {
            qty++;
        } else {
            qty--;
        }
        // The floor is applied after the step. For example, qty 0 with false first becomes -1, and
        // this check resets it to 0.
        if (qty < 0) {
            qty = 0;
        }
    }

}
