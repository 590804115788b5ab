/*
 * Holds an area's name and id. The JSON constructor also saves the pair in the app database
 * through AppConfig.getDb().insertArea.
 */
package com.norvobex.Models;

import com.norvobex.App.AppConfig;

import org.json.JSONObject;

public class Area {
    private String dareaName;
    private String dareaId;

    public Area() {
    }

    public Area(JSONObject object) {
        dareaName = object.optString("darea_name");
        dareaId = object.optString("darea_id");
        // parseInt throws NumberFormatException when darea_id is absent or not numeric. In that
        // case no Area is built and nothing is inserted.
        AppConfig.getDb().insertArea(Integer.parseInt(dareaId), dareaName);
    }

    public String getDareaName() {
        return dareaName;
    }

    public void setDareaName(String dareaName) {
        this.dareaName = dareaName;
    }

    public String getDareaId() {
        return dareaId;
    }

    public void setDareaId(String dareaId) {
        this.dareaId = dareaId;
    }

}
