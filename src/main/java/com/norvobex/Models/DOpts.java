/*
 * One delivery area read from JSON, with its lists of Bldgs, Lndmrks and Cmps. Each parsed child
 * is also written to the database through AppConfig.getDb() as it is read. Each of the three keys
 * may hold an array or a single object. The constructor tries optJSONArray first and falls back to
 * optJSONObject, so both shapes give a list, and a missing key gives an empty list. Buildings are
 * saved under this area's id, companies under the building id from their own JSON, and landmarks
 * with no parent id.
 */
package com.norvobex.Models;

import com.norvobex.App.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DOpts {
    private String aId;
    private String aName;

    public String getAId() {
        return aId;
    }

    public void setAId(String aId) {
        this.aId = aId;
    }

    public String getAName() {
        return aName;
    }

    public void setAName(String aName) {
        this.aName = aName;
    }

    public ArrayList<Bldgs> getBldgs() {
        return bldgs;
    }

    public void setBldgs(ArrayList<Bldgs> bldgs) {
        this.bldgs = bldgs;
    }

    public ArrayList<Lndmrks> getLndmrks() {
        return lndmrks;
    }

    public void setLndmrks(
            ArrayList<Lndmrks> lndmrks) {
        this.lndmrks = lndmrks;
    }

    /**
     * These lists are non-null after the JSON constructor, but stay null after the no-arg
     * constructor until a setter is called.
     */
    private ArrayList<Bldgs> bldgs;
    private ArrayList<Lndmrks> lndmrks;

    public DOpts() {
    }

    /**
     * aId is read first because every building insert below parses it.
     */
    public DOpts(JSONObject object) {
        aId = object.optString("a_id");
        aName = object.optString("a_name");

        // The list is created before parsing, so it exists even when the key is absent.
        bldgs = new ArrayList<>();
        JSONArray bldgsArray = object.optJSONArray("bldgs");
        if (bldgsArray != null) {
            for (int iBldg = 0; iBldg < bldgsArray.length(); iBldg++) {
                JSONObject bldgsObj = bldgsArray.optJSONObject(iBldg);
                // Array entries that are not JSON objects are skipped.
                if (bldgsObj != null) {
                    Bldgs building = new Bldgs(bldgsObj);
                    bldgs.add(building);
                    // Integer.parseInt(aId) throws when a_id is absent or not numeric. That stops
                    // the constructor, but any inserts already made stay in the database.
                    AppConfig.getDb().insertBuilding(Integer.parseInt(aId),
                            Integer.parseInt(building.getBId()),
                            building.getBName());
                }
            }
        } else {
            // Handles the single-object form. For example, "bldgs": {"b_id":"5","b_name":"X"}
            // gives a one-element list and one insert.
            JSONObject bldgsObj = object.optJSONObject("bldgs");
            if (bldgsObj != null) {
                Bldgs building = new Bldgs(bldgsObj);
                bldgs.add(building);
                AppConfig.getDb().insertBuilding(Integer.parseInt(aId),
                        Integer.parseInt(building.getBId()),
                        building.getBName());
            }
        }

        lndmrks = new ArrayList<>();
        JSONArray lndmrksArray = object.optJSONArray("lndmrks");
        if (lndmrksArray != null) {
            for (int iLnd = 0; iLnd < lndmrksArray.length(); iLnd++) {
                JSONObject lndmrksObj = lndmrksArray.optJSONObject(iLnd);
                if (lndmrksObj != null) {
                    Lndmrks landmark = new Lndmrks(lndmrksObj);
                    lndmrks.add(landmark);
                    // A landmark is saved with only its own id and name, not linked to aId.
                    AppConfig.getDb().insertLandmark(Integer.parseInt(landmark.getLId()),
                            landmark.getLName());
                }
            }
        } else {
            JSONObject lndmrksObj = object.optJSONObject("lndmrks");
            if (lndmrksObj != null) {
                Lndmrks landmark = new Lndmrks(lndmrksObj);
                lndmrks.add(landmark);
                AppConfig.getDb().insertLandmark(Integer.parseInt(landmark.getLId()),
                        landmark.getLName());
            }
        }

        cmps = new ArrayList<>();
        JSONArray cmpsArray = object.optJSONArray("cmps");
        if (cmpsArray != null) {
            for (int iCmp = 0; iCmp < cmpsArray.length(); iCmp++) {
                JSONObject cmpsObj = cmpsArray.optJSONObject(iCmp);
                if (cmpsObj != null) {
                    Cmps company = new Cmps(cmpsObj);
                    cmps.add(company);
                    // A company is saved under company.getBId(), the building id in its own JSON,
                    // not under this area's aId.
                    AppConfig.getDb().insertCompany(Integer.parseInt(company.getBId()),
                            Integer.parseInt(company.getCId()),
                            company.getCName());
                }
            }
        } else {
            JSONObject cmpsObj = object.optJSONObject("cmps");
            if (cmpsObj != null) {
                Cmps company = new Cmps(cmpsObj);
                cmps.add(company);
                AppConfig.getDb().insertCompany(Integer.parseInt(company.getBId()),
                        Integer.parseInt(company.getCId()),
                        company.getCName());
            }
        }
    }

    private ArrayList<Cmps> cmps;

    public ArrayList<Cmps> getCmps() {
        return cmps;
    }

    public void setCmps(ArrayList<Cmps> cmps) {
        this.cmps = cmps;
    }

}
