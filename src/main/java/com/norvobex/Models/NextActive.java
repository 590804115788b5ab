/*
 * Holds a meal type id and name, an active flag, a delivery date as a double and a delivery start
 * string. In the shown code these fields are assigned only through the setters, so they start as
 * null, false and 0.0.
 */
package com.norvobex.Models;

import org.json.JSONObject;

public class NextActive {

    private String mealTypeId;
    private String mealType;
    private boolean active;
    private double deliveryDate;
    private String mealDeliveryStart;

    public NextActive() {
    }

    public NextActive(JSONObject object) {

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

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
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

}
