/*
 * Shows the current user's past orders as a list. onCreate builds a custom action bar whose left
 * button closes the screen, then posts the stored user id to the orders endpoint. handleOrders
 * copies the response's orders array into orderListArray, and the inner adapter draws one row from
 * each entry. An empty array shows the no-orders view instead. Each row shows the order's day of
 * month and month name, one line per ordered item and the total price.
 */
package com.norvobex;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.norvobex.App.AppConfig;
import com.norvobex.Utils.CustomRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersActivity extends Activity {

	Context context;

	/**
	 * Filled by handleOrders and read by index in the adapter's getCount and getView.
	 */
	ArrayList<JSONObject> orderListArray;

	Animation magnify;
	
	ListView myOrderList;
	ProgressBar progressBar;
	RelativeLayout noOrders;
	
	OrderListAdapter orderListAdapter;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.my_orders_activity);

		context = this;

		magnify = AnimationUtils.loadAnimation(this, R.anim.magnify);

		myOrderList = (ListView) findViewById(R.id.myOrderList);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		noOrders = (RelativeLayout) findViewById(R.id.noOrders);
		noOrders.setVisibility(View.GONE);
		
		orderListArray = new ArrayList<JSONObject>();
		
		orderListAdapter = new OrderListAdapter(context);
		
		ActionBar mActionBar = getActionBar();

		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar
				.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeRed)));

		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar, null);

		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.title_text);
		mTitleTextView.setText("My Orders");
		mTitleTextView.setVisibility(View.VISIBLE);

		ImageView navLogo = (ImageView)  mCustomView.findViewById(R.id.navbarLogo);
		navLogo.setVisibility(View.GONE);
		
		ImageButton drawerBtn = (ImageButton) mCustomView
				.findViewById(R.id.drawerBtn);
		// Looks up the back icon by name in the app's drawables and puts it on the drawer button,
		// which here closes the activity.
		int backBtnImg = getResources().getIdentifier(
				getPackageName() + ":drawable/ic_go_back", null, null);
		drawerBtn.setImageResource(backBtnImg);

		ImageButton callBtn = (ImageButton) mCustomView
				.findViewById(R.id.callBtn);

		drawerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				v.startAnimation(magnify);
				finish();

			}
		});

		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AppConfig.getInstance().callPhone(MyOrdersActivity.this);
				v.startAnimation(magnify);
			}
		});

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		getOrders();
	}
	
	// Post to /yourOrders
	public void getOrders() {

		String urlString = AppConfig.getInstance().getURL("/yourOrders");
		
		progressBar.setVisibility(View.VISIBLE);
		// Hidden again before each request, so a retry starts with the empty-state view cleared.
		noOrders.setVisibility(View.GONE);

		Map<String, String> jsonParams = new HashMap<String, String>();
		jsonParams.put("user_id", AppConfig.getInstance().getUserID());

		CustomRequest jsonObjReq = new CustomRequest(Method.POST, urlString, jsonParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progressBar.setVisibility(View.GONE);
						handleOrders(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressBar.setVisibility(View.GONE);
						Log.e("error", error.toString());
						// A timeout re-sends the request with no limit on attempts. Any other
						// error leaves the list empty with the spinner hidden.
						if (error instanceof TimeoutError) {
							getOrders();
						}
					}
				});
		AppConfig.getInstance().addToRequestQueue(jsonObjReq);
	}
	
	/**
	 * A response without an "orders" array throws JSONException, which is only printed, so neither
	 * the list nor the empty view appears.
	 */
	public void handleOrders(JSONObject response) {
		try {
			JSONArray arr = response.getJSONArray("orders");
			if (arr.length() > 0) {
				Log.e(null, "orders count = " + arr.length());
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					// The list starts empty here, so inserting at index i keeps the entries in the
					// server's order.
					orderListArray.add(i, obj);
				}
				// The adapter is attached only when at least one order exists.
				myOrderList.setAdapter(orderListAdapter);
				orderListAdapter.notifyDataSetChanged();
			} else {
				// SHOW NO ORDERS VIEW
				noOrders.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// ==================================================================
										/* ListView Adapter */
	// ==================================================================

	class OrderListAdapter extends BaseAdapter {
		LayoutInflater mInflater = null;
		Context mContext = null;

		SimpleDateFormat df;

		/**
		 * "MMMM" formats the full month name in the default locale, for example "March".
		 */
		public OrderListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			df = new SimpleDateFormat("MMMM");
		}

		@Override
		public int getCount() {
			int arrayCount = orderListArray.size();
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// A new row inflates its layout and stores a ViewHolder in its tag. A recycled row
			// reuses the holder and skips the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_order_list_item,
						arg2, false);
				viewHolder = new ViewHolder();
				viewHolder.dateLbl = (TextView) convertView
						.findViewById(R.id.dateLbl);
				viewHolder.monthLbl = (TextView) convertView
						.findViewById(R.id.monthLbl);
				viewHolder.totalLbl = (TextView) convertView
						.findViewById(R.id.totalPrice);
				viewHolder.itemsLbl = (TextView) convertView
						.findViewById(R.id.items);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Rows alternate colours by index: rows 0, 2 and 4 are light gray, and rows 1, 3 and 5
			// are half white.
			if (index % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.themeLightGray));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.themeHalfWhite));
			}

			JSONObject obj = orderListArray.get(index);

			try {
				
				long dateMillis = obj.getLong("order_time");
				
				Calendar cal = Calendar.getInstance();
				// "order_time" is in seconds and is scaled to milliseconds. For example, 60
				// becomes 60000 ms, and the day and month are then read in the device's time zone.
				cal.setTimeInMillis(dateMillis * 1000);
				String dateLbl = "" + cal.get(Calendar.DAY_OF_MONTH);
				String monthLbl = "" + df.format(cal.getTime());
				String itemsLbl = "";

				JSONArray arrFoodList = obj.getJSONArray("order_details");

				for (int i = 0; i < arrFoodList.length(); i++) {

					JSONObject o = (JSONObject) arrFoodList.get(i);

					// Built as HTML so that each "<br>" starts a new line. For example, quantity 2
					// of a food named Dosa adds "2X Dosa<br>".
					itemsLbl += o.getString("quantity") + "X "
							+ o.getString("food_name") + "<br>";
				
				}

				viewHolder.dateLbl.setText(dateLbl);
				viewHolder.monthLbl.setText(monthLbl);
				// The total price is shown after the rupee sign.
				viewHolder.totalLbl.setText("\u20B9" + obj.getString("total_price").toString());
				viewHolder.itemsLbl.setText(Html.fromHtml(itemsLbl));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private class ViewHolder {
			public TextView dateLbl;
			public TextView monthLbl;
			public TextView itemsLbl;
			public TextView totalLbl;
		}

	}

	// ==================================================================

}
