/*
 * Holds one company entry read from JSON (b_id, c_id, c_name), each an empty string when its key
 * is missing.
 */
package com.norvobex.Models;

import org.json.JSONObject;

public class Cmps {

    private String bId;
    private String cId;
    private String cName;

    public Cmps(JSONObject object) {
        bId = object.optString("b_id");
        cId = object.optString("c_id");
        cName = object.optString("c_name");
    }

    public String getBId() {
        return bId;
    }

    public String getCId() {
        return cId;
    }

    public String getCName() {
        return cName;
    }

}
