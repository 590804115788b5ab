/*
 * Lets the user review the cart stored in the local database, see server-side pricing and place
 * the order. onCreate turns the cart rows into orderArray, which is the order payload, and hands
 * the same cursor to a list adapter. It then reads the subtotal and asks the server for delivery
 * cost and final price, and onResume rebuilds the address line and re-prices non-office addresses
 * each time the screen returns. placeOrder posts the order, and the orderProcessing and
 * orderPlaced flags it sets decide what a back press does. A building search watcher fills an
 * overlay list that touches or back dismiss, and two share buttons send a configured message and
 * downloaded image to other apps.
 */
package com.norvobex;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.norvobex.App.AppConfig;
import com.norvobex.Interface.GpsCallback;
import com.norvobex.Models.Bldgs;
import com.norvobex.Utils.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewOrderActivity extends Activity {
	Context context;
	/**
	 * Holds one JSON object per cart row with food_id, quantity and price as strings. It is built
	 * once in onCreate and not rebuilt, then sent as order_detail by placeOrder and read for ids
	 * by calculateDiscount.
	 */
	JSONArray orderArray = null;
	ProgressBar progressBar;
	TextView addrsTxt, deliveryCostTxt, totalTxt, subTotalTxt, 
	discountMesage, areaLbl, orderStatusLbl, deliverTimeLbl, buildingNameTxt;
	Button changeAddrs, orderBtn;
	/**
	 * totalCost is the cart subtotal read in onCreate and stays 0 if the total key is missing.
	 * discount is set to 0 by each final-price response and by placeOrder before the order is
	 * sent.
	 */
	int totalCost, discount;
	OrderListCursorAdapter orderListCursorAdapter;
	ListView orderList, buildingList;
	RelativeLayout orderStatusLayout, buildingListLayout;
	/**
	 * Search results for the building overlay, filled only by
	 * CustomAutoCompleteTextChangedListener and read by AutoCompleteListAdapter.
	 */
	ArrayList<Bldgs> buildings;
	Spinner areaSpinner;
	ScrollView scrollView;
	TextView sodexoMsg;
	
	RelativeLayout whatsappButton, fbButton;
	ImageView shareImg;
	
	String message;
	/**
	 * Share image kept by the download callback in onCreate, and null until that download
	 * completes.
	 */
	Bitmap bitmap;
	
	Animation magnify;
	
	AutoCompleteListAdapter myAutoCompleteListAdapter;
	
	boolean orderPlaced;	// To track if order is already placed
	/**
	 * Set at the start of placeOrder and cleared only by its response or error listener, so
	 * repeated taps cannot send a second order and back cannot leave while a request is in flight.
	 */
	boolean orderProcessing;	// To track if order processing is going on
	
	
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.review_order);
		// Keeps the soft keyboard from opening on its own when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		orderPlaced = false;
		context = this;
		
		discount = 0;
		
		// One animation instance is reused as tap feedback by the action bar buttons and both
		// share buttons.
		magnify = AnimationUtils.loadAnimation(this, R.anim.magnify);
		
		orderArray = new JSONArray();
		
		// Get the list of orders from database
		Cursor cursor = AppConfig.getDb().getOrders();
		// This cursor is not closed here because the list adapter below takes it over, and onDestroy
		// closes it. The adapter repositions it for each row, so walking it to the end here does not
		// hide any rows.
		while (cursor.moveToNext()) {
			// Each cursor row becomes one order entry, so a cart of three items gives orderArray
			// three objects in cursor order.
			JSONObject orderObj = new JSONObject();
			try {
				orderObj.put("food_id", cursor.getString(cursor.getColumnIndex("oid")));
				orderObj.put("quantity", cursor.getString(cursor.getColumnIndex("qty")));
				orderObj.put("price", cursor.getString(cursor.getColumnIndex("price")));
				orderArray.put(orderObj);
			}
			catch (JSONException e) {
				// A row that fails to convert is left out, and the loop goes on with the remaining
				// rows.
				e.printStackTrace();
			}
		}
		
		// Populate listview data with order list
		String[] from = {"name"};
		int[] to = {R.id.foodName};
		// The from/to mapping only fills foodName through the base class, and bindView in the
		// adapter sets every row field itself.
		orderListCursorAdapter = new OrderListCursorAdapter(this, R.layout.order_list_item, 
				cursor, from, to);
		
		orderList = (ListView)findViewById(R.id.orderList);
		orderList.setAdapter(orderListCursorAdapter);
		// Stretches the list to the full height of its rows so it sits inside the ScrollView
		// without needing its own scrolling.
		justifyListViewHeightBasedOnChildren(orderList);
		
		addrsTxt = (TextView)findViewById(R.id.addressTxt);
		// Display only, because onResume writes the formatted address here each time the screen
		// returns.
		addrsTxt.setEnabled(false);
		
		buildingNameTxt = (TextView)findViewById(R.id.buildingText);
		buildingNameTxt.setEnabled(false);
		
		orderBtn = (Button)findViewById(R.id.orderNowBtn);
		orderBtn.setOnClickListener(new OrderBtnClickListener());
		
		changeAddrs = (Button)findViewById(R.id.changeAddrsBtn);
		changeAddrs.setOnClickListener(new ChangeAddressClickListener());

		orderStatusLayout = (RelativeLayout)findViewById(R.id.orderStatusLayout);
		orderStatusLbl = (TextView)findViewById(R.id.orderStatusLbl); 
		deliverTimeLbl = (TextView)findViewById(R.id.deliveryTimeLbl);
		
		sodexoMsg = (TextView)findViewById(R.id.sodexo);
		sodexoMsg.setText(AppConfig.getInstance().getDefaults(AppConfig.SETTINGS_SODEXO));
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		
		// Get order total
		JSONObject obj = AppConfig.getDb().getOrderTotal();
		try {
			// If total is missing, the exception is logged and totalCost keeps its default 0, so
			// the subtotal shows ₹0.
			totalCost = obj.getInt("total");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Finalize prices, this should be done after retrieving the order total
		// which is done above
		totalTxt = (TextView)findViewById(R.id.totalCost);
		subTotalTxt = (TextView)findViewById(R.id.subTotalCost);
		deliveryCostTxt = (TextView)findViewById(R.id.deliveryCost);
		discountMesage = (TextView)findViewById(R.id.discountMesage);
		discountMesage.setVisibility(View.GONE);
		
		// With a database total of 250 this shows "₹250", and the server response later fills the
		// delivery and total fields.
		subTotalTxt.setText("₹" + totalCost);
		
		// Fetch delivery cost and final price from server
		calculateOrderFinalPrice();
		
		areaLbl = (TextView)findViewById(R.id.areaLbl);
		if (AppConfig.getInstance().isFirstTimeOrder()) {
			// INVISIBLE hides the button but keeps its layout space, unlike GONE, so the
			// surrounding views do not shift.
			changeAddrs.setVisibility(View.INVISIBLE);
		}
		else {
			changeAddrs.setVisibility(View.VISIBLE);
		}
		
		orderBtn.setVisibility(View.VISIBLE);
		// The status panel stays hidden until a placeOrder response arrives.
		orderStatusLayout.setVisibility(View.GONE);
		

		
		orderStatusLayout.setBackgroundColor(getResources().getColor(R.color.themeRed));

		scrollView = (ScrollView)findViewById(R.id.scrollView);
		// Any touch on the scrolling content dismisses the building suggestions. Returning false
		// still lets the ScrollView scroll, and buildingListLayout is assigned further down before
		// any touch can reach this listener.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (buildingListLayout.getVisibility() == View.VISIBLE) {
					buildingListLayout.setVisibility(View.GONE);
				}
			    return false;
			}
		});
		
		areaSpinner = (Spinner)findViewById(R.id.areaSpinner);
		// The spinner is hidden but getAreas still fills it, and its selection listener writes the
		// chosen area back to AppConfig.
		areaSpinner.setVisibility(View.GONE);
		buildings = new ArrayList<Bldgs>();
		buildingList = (ListView)findViewById(R.id.buildingList);
		myAutoCompleteListAdapter = new AutoCompleteListAdapter(this);
		buildingList.setAdapter(myAutoCompleteListAdapter);
		
		buildingListLayout = (RelativeLayout)findViewById(R.id.buildingListLayout);
		// Tapping the overlay itself dismisses it in the same way as a touch on the scroll view.
		buildingListLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (buildingListLayout.getVisibility() == View.VISIBLE) {
					buildingListLayout.setVisibility(View.GONE);
				}
			    return false;
			}
		});
				
		whatsappButton = (RelativeLayout)findViewById(R.id.whatsappButton);
		whatsappButton.setOnClickListener(new WhatsAppClickListener());
		
		fbButton = (RelativeLayout)findViewById(R.id.fbButton);
		fbButton.setOnClickListener(new FBClickListener());
		
		shareImg = (ImageView)findViewById(R.id.shareImg);
		
		message = AppConfig.getInstance().getDefaults(AppConfig.SETTINGS_TELL_A_FRIEND_MSG);
		String imgUrl = AppConfig.getInstance().getDefaults(AppConfig.SETTINGS_TELL_A_FRIEND_IMG);
		// The image is only fetched when the setting exists. The callback both shows it and keeps
		// it in bitmap for the image share.
		if (imgUrl != null) {
			AQuery mAquery = new AQuery(this);
			// AQuery loads the image with memory and file caching turned on and replaces the
			// default display with the callback below.
			mAquery.id(shareImg).image(imgUrl, true, true, 0, 0, 
	        		new BitmapAjaxCallback() {
	    	            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
	    	            	iv.setImageBitmap(bm);
	    	            	bitmap = bm;
	    	            }
	    	        });	
		}
		
		
		// Must run after areaSpinner is assigned above, because getAreas attaches its adapter and
		// listener to it.
		getAreas();
		
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeRed)));

		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

		TextView mTitleTextView = (TextView)mCustomView.findViewById(R.id.title_text);

		mTitleTextView.setText("Review Order");
		mTitleTextView.setVisibility(View.VISIBLE);
		
		ImageView navLogo = (ImageView)mCustomView.findViewById(R.id.navbarLogo);
		navLogo.setVisibility(View.GONE);

		ImageButton drawerBtn = (ImageButton)mCustomView.findViewById(R.id.drawerBtn);
		
		// The back icon is looked up by name at runtime and shown on the action bar's drawer
		// button.
		int backBtnImg = getResources().getIdentifier(this.getPackageName() + ":drawable/ic_go_back", null, null);
		drawerBtn.setImageResource(backBtnImg);

		
		ImageButton callBtn = (ImageButton)mCustomView.findViewById(R.id.callBtn);

		drawerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				view.startAnimation(magnify);
				// The action bar back button follows the same rules as the hardware back key.
				handleBackPress();
			}
		});
		
		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppConfig.getInstance().callPhone(ReviewOrderActivity.this);
				view.startAnimation(magnify);
			}
		});

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);


	}
	
	@Override
	public void onBackPressed() {
		handleBackPress();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cursor opened in onCreate, which the order adapter uses for the whole life of
		// the activity.
		orderListCursorAdapter.getCursor().close();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume so a change made on the address screen shows up when the user
		// returns.
		areaLbl.setText(AppConfig.getInstance().getUserArea().toString());
		
		// Check if address type is office or home and set the user input of address/building/floor/office
		// accordingly
		if (AppConfig.getInstance().getCurrentAddressType().equals("office")) {

			// Office address parts are joined as company, floor, building, and any part that is
			// null is skipped.
			StringBuilder str = new StringBuilder();
			str.append("");						
			
			if (AppConfig.getInstance().getUserOfficeCompany() != null) {
				str.append(AppConfig.getInstance().getUserOfficeCompany());
				str.append(", ");
			}
			
			if (AppConfig.getInstance().getUserOfficeFloor() != null) {
				str.append(AppConfig.getInstance().getUserOfficeFloor());
				str.append(", ");
			}
			
			if (AppConfig.getInstance().getUserOfficeBuilding() != null) {
				str.append(AppConfig.getInstance().getUserOfficeBuilding());
				str.append(", ");
	        }		
			
			// Drops the trailing separator. For example, company "X", a null floor and building
			// "B" give "X, B, " and then "X, B". If every part is null, the text is empty.
			if (str.toString().endsWith(", ")) {
				addrsTxt.setText(str.substring(0, str.length() - 2));
			}
			else {
				addrsTxt.setText(str);
			}
						
		}
		else {			
				
			// Only non-office address types are re-priced here, so every resume with such an
			// address sends a new final-price request, while an office address keeps the price
			// shown earlier.
			calculateOrderFinalPrice();

			StringBuilder str = new StringBuilder();
			str.append("");						
			
			// Home address parts are joined as flat, building, address, landmark, and null parts
			// are skipped.
			if (AppConfig.getInstance().getUserHomeFlatNumber() != null) {
				str.append(AppConfig.getInstance().getUserHomeFlatNumber());
				str.append(", ");
			}

			if (AppConfig.getInstance().getUserHomeBuilding() != null) {
				str.append(AppConfig.getInstance().getUserHomeBuilding());
				str.append(", ");
	        }			
			
			if (AppConfig.getInstance().getUserHomeAddress() != null) {
				str.append(AppConfig.getInstance().getUserHomeAddress());
				str.append(", ");
	        }			
			
			if (AppConfig.getInstance().getUserHomeLandmark() != null) {
				str.append(AppConfig.getInstance().getUserHomeLandmark());
				str.append(", ");
			}
			
			if (str.toString().endsWith(", ")) {
				addrsTxt.setText(str.substring(0, str.length() - 2));
				
			}
			else {
				addrsTxt.setText(str);
			}
		}	
	}
	
	/**
	 * The checks run in priority order: an open suggestion overlay is closed first, an order in
	 * flight blocks leaving, a placed order returns to MainActivity, and otherwise the screen just
	 * finishes.
	 */
	public void handleBackPress() {
		
		if (buildingListLayout.getVisibility() == View.VISIBLE) {
			buildingListLayout.setVisibility(View.GONE);
		}
		else if (this.orderProcessing) {
			Toast.makeText(context, "We are processing your order. Please wait.", Toast.LENGTH_SHORT).show();
		}
		else if (this.orderPlaced) {
			Intent intent = new Intent(this, MainActivity.class);
	        // CLEAR_TOP removes the activities above an existing MainActivity in the task, so the
	        // cart screens are not left on the back stack after ordering.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        ReviewOrderActivity.this.startActivity(intent);									
		}
		else {
			this.finish();
		}		
	}
	
	
	// Custom adapter to populate listview data with order list
	class OrderListCursorAdapter extends SimpleCursorAdapter {
		LayoutInflater mInflater=null;
		Context mContext=null;
		/**
		 * Stored but unused by newView, which always inflates order_list_item.
		 */
		int layout;

		public OrderListCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			mInflater = LayoutInflater.from(context);
			mContext = context;
			this.layout = layout;		
		}

		public OrderListCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			mInflater = LayoutInflater.from(context);
			mContext = context;
			this.layout = layout;		
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// Each new row gets one ViewHolder kept in its tag, so bindView does its view lookups
			// once per row view rather than on every bind.
			View myView = mInflater.inflate(R.layout.order_list_item, parent, false);

			ViewHolder viewHolder = new ViewHolder(myView);
			myView.setTag(viewHolder);

			return myView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The base class fills foodName from the name column first, and the lines below then
			// set every field of the row.
			super.bindView(view, context, cursor);

			ViewHolder viewHolder = (ViewHolder) view.getTag();

			final int orderId = cursor.getInt(cursor.getColumnIndex("oid"));
			
			int veg = cursor.getInt(cursor.getColumnIndex("fveg"));
			Log.e("IS_VEG", "" + ((veg == 0) ? "VEG" : "NON_VEG"));

			final int qty = cursor.getInt(cursor.getColumnIndex("qty"));

			final int price = cursor.getInt(cursor.getColumnIndex("price"));
			
			final int isVeg = cursor.getInt(cursor.getColumnIndex("fveg"));
			// Both icons are looked up by resource name on each bind.
			int vegImageId = getResources().getIdentifier(getPackageName() + ":drawable/ic_veg", null, null);
			int nonVegImageId = getResources().getIdentifier(getPackageName() + ":drawable/ic_non_veg", null, null);
			
			viewHolder.vegOrNonVeg.setImageResource(vegImageId);
			// A fveg value of 1 shows the veg icon, and any other value shows the non-veg icon.
			if (isVeg == 1 ) {
				viewHolder.vegOrNonVeg.setImageResource(vegImageId);
			}
			else {
				viewHolder.vegOrNonVeg.setImageResource(nonVegImageId);				
			}
			
			viewHolder.foodQty.setText(qty+"X");
			viewHolder.foodName.setText(cursor.getString(cursor.getColumnIndex("name")).toString());
			// The row price is quantity times unit price, so 3 items at 120 show "3X" and "₹360".
			viewHolder.foodPrice.setText("₹" + (qty * price));
			
		}

		private class ViewHolder {
			public TextView foodName, foodPrice, foodQty;
			public ImageView vegOrNonVeg;
			
			/**
			 * Looks up the four row views once, right after inflation.
			 */
			ViewHolder(View view) {
				foodName = (TextView)view.findViewById(R.id.foodName);
				foodQty = (TextView)view.findViewById(R.id.qty);
				foodPrice = (TextView)view.findViewById(R.id.price);
				vegOrNonVeg = (ImageView)view.findViewById(R.id.vegOrNonVegImage);
			}
			
		}		
	}
	
	
	/**
	 * Sums the measured height of every row and adds one divider between each pair, then applies
	 * the result as the list's fixed height. For example, 3 rows of 60 px with 2 px dividers give
	 * 180 + 4 = 184.
	 */
	public void justifyListViewHeightBasedOnChildren (ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		} 
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null builds a fresh row for position i, and measure(0, 0) measures it
			// without size limits.
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams par = listView.getLayoutParams();
		par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(par);
		listView.requestLayout();
	}
	
	/**
	 * Measures at most the first three rows. The sum with dividers is only logged, and the height
	 * applied is twice the rows' own total, so three 50 px rows make the list 300 px tall.
	 */
	public void setListViewHeightBasedOnChildren (ListView listView) {
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();
            if (numberOfItems > 3) {
            	numberOfItems = 3;
            }

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);
            
            Log.e("HEIGHT", "" + (totalItemsHeight + totalDividersHeight));

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight * 2;
            listView.setLayoutParams(params);
            listView.requestLayout();

        }
    }
	
	/**
	 * Fills the spinner with every area name in upper case and preselects the entry that matches
	 * the saved user area, ignoring case. If nothing matches, position 0 is selected.
	 */
	public void getAreas () {
		List<String> list = new ArrayList<String>();
		int selectedPosition = 0;
		Cursor cursor = AppConfig.getDb().getAreas();
		while (cursor.moveToNext()) {

			String areaName = cursor.getString(cursor.getColumnIndex("aname")).toLowerCase();
			String savedAreaName = AppConfig.getInstance().getUserArea().toLowerCase(); 
			if (areaName.equals(savedAreaName)) {
				// The cursor position equals the list index because each row adds exactly one
				// entry.
				selectedPosition = cursor.getPosition();
			}
			
			list.add(cursor.getString(cursor.getColumnIndex("aname")).toUpperCase());
		}
		// The cursor is fully read into the list, so it can be closed before the adapter is built.
		cursor.close();
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		areaSpinner.setAdapter(dataAdapter);
		areaSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
		// When the spinner reports this selection, SpinnerItemSelectedListener stores the
		// upper-case item text as the user area.
		areaSpinner.setSelection(selectedPosition);

	}
	
	/**
	 * Posts the subtotal, user id and food ids to the server, and on a past_order of 0 applies the
	 * returned discount to the shown total. For example, 300 with a discount of 50 shows "₹250".
	 */
	public void calculateDiscount() {
		
		progressBar.setVisibility(View.VISIBLE);
		
		String urlString = AppConfig.getInstance().getURL("/calculateDiscount");
		
		Map<String, String> jsonParams = new HashMap<String, String>();
		jsonParams.put("total_price", "" + totalCost);
		jsonParams.put("user_id", AppConfig.getInstance().getUserID());
		
		// Add order details to request
		JSONArray orderIdArray = new JSONArray();

		try {
			for (int i = 0; i < orderArray.length(); i++) {
				JSONObject order = (JSONObject)orderArray.get(i);
				JSONObject obj = new JSONObject();
				// Each id is wrapped in its own object keyed by its 1-based position, which gives
				// a string such as [{"1":"12"},{"2":"7"}].
				obj.put("" + (i+1), order.getString("food_id"));
				orderIdArray.put(obj);
			}

			jsonParams.put("food_id", orderIdArray.toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
				urlString, jsonParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				
				progressBar.setVisibility(View.GONE);
				
				Log.e("calculateDiscount", response.toString());
				// Any value other than 0 leaves the discount, message and total untouched. A
				// missing key throws and goes to the catch block.
				int hasDiscount = -1;
				try {
					hasDiscount = response.getInt("past_order");
					
				if (hasDiscount == 0) {
					discount   = response.getInt("discount");
					String discountMsg = response.getString("message");
					discountMesage.setText(discountMsg);
					discountMesage.setVisibility(View.VISIBLE);
				}
				
				if (hasDiscount == 0) {
					int offer = ((totalCost > 100) ? (totalCost - 50) : (totalCost/2));

					totalTxt.setText("₹" + (totalCost - discount));

				}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("calculateDiscount ERR", error.toString());
				// A failed request only hides the progress bar, and the earlier figures stay on
				// screen.
				progressBar.setVisibility(View.GONE);
			}
		});

		// Adding request to request queue
		AppConfig.getInstance().addToRequestQueue(jsonObjReq);
	}
	
	/**
	 * Posts the address type, subtotal and user id. The server's delivery price and final price
	 * are shown exactly as returned.
	 */
	public void calculateOrderFinalPrice() {
		
		progressBar.setVisibility(View.VISIBLE);
		
		String urlString = AppConfig.getInstance().getURL("/calculateOrderFinalPrice");
		
		Map<String, String> jsonParams = new HashMap<String, String>();
		
		// "home" sends type "2" and any other address type sends "1". This differs from onResume,
		// which branches on "office".
		if (AppConfig.getInstance().getCurrentAddressType().toString().equals("home")) {
			jsonParams.put("address_type_id", "2");
		}
		else {
			jsonParams.put("address_type_id", "1");
		}
				
		jsonParams.put("total_price", "" + totalCost);
		jsonParams.put("user_id", AppConfig.getInstance().getUserID());

		
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
				urlString, jsonParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				
				progressBar.setVisibility(View.GONE);
				
				Log.e("calculateDiscount", response.toString());
				
				try {
					// Reset discount if price recalculation is done
					discount = 0;
					// getString throws if a key is missing, so no field after the missing one is
					// updated, while discount has already been set to 0.
					deliveryCostTxt.setText("₹" + response.getString("delivery_price"));
					totalTxt.setText("₹" + response.getString("final_price"));
					String message = response.getString("message").toString();
					// A non-empty message is shown and an empty one hides the label, so a message
					// from an earlier response does not stay visible.
					if (message.length() > 0 && !message.isEmpty()) {
						discountMesage.setText(message);
						discountMesage.setVisibility(View.VISIBLE);
					}
					else {
						discountMesage.setVisibility(View.GONE);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("calculateDiscount ERR", error.toString());
				// On error the previous delivery and total text stay as they were.
				progressBar.setVisibility(View.GONE);
			}
		});

		// Adding request to request queue
		AppConfig.getInstance().addToRequestQueue(jsonObjReq);
	}
	
	public void placeOrder() {
		
		// Ignores taps while a request is in flight. The flag is cleared only by the listeners
		// below.
		if (orderProcessing) {
			return;
		}
		orderProcessing = true;
		
		progressBar.setVisibility(View.VISIBLE);

		String urlString = AppConfig.getInstance().getURL("/placeOrderV2");
		
		// The single-slot outer array lets the anonymous callback hand its coordinate array back.
		// The location string is built right after getGPS returns, from the first two entries of
		// whatever array is stored by then, joined with ", ".
		final double[][] geoLocation = new double[1][1];
		AppConfig.getInstance().getGPS(this, new GpsCallback() {
			
			@Override
			public void gps(double[] gps) {
				geoLocation[0] = gps;
			}
		});
		final String location = geoLocation[0][0] + ", " + geoLocation[0][1];

		// With discount zeroed, final_price always equals total_price, so a subtotal of 250 sends
		// "250" for both and "0" for the discount.
		discount = 0;
		Map<String, String> jsonParams = new HashMap<String, String>();
		jsonParams.put("user_id", AppConfig.getInstance().getUserID());
		jsonParams.put("email", AppConfig.getInstance().getUserEmail());
		jsonParams.put("name", AppConfig.getInstance().getUserName());
		jsonParams.put("phone", AppConfig.getInstance().getUserPhone());
		// The order lines go as the JSON text of orderArray, as built in onCreate.
		jsonParams.put("order_detail", orderArray.toString());
		jsonParams.put("total_price", "" + totalCost);
		jsonParams.put("discount", "" + discount);
		jsonParams.put("final_price", "" + (totalCost - discount));
		jsonParams.put("address_id", AppConfig.getInstance().getCurrentAddressID());
		jsonParams.put("location", location);
		jsonParams.put("order_time", AppConfig.getInstance().getOrderTime());


		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
				urlString, jsonParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("PLACEORDER", response.toString());

				// Once an order succeeds, back leads to MainActivity and the order button is
				// hidden, so this screen cannot send the order again.
				orderPlaced = true;
				orderProcessing = false;
				progressBar.setVisibility(View.GONE);
				orderStatusLayout.setBackgroundColor(getResources().getColor(R.color.themeRed));
				orderStatusLayout.setVisibility(View.VISIBLE);
				
				try {
					// If either key is missing, getString throws and both labels keep their layout
					// text. The cart reset below still runs.
					String status = response.getString("order_status");
					String message = response.getString("delivery_message");
					
					if (status != null) {
						orderStatusLbl.setText(status);
					}
					
					if (message != null) { 
						deliverTimeLbl.setText(message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs on every success response, whether or not the status fields could be
				// parsed.
				AppConfig.getDb().resetOrder();

				// Reset menu so that when user orders new things qty for an item is 1
				AppConfig.getInstance().resetMenuQty();
								
				orderBtn.setVisibility(View.GONE);
				
				AppConfig.getInstance().setFirstTimeOrder(false);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("PLACEORDER ERR", error.toString());
				// A failure clears both flags, so the user can tap order again or leave with back.
				orderProcessing = false;
				orderPlaced = false;
				progressBar.setVisibility(View.GONE);

				// When the server returned a body, its "message" field is pulled out and passed to
				// displayMessage, which only logs it.
				NetworkResponse response = error.networkResponse;
			    if(response != null && response.data != null){
			        String json = new String(response.data);
			        json = trimMessage(json, "message");
			        if(json != null) displayMessage(json);
			    }
				
			}
		});

		// Adding request to request queue
		AppConfig.getInstance().addToRequestQueue(jsonObjReq);
	}
	
	/**
	 * Returns the string stored under key, or null when the text is not a JSON object or the key
	 * is absent.
	 */
	public String trimMessage(String json, String key){
	    String trimmedString = null;

	    try{
	        JSONObject obj = new JSONObject(json);
	        trimmedString = obj.getString(key);
	    } catch(JSONException e){
	        e.printStackTrace();
	        return null;
	    }

	    return trimmedString;
	}

	/**
	 * The server message is written to the log only, and nothing is shown to the user.
	 */
	public void displayMessage(String toastString){
	    Log.e("PLACEORDR ERR", toastString);
	}

	
	public class OrderBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			placeOrder();		
		}
	}
	
	
	public class ChangeAddressClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(ReviewOrderActivity.this, EnterUserInfoActivity.class);
			// Marks the request as coming from here, and the address shown is refreshed by
			// onResume when the user comes back.
			intent.putExtra("goback", true);
			ReviewOrderActivity.this.startActivity(intent);			
		}
		
	}
	
	/**
	 * Builds rows from the buildings list by position only. getItem returns null and getItemId
	 * returns 0 for every row.
	 */
	class AutoCompleteListAdapter extends BaseAdapter {

		LayoutInflater mInflater=null;
		Context mContext=null;


		public AutoCompleteListAdapter (Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public int getCount() {
			return buildings.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}


		public View getView(int index, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			// Row views are inflated only when none is recycled. A recycled view brings its
			// ViewHolder in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.spinner_item, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.titleLbl = (TextView)convertView.findViewById(R.id.titleLbl);

				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			Bldgs building = buildings.get(index);
			// Shows the name of the building at this position.
			viewHolder.titleLbl.setText(building.getBName().toString());

			return convertView;
		}

		private class ViewHolder {
			public TextView titleLbl;
		}

	}
	
	public class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Saves the selected item's text, upper case as built by getAreas, as the user area.
			AppConfig.getInstance().setUserArea(areaSpinner.getSelectedItem().toString());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}
	
	
	/**
	 * Runs a building search on each text change and shows or hides the suggestion overlay
	 * depending on whether anything matched.
	 */
	public class CustomAutoCompleteTextChangedListener implements TextWatcher {
		public static final String TAG = "java";
		Context context;


		public CustomAutoCompleteTextChangedListener(Context context) {
			this.context = context;
		}

		public void onTextChanged(CharSequence userInput, int start, int before, int count) {

			try {
				// query the database based on the user input
				if ((start + count) >= 2) {
					buildings.clear();
					Cursor cursor = AppConfig.getDb().getBuildingsForSearch(userInput.toString());

					// For an empty result, isAfterLast is true right after moveToFirst, so no
					// building is added.
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						Bldgs building = new Bldgs();
						building.setBId(cursor.getString(cursor.getColumnIndex("bid")));
						building.setBName(cursor.getString(cursor.getColumnIndex("bname")));

						Log.e("FOUND", "BUILDING = " + building.getBName());
						buildings.add(building);
						cursor.moveToNext();
					}
					cursor.close();
					myAutoCompleteListAdapter.notifyDataSetChanged();
				}
				else {
					buildings.clear();
					myAutoCompleteListAdapter.notifyDataSetChanged();
				}

				// With no matches the overlay is hidden. Otherwise the list height is set from its
				// rows before the overlay is shown.
				if (buildings.size() == 0) {
					if (buildingListLayout.getVisibility() == View.VISIBLE) {
						buildingListLayout.setVisibility(View.GONE);
					}

				}
				else {
					setListViewHeightBasedOnChildren(buildingList);
					if (buildingListLayout.getVisibility() == View.INVISIBLE || buildingListLayout.getVisibility() == View.GONE) {
						buildingListLayout.setVisibility(View.VISIBLE);
					}
				}
			}  catch (NullPointerException e) {
				e.printStackTrace();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}

		}


		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	}
	
	
	/**
	 * Shares the tell-a-friend text together with the downloaded image, sent to the fixed app
	 * component built below.
	 */
	public class WhatsAppClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			v.startAnimation(magnify);
			
			ComponentName name = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");

			// Each literal backslash-n pair in the stored message becomes two line separators, so
			// "Hi\nThere" is sent as "Hi", a blank line, then "There".
			String actualMsg = message.replace("\\n", System.getProperty("line.separator") + System.getProperty("line.separator"));
			try {

			    // insertImage writes the bitmap to the shared media store and returns its content
			    // URI as text. Any exception here or when starting the share is logged and nothing
			    // is sent.
			    String pathofBmp = MediaStore.Images.Media.insertImage(context.getContentResolver(),
			            bitmap, "title", null);
			    Uri bmpUri = Uri.parse(pathofBmp);
			    if (bmpUri != null) {

			        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			        shareIntent.setComponent(name);
			        shareIntent.setType("image/jpeg");
			        shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_TEXT, actualMsg);
			        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
			        startActivity(shareIntent);

			    } 
			} catch (Exception e) {
				Log.e("ERROR", "WhatsAppClickListener " + e.toString());
			}

		}

	}
	
	/**
	 * Shares the same message as plain text, limited by setPackage to the one named package. No
	 * image is attached.
	 */
	public class FBClickListener implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			v.startAnimation(magnify);
			
			@SuppressWarnings("unused")
			ComponentName name = new ComponentName("com.facebook", "com.facebook.orca");
			// Turns literal backslash-n pairs into two line separators, as the other share button
			// does.
			String actualMsg = message.replace("\\n", System.getProperty("line.separator") + System.getProperty("line.separator"));

			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	        shareIntent.setPackage("com.facebook.orca");
	        shareIntent.setType("text/plain");
	        shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, actualMsg);
	        startActivity(shareIntent);

		}

	}	
	
	public class TellFriendClickListener implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			// Opens the tell-a-friend screen with no extras.
			Intent intent = new Intent(ReviewOrderActivity.this, TellAFriendActivity.class);
			ReviewOrderActivity.this.startActivity(intent);
		    
		}

	}
	

}
