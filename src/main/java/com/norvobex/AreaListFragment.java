/*
 * Lets the user pick a delivery area from a list and stores the choice in AppConfig before
 * closing. onCreate builds a custom action bar and the list, then calls getAreas, which first
 * fills areasArray from areas stored in the local database and then calls loadAreas to fetch them
 * from the server. A non-empty server reply replaces areasArray, so the stored list shows at once
 * and is swapped for fresh data when it arrives. The inner adapter reads areasArray from the
 * activity on every call, and selectedArea indexes the same list, so a tapped row maps to the
 * entry it shows.
 */
package com.norvobex;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.norvobex.App.AppConfig;
import com.norvobex.Models.Area;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaListFragment extends Activity {

    Context context;
    ProgressBar progressBar;
    Animation magnify;

    AreaListAdapter areaListAdapter;
    ListView areaList;
    ArrayList<Area> areasArray;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.area_list);
        context = this;
        magnify = AnimationUtils.loadAnimation(this, R.anim.magnify);

        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeRed)));
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
        mTitleTextView.setText("Select your Area");
        mTitleTextView.setVisibility(View.VISIBLE);
        ImageView navLogo = (ImageView) mCustomView.findViewById(R.id.navbarLogo);
        navLogo.setVisibility(View.GONE);
        ImageButton drawerBtn = (ImageButton) mCustomView.findViewById(R.id.drawerBtn);
        // The back arrow is looked up by name at runtime; getIdentifier returns 0 when no drawable
        // of that name exists.
        int backBtnImg = getResources().getIdentifier(this.getPackageName() + ":drawable/ic_go_back", null, null);
        drawerBtn.setImageResource(backBtnImg);
        drawerBtn.setVisibility(View.GONE);
        ImageButton callBtn = (ImageButton) mCustomView.findViewById(R.id.callBtn);
        // The button is hidden here, but if it were shown, a tap would play the magnify animation
        // and close the screen without saving a selection.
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
                AppConfig.getInstance().callPhone(AreaListFragment.this);
                view.startAnimation(magnify);
            }
        });

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        // areasArray has to exist before the adapter is attached, because getCount reads its size
        // as soon as the list lays out.
        areasArray = new ArrayList<Area>();
        areaListAdapter = new AreaListAdapter(context);
        areaList = (ListView) findViewById(R.id.areaList);
        areaList.setAdapter(areaListAdapter);
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedArea(position);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        getAreas();
    }

    @Override
    public void onBackPressed() {
        // While the stored area ID is "0", back only shows a toast and the screen stays open; any
        // other ID lets it close.
        if (AppConfig.getInstance().getAreaId().equals("0")) {
            Toast.makeText(this, "Select an area", Toast.LENGTH_SHORT).show();
        } else {
            this.finish();
        }
    }

    /**
     * Copies each stored row (columns aname and aid) into areasArray, then starts the network
     * load. Each row is rebuilt as a JSON object with the keys darea_name and darea_id, so the
     * same Area(JSONObject) constructor serves both stored rows and server items. A row whose JSON
     * building fails is logged and skipped.
     */
    public void getAreas() {
        Cursor cursor = AppConfig.getDb().getAreas();
        while (cursor.moveToNext()) {
            JSONObject areaJsonObj = new JSONObject();
            try {
                areaJsonObj.put("darea_name", cursor.getString(cursor.getColumnIndex("aname")));
                // Concatenating with "" turns a null aid into the text "null" rather than a null
                // value.
                areaJsonObj.put("darea_id", "" + cursor.getString(cursor.getColumnIndex("aid")));
                areasArray.add(new Area(areaJsonObj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        // The list is refreshed only when storage gave at least one area; with none it stays empty
        // until the server replies.
        if (areasArray.size() > 0) {
            areaListAdapter.notifyDataSetChanged();
        }
        loadAreas();
    }

    /**
     * Shows the progress bar and queues a request for the delivery areas on AppConfig's shared
     * queue; both listeners run later, after this method has returned.
     */
    public void loadAreas() {
        progressBar.setVisibility(View.VISIBLE);
        String urlString = AppConfig.getInstance().getURL("/getDeliveryAreas");
        JsonArrayRequest req = new JsonArrayRequest(urlString, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.d("Areas", response.toString());
                try {
                    if (response.length() > 0) {
                        // Stored areas are cleared only when the server returned at least one
                        // item, so an empty reply leaves them intact.
                        AppConfig.getDb().deleteAreas();
                    }
                    // Items are collected in a separate list first, so a JSONException part-way
                    // through leaves areasArray untouched and the old list still shows.
                    ArrayList<Area> tempAreasArray = new ArrayList<Area>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject areaJsonObj = (JSONObject) response.get(i);
                        tempAreasArray.add(new Area(areaJsonObj));
                    }
                    if (tempAreasArray.size() > 0) {
                        // Replacing the reference is enough, because the adapter reads areasArray
                        // from the activity on each call; an empty reply keeps the list already
                        // shown.
                        areasArray = tempAreasArray;
                    }
                    areaListAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("GetAreas", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
                // A timeout sends the same request again while the screen is open. Other errors,
                // apart from no-connection, only hide the progress bar.
                if (error instanceof TimeoutError && !isFinishing()) {
                    loadAreas();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        AppConfig.getInstance().addToRequestQueue(req);
    }

    /**
     * position comes from the list click and indexes areasArray, the list the adapter draws from.
     * The area's name and ID are saved, showPopup is stored as "true", and the screen closes.
     */
    public void selectedArea(int position) {
        Area area = areasArray.get(position);
        AppConfig.getInstance().setUserArea(area.getDareaName());
        AppConfig.getInstance().setUserAreaID(area.getDareaId());
        AppConfig.getInstance().putDefaults("showPopup", "true");
        finish();
    }

    /**
     * Draws one text row per entry of the activity's current areasArray.
     */
    class AreaListAdapter extends BaseAdapter {

        LayoutInflater mInflater = null;
        Context mContext = null;

        public AreaListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            int arrayCount = areasArray.size();
            return arrayCount;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        private class ViewHolder {
            public TextView titleLbl;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and its label found once; recycled rows reuse the label kept
            // in the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.area_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleLbl = (TextView) convertView.findViewById(R.id.titleLbl);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Area area = areasArray.get(index);
            viewHolder.titleLbl.setText(area.getDareaName());
            return convertView;
        }
    }
}
