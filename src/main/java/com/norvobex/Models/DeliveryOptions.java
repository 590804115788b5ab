/*
 * Top-level list of DOpts read from the "dOpts" key, which may hold an array or a single object.
 * Because each DOpts constructor writes its buildings, landmarks and companies to the database,
 * building a DeliveryOptions from JSON also fills those tables.
 */
package com.norvobex.Models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryOptions {
    public ArrayList<DOpts> getDOpts() {
        return dOpts;
    }

    public void setDOpts(ArrayList<DOpts> dOpts) {
        this.dOpts = dOpts;
    }

    /**
     * Null after the no-arg constructor until setDOpts is called.
     */
    private ArrayList<DOpts> dOpts;

    public DeliveryOptions() {
    }

    public DeliveryOptions(JSONObject object) {
        dOpts = new ArrayList<>();
        // The array form is tried first, then the single-object form. If neither is present, the
        // list is empty.
        JSONArray DOptsArray = object.optJSONArray("dOpts");
        if (DOptsArray != null) {
            for (int iDOpt = 0; iDOpt < DOptsArray.length(); iDOpt++) {
                JSONObject DOptsObj = DOptsArray.optJSONObject(iDOpt);
                if (DOptsObj != null) {
                    DOpts dOpt = new DOpts(DOptsObj);
                    dOpts.add(dOpt);
                }
            }
        } else {
            JSONObject DOptsObj = object.optJSONObject("dOpts");
            if (DOptsObj != null) {
                DOpts dOpt = new DOpts(DOptsObj);
                dOpts.add(dOpt);
            }
        }
    }
}
