/*
 * Shows a splash screen for a fixed 2.5 seconds while app settings are fetched from the server,
 * then opens MainActivity and finishes. The subtitle first shows any splash message already cached
 * in AppConfig defaults. When the settings response arrives, each settings key and value is stored
 * into defaults, the settings and sidebar arrays are written to the local database, and the
 * subtitle is refreshed. The timer and the request run independently, so MainActivity can open
 * before settings arrive.
 */
package com.norvobex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.norvobex.App.AppConfig;
import com.norvobex.Utils.CustomRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds passed to postDelayed.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2500;
    TextView titleLbl, subTitle;
    ProgressBar progress;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Requested before setContentView so that getActionBar returns a bar, which is then hidden
        // at once.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.splashscreen);
        titleLbl = (TextView)findViewById(R.id.splashTitle);
        subTitle = (TextView)findViewById(R.id.subTitle);
        progress = (ProgressBar)findViewById(R.id.progressBar);
        String subTitleString = AppConfig.getInstance().getDefaults(AppConfig.SETTINGS_SPLASH_MSG);
        // On a run where no splash message has been cached yet, the lookup can return null, and
        // the layout's own subtitle text stays.
        if(subTitleString!=null){
            subTitle.setText(subTitleString);
        }
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/hobostd.otf");
        titleLbl.setTypeface(custom_font);
        titleLbl.setText("Tasty Ethnic Meals and Combos");
        // The request starts before the timer is posted, and the timer does not wait for it to
        // finish.
        getAppSettings();
        new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    /* Start the main activity and close the splash screen. */
                    Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
    }

    public void getAppSettings() {
        String urlString = AppConfig.getInstance().getURL("/getAppSettings");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET, urlString, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject appSettings) {
                try {
                    // A missing settings, settings_key or settings_value entry throws
                    // JSONException, which stops the loop and skips both database inserts and the
                    // subtitle refresh.
                    JSONArray settingsArray = appSettings.getJSONArray("settings");
                    for(int i = 0; i < settingsArray.length(); i++) {
                        JSONObject obj = settingsArray.getJSONObject(i);
                        String key = obj.getString("settings_key");
                        String value = obj.getString("settings_value");
                        AppConfig.getInstance().putDefaults(key,value);
                    }
                    AppConfig.getDb().insertSettings(appSettings.getJSONArray("settings"));
                    AppConfig.getDb().insertSidebar(appSettings.getJSONArray("sidebar"));

                    // The response can arrive after the activity has finished. The view field is
                    // still set then, so this check only covers a null field.
                    if(subTitle!=null){
                        subTitle.setText(AppConfig.getInstance().getDefaults(AppConfig.SETTINGS_SPLASH_MSG));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // A timeout sends a fresh request with no retry limit. A lost connection shows a
                // toast, and any other error is only logged.
                if (error instanceof TimeoutError) {
                    getAppSettings();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(SplashActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        AppConfig.getInstance().addToRequestQueue(jsonObjReq);
    }



}
