/*
 * Gathers the user's name and phone plus one of two address forms: office (company, floor,
 * building) or home (flat, building, address line, landmark). The fields start filled with the
 * values last stored in AppConfig. A radio group shows only one form. The starting choice comes
 * from the stored current address type. Autocomplete fields take their suggestions from local
 * database tables through SuggestionAdapter. Saving checks only the visible form and posts it
 * through the AppConfig request queue. The fields are then written back to AppConfig only once the
 * server returns an address_id.
 */
package com.norvobex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.norvobex.App.AppConfig;
import com.norvobex.DB.DBClass;
import com.norvobex.Utils.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the user's name, phone and an office or home address, saves them to the server and to
 * AppConfig, then opens the order review (extra "goback" false) or returns to it (true).
 */
public class EnterUserInfoActivity extends Activity {
    /**
     * Kept for Toasts raised from the listeners and from hasEmptyField, where `this` would be the
     * anonymous class.
     */
    Context context;
    /**
     * One loaded animation, shared by the save button and the back action bar.
     */
    Animation magnify;
    ProgressBar progressBar;
    EditText userName, userPhone, officeFloor, homeFlatNumber, homeAddress;
    AutoCompleteTextView officeCompany, officeBuilding, homeBuilding, homeLandmark;
    RadioButton officeRadio, homeRadio;
    LinearLayout officeLayout, homeLayout;
    /**
     * True means this screen was opened from the review screen, so a successful save only
     * finishes; false means it goes on to ReviewOrderActivity.
     */
    boolean goBack;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.enter_user_info);
        context = this;
        magnify = AnimationUtils.loadAnimation(this, R.anim.magnify);
        // With no extra the default is false, so the save leads on to the review screen.
        goBack = getIntent().getBooleanExtra("goback", false);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        userName = (EditText) findViewById(R.id.userName);
        userPhone = (EditText) findViewById(R.id.userPhone);
        officeCompany = (AutoCompleteTextView) findViewById(R.id.officeCompany);
        officeFloor = (EditText) findViewById(R.id.officeFloor);
        officeBuilding = (AutoCompleteTextView) findViewById(R.id.officeBuilding);
        homeFlatNumber = (EditText) findViewById(R.id.homeFlatNumber);
        homeBuilding = (AutoCompleteTextView) findViewById(R.id.homeBuilding);
        homeAddress = (EditText) findViewById(R.id.homeAddress);
        homeLandmark = (AutoCompleteTextView) findViewById(R.id.homeLandmark);
        officeLayout = (LinearLayout) findViewById(R.id.officeLayout);
        homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
        officeRadio = (RadioButton) findViewById(R.id.officeRadio);
        homeRadio = (RadioButton) findViewById(R.id.homeRadio);

        // The two building fields get separate adapters for the same table; SuggestionAdapter
        // searches buildings for any table other than company and landmark.
        officeCompany.setAdapter(new SuggestionAdapter(DBClass.TABLE_COMPANY));
        officeBuilding.setAdapter(new SuggestionAdapter(DBClass.TABLE_BUILDINGS));
        homeBuilding.setAdapter(new SuggestionAdapter(DBClass.TABLE_BUILDINGS));
        homeLandmark.setAdapter(new SuggestionAdapter(DBClass.TABLE_LANDMARK));

        // Prefills every field of both forms, so switching the radio later shows the saved values
        // of the other address too.
        AppConfig config = AppConfig.getInstance();
        userName.setText(config.getUserName());
        userPhone.setText(config.getUserPhone());
        officeCompany.setText(config.getUserOfficeCompany());
        officeFloor.setText(config.getUserOfficeFloor());
        officeBuilding.setText(config.getUserOfficeBuilding());
        homeFlatNumber.setText(config.getUserHomeFlatNumber());
        homeBuilding.setText(config.getUserHomeBuilding());
        homeAddress.setText(config.getUserHomeAddress());
        homeLandmark.setText(config.getUserHomeLandmark());

        ((RadioGroup) findViewById(R.id.addressType)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the office radio shows the home form.
                boolean office = checkedId == R.id.officeRadio;
                officeLayout.setVisibility(office ? View.VISIBLE : View.GONE);
                homeLayout.setVisibility(office ? View.GONE : View.VISIBLE);
            }
        });
        // The listener is set before a radio is checked, so setChecked runs it and the matching
        // form is visible from the start; any stored type other than "home" selects office.
        if (config.getCurrentAddressType().equals("home")) {
            homeRadio.setChecked(true);
        } else {
            officeRadio.setChecked(true);
        }

        ((Button) findViewById(R.id.saveBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animation is only visual; validation and the request start at once.
                view.startAnimation(magnify);
                saveUserInfo();
            }
        });

        AppConfig.getInstance().setUpBackActionBar(this, "Your Details", magnify);
    }

    /**
     * Shows a Toast naming the first empty field of the name, the phone and the chosen address
     * type, and returns true when there is one.
     */
    boolean hasEmptyField(EditText... fields) {
        for (EditText field : fields) {
            // The text is trimmed first, so a field holding only spaces counts as empty.
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                // The message is built from the field's hint in lower case, e.g. a hint "Floor"
                // gives "Please enter your floor".
                Toast.makeText(context, "Please enter your " + field.getHint().toString().toLowerCase(), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Trims the same way hasEmptyField checks, so the sent values are exactly the ones that passed
     * validation.
     */
    static String text(EditText field) {
        return field.getText().toString().trim();
    }

    // Post to /saveUserAddress
    public void saveUserInfo() {
        // Read once and captured for the callback, so the response updates the address kind that
        // was sent even if the radio changes while waiting.
        final boolean office = officeRadio.isChecked();
        // Short-circuiting means name and phone are checked before any address field and at most
        // one Toast shows; empty fields of the hidden form never block a save.
        if (hasEmptyField(userName, userPhone)
                || (office && hasEmptyField(officeCompany, officeFloor, officeBuilding))
                || (!office && hasEmptyField(homeFlatNumber, homeBuilding, homeAddress, homeLandmark))) {
            return;
        }

        // Final because the response listener copies these sent values into AppConfig; only
        // address_id is taken from the server's answer.
        final Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("user_id", AppConfig.getInstance().getUserID());
        jsonParams.put("name", text(userName));
        jsonParams.put("phone", text(userPhone));
        if (office) {
            jsonParams.put("address_type", "office");
            jsonParams.put("company_name", text(officeCompany));
            jsonParams.put("floor", text(officeFloor));
            // Both forms send the building under the same key; address_type tells them apart.
            jsonParams.put("dbuilding_name", text(officeBuilding));
        } else {
            jsonParams.put("address_type", "home");
            jsonParams.put("flat_number", text(homeFlatNumber));
            jsonParams.put("dbuilding_name", text(homeBuilding));
            jsonParams.put("address_line", text(homeAddress));
            jsonParams.put("landmark_name", text(homeLandmark));
        }

        // Stays visible until one of the two listeners hides it.
        progressBar.setVisibility(View.VISIBLE);
        String urlString = AppConfig.getInstance().getURL("/saveUserAddress");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, urlString, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // getString throws when address_id is absent, so nothing is written to
                            // AppConfig and the screen stays open.
                            String addressId = response.getString("address_id");
                            AppConfig config = AppConfig.getInstance();
                            config.setUserName(jsonParams.get("name"));
                            config.setUserPhone(jsonParams.get("phone"));
                            // The current type and id point at the address just saved, while the
                            // office or home id below keeps the latest id for each kind
                            // separately.
                            config.setCurrentAddressType(jsonParams.get("address_type"));
                            config.setCurrentAddressID(addressId);
                            if (office) {
                                config.setUserOfficeCompany(jsonParams.get("company_name"));
                                config.setUserOfficeFloor(jsonParams.get("floor"));
                                config.setUserOfficeBuilding(jsonParams.get("dbuilding_name"));
                                config.setOfficeAddressID(addressId);
                            } else {
                                config.setUserHomeFlatNumber(jsonParams.get("flat_number"));
                                config.setUserHomeBuilding(jsonParams.get("dbuilding_name"));
                                config.setUserHomeAddress(jsonParams.get("address_line"));
                                config.setUserHomeLandmark(jsonParams.get("landmark_name"));
                                config.setHomeAddressID(addressId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Leaves the activity open after a bad response instead of finishing.
                            return;
                        }
                        // The review screen is started before finish so it replaces this one; with
                        // goBack true, finishing alone returns to whatever opened this screen.
                        if (!goBack) {
                            startActivity(new Intent(EnterUserInfoActivity.this, ReviewOrderActivity.class));
                        }
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", "saveUserAddress = " + error.toString());
                        progressBar.setVisibility(View.GONE);
                        // A timeout calls saveUserInfo again, which rereads and revalidates the
                        // fields as they are now and shows the progress bar again.
                        if (error instanceof TimeoutError) {
                            saveUserInfo();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Volley delivers both listeners on the main thread, so they may touch views directly.
        AppConfig.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Suggestions for one address field, looked up in the table the delivery options filled.
     */
    class SuggestionAdapter extends ArrayAdapter<String> {
        /**
         * Chooses which database search the filter runs.
         */
        final String table;

        SuggestionAdapter(String table) {
            // Starts empty; items come only from filter results.
            super(EnterUserInfoActivity.this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
            this.table = table;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // performFiltering runs off the main thread, so the database search does not
                    // block typing; a null constraint leaves values null and count 0.
                    if (constraint != null) {
                        String term = constraint.toString();
                        ArrayList<String> names;
                        // Company and landmark tables have their own searches; every other table
                        // name, including TABLE_BUILDINGS, searches building names.
                        if (table.equals(DBClass.TABLE_COMPANY)) {
                            names = AppConfig.getDb().getCompanyNamesForSearch(term);
                        } else if (table.equals(DBClass.TABLE_LANDMARK)) {
                            names = AppConfig.getDb().getLandmarkNamesForSearch(term);
                        } else {
                            names = AppConfig.getDb().getBuildingNamesForSearch(term);
                        }
                        results.values = names;
                        results.count = names.size();
                    }
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Clearing first replaces the old suggestions rather than adding to them.
                    clear();
                    if (results.values != null) {
                        // values only ever holds the ArrayList<String> built in performFiltering,
                        // which is what the cast relies on.
                        addAll((ArrayList<String>) results.values);
                    }
                    notifyDataSetChanged();
                }
            };
        }
    }
}
