/*
 * Shows the terms of service fetched from the server, under the same red custom action bar used by
 * the other screens. The back button finishes the activity, and the call button calls through
 * AppConfig. onCreate builds the bar and then calls loadTos. loadTos shows the spinner, queues a
 * GET to /getTOS, and on success hides the spinner and puts the response's tos string into the
 * message view.
 */
package com.norvobex;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.norvobex.App.AppConfig;
import com.norvobex.Utils.CustomRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TosActivity extends Activity {
    Animation magnify;
    Context context;
    ProgressBar progressBar;
    TextView message;
    String methodName;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.tos_activity);
        context = this;
        magnify = AnimationUtils.loadAnimation(this, R.anim.magnify);
        getIntent().getExtras();
        message = (TextView)findViewById(R.id.message);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeRed)));
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
        mTitleTextView.setText("Terms of Service");
        mTitleTextView.setVisibility(View.VISIBLE);
        ImageView navLogo = (ImageView) mCustomView.findViewById(R.id.navbarLogo);
        navLogo.setVisibility(View.GONE);
        ImageButton drawerBtn = (ImageButton)mCustomView.findViewById(R.id.drawerBtn);
        // getIdentifier returns 0 when no drawable of that name exists.
        int backBtnImg = getResources().getIdentifier(this.getPackageName()
                + ":drawable/ic_go_back", null, null);
        drawerBtn.setImageResource(backBtnImg);
        ImageButton callBtn = (ImageButton)mCustomView.findViewById(R.id.callBtn);
        drawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(magnify);
                finish();
            }
        });
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.getInstance().callPhone(TosActivity.this);
                view.startAnimation(magnify);
            }
        });
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        // Called last, after progressBar and message are found, because loadTos and its callbacks
        // use both.
        loadTos();
    }

    public void loadTos() {
        // Shown on every call, including each retry after a timeout.
        progressBar.setVisibility(View.VISIBLE);
        String urlString = AppConfig.getInstance().getURL("/getTOS");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET,
                urlString, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before parsing, so a response without a tos field still hides the
                        // spinner; the JSONException then leaves the message text unchanged.
                        progressBar.setVisibility(View.GONE);
                        try {
                            message.setText(response.getString("tos"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("PLACEORDER", error.toString());
                        // Only timeouts retry, with no limit, and the retry shows the spinner again.
                        // Any other error leaves the spinner hidden and the message as laid out.
                        progressBar.setVisibility(View.GONE);
                        if (error instanceof TimeoutError) {
                            loadTos();
                        }
                    }
                });

        // The listeners above run only once the queue delivers a result for this request.
        AppConfig.getInstance().addToRequestQueue(jsonObjReq);
    }
}
