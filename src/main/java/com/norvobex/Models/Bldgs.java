/*
 * Holds a building's name and id read from JSON. Nothing is written to the database here.
 */
package com.norvobex.Models;

import org.json.JSONObject;

public class Bldgs {

    private String bName;
    private String bId;

    public Bldgs() {
    }

    public Bldgs(JSONObject object) {
        bName = object.optString("b_name");
        bId = object.optString("b_id");
    }

    public String getBName() {
        return bName;
    }

    public void setBName(String bName) {
        this.bName = bName;
    }

    /**
     * Returns "0" when bId is null, which can happen only after the no-arg constructor or
     * setBId(null). The JSON constructor's optString never yields null.
     */
    public String getBId() {
        String returnBid;
        if (bId != null) {
            returnBid = bId;
        } else {
            returnBid = "0";
        }
        return returnBid;
    }

    public void setBId(String bId) {
        this.bId = bId;
    }

}
