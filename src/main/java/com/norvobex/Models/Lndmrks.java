/*
 * Holds one landmark read from JSON (l_name, l_id), each empty when its key is missing.
 */
package com.norvobex.Models;

import org.json.JSONObject;

public class Lndmrks {

    private String lName;
    private String lId;

    public Lndmrks(JSONObject object) {
        lName = object.optString("l_name");
        lId = object.optString("l_id");
    }

    public String getLName() {
        return lName;
    }

    public String getLId() {
        return lId;
    }

}
