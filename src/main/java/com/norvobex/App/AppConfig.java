/*
 * Acts as the process-wide hub of the app: onCreate stores this instance in a static field that
 * other code reaches through getInstance(), and opens the key-value store and the database. User,
 * session and address data is kept as strings in UserDefaults under the key constants declared
 * here; some getters pass values through handleNullString and some return them raw. Each of the
 * three server calls builds its URL from BASE_URL, queues a CustomRequest on a lazily created
 * Volley queue, and writes the reply into the defaults store or the database; a TimeoutError makes
 * each of them call itself again. Menu, delivery options and per-food quantities are held only in
 * memory, next to helpers for location, geocoding, account email, contacts, dialing and the action
 * bar.
 */
package com.norvobex.App;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.norvobex.DB.DBClass;
import com.norvobex.Interface.EmailCallback;
import com.norvobex.Interface.GpsCallback;
import com.norvobex.Models.DeliveryOptions;
import com.norvobex.Models.MenuResponse;
import com.norvobex.R;
import com.norvobex.Utils.CustomRequest;
import com.norvobex.Utils.UserDefaults;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers such as getInstance() and getDb() depend on onCreate having run, because that is
 * where config, defaults and db are first set.
 */
public class AppConfig extends Application {

	// DEBUGGING!


	public static final boolean DEBUGGING = true;


	public static final String REPLACE_FOOD_NAME_KEY = "norvobex_food_name";
	public static final String REPLACE_FOOD_QTY_KEY  = "food_quantity";

	/**
	 * Default tag for queued requests, so cancelPendingRequests(TAG) cancels every request that
	 * was queued without a tag of its own.
	 */
	public static final String TAG			= AppConfig.class.getSimpleName();
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";


	/**
	 * getURL appends the method path straight after this value with no separator, so the callers
	 * here pass paths that begin with "/".
	 */
	public static String BASE_URL = "https://app-server.example";



	/**
	 * Stays null until the first call to getRequestQueue, which is why cancelPendingRequests
	 * checks it before use.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Assigned in onCreate; getInstance() returns null before that.
	 */
	public static AppConfig config;
	/**
	 * Backs every profile getter and setter. It is created in onCreate, so those methods throw a
	 * NullPointerException if called before it.
	 */
	private UserDefaults defaults;
	/**
	 * Held only in memory and null until setMenuResponse is called; getCategoryName checks for
	 * that null.
	 */
	private MenuResponse menu;
	private DeliveryOptions deliveryOptions;
	/**
	 * Maps food id to quantity in memory only, so every count is lost when the process ends.
	 */
	private JSONObject qtyObj;
	/**
	 * Static so that the static getDb() can return it, or create it, without an instance.
	 */
	private static DBClass db;

	/**
	 * Each getter reloads these fields from defaults, so they hold whichever value was last read
	 * or written.
	 */
	public String userID, userEmail;

	/**
	 * Written by getGPS as {latitude, longitude}; getDeviceAddress reads it, so getGPS must run
	 * first.
	 */
	public double[] deviceGPS;

	/**
	 * Stores "YES" or "NO"; isFirstTimeOrder treats a missing value as "YES".
	 */
	public static final String FIRST_TIME = "first_time";
	/**
	 * Stores the order time in whole seconds since the epoch, as a decimal string.
	 */
	public static final String O_TIME = "order_time";
	//SESSION
	public static final String U_ID = "uid";
	/**
	 * Keys in the defaults store, used one per getter and setter pair below.
	 */
	public static final String U_NAME = "name";
	public static final String U_EMAIL = "email";
	public static final String U_COMPANY = "company";
	public static final String U_ADDRESS = "address";
	public static final String U_PHONE = "phone";
	public static final String U_BUILDING = "building";
	public static final String U_AREA = "area";
	public static final String U_AREA_ID = "areaid";
	public static final String U_MENU_TITLE = "menu_title";
	public static final String U_HOME_ADDRS_ID = "addrs_home_id";
	public static final String U_OFFICE_ADDRS_ID = "addrs_office_id";
	public static final String U_CURRENT_ADDRS_ID = "addrs_id";
	public static final String U_CURRENT_ADDRS_TYPE = "addrs_type";
	public static final String U_OFFICE_COMPANY = "office_company";
	public static final String U_OFFICE_FLOOR = "office_floor";
	public static final String U_OFFICE_BUILDING="office_building";
	public static final String U_HOME_FLAT_NUMBER="home_flatnumber";
	public static final String U_HOME_BUILDING="home_building";
	public static final String U_HOME_ADDRESS="home_address";
	public static final String U_HOME_LANDMARK="home_landmark";


	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("AppConfig", "OnCreate");
		// Set before anything else, so code run during the rest of initialisation can already
		// reach the instance through getInstance().
		AppConfig.config = this;
		defaults = new UserDefaults(getApplicationContext());
		qtyObj = new JSONObject();
		db = new DBClass(getApplicationContext());
		db.initialize();

	}
	/**
	 * Normally returns the database opened in onCreate. The fallback passes getInstance() as its
	 * Context, so it still depends on onCreate having set config.
	 */
	public synchronized static DBClass getDb(){
		if(db ==null){
			db = new DBClass(getInstance());
			db.initialize();
		}
		return db;
	}











	public synchronized static AppConfig getInstance() {
		return AppConfig.config;
	}

	/**
	 * Gives "0" only when no area id is stored; an empty stored string comes back unchanged.
	 */
	public String getAreaId(){
		String areaId = getUserAreaID();
		if(areaId == null){
			areaId = "0";
		}
		return areaId;
	}

	public RequestQueue getRequestQueue() {
	    if (mRequestQueue == null) {
	        // Built from the application context, so the queue does not hold a reference to any
	        // activity.
	        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
	    }
	    return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
	    // A null or empty tag falls back to TAG.
	    req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
	    getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
	    req.setTag(TAG);
	    getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
	    if (mRequestQueue != null) {
	        // Does nothing if no request has ever been queued, since the queue is created lazily.
	        mRequestQueue.cancelAll(tag);
	    }
	}

	public MenuResponse getMenuResponse(){
		return menu;
	}
	public void setMenuResponse(MenuResponse menu) {
		this.menu = menu;
	}

	/**
	 * Stores the given object exactly as setMenuResponse does; no JSON parsing takes place here.
	 */
	public void setMenuResponseFromJSON(MenuResponse menu) {
		this.menu = menu;
	}
	public DeliveryOptions getDeliveryOptions() {
		return this.deliveryOptions;
	}

	public void setDeliveryOptions(DeliveryOptions dOpts) {
		this.deliveryOptions = dOpts;
	}

	public void setFirstTimeOrder(Boolean firstTime) {

		// A null Boolean would throw a NullPointerException when unboxed for this test.
		if(firstTime)
			putDefaults(FIRST_TIME, "YES");
		else
			putDefaults(FIRST_TIME, "NO");
	}

	public boolean isFirstTimeOrder() {

		boolean firstTimeOrder = false;
		// A missing key counts as a first order and is saved as "YES", so the next call finds a
		// stored value. Any stored value other than "YES" or "NO" gives false.
		if(getDefaults(FIRST_TIME)==null){
			firstTimeOrder = true;
			setFirstTimeOrder(true);
		}else{
			if(getDefaults(FIRST_TIME).equals("YES"))
				firstTimeOrder = true;
			else if(getDefaults(FIRST_TIME).equals("NO"))
				firstTimeOrder = false;
		}

		Log.e(null, "FIRST TIME ORDER = "+firstTimeOrder);
		return firstTimeOrder;
	}
	public String getUserID() {
		// Refreshes the cached field from the store on every call, so a value written through
		// putDefaults(U_ID, ...) is still picked up.
		userID = defaults.get(U_ID);
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
		putDefaults(U_ID, userID);
	}

	public String getUserEmail() {
		userEmail = defaults.get(U_EMAIL);
		return userEmail;
	}

	public void setUserEmail(String email) {
		this.userEmail = email;
		putDefaults(U_EMAIL, email);
	}

	public String getUserCompany() {
		return defaults.get(U_COMPANY);
	}

	public void setUserCompany(String company) {
		putDefaults(U_COMPANY, company);
	}

	public String getUserName() {

		return defaults.get(U_NAME);
	}

	public void setUserName(String name) {
		putDefaults(U_NAME, name);
	}

	public String getUserPhone() {
		return defaults.get(U_PHONE);
	}

	public void setUserPhone(String phone) {
		putDefaults(U_PHONE, phone);
	}

	public String getUserAddress() {
		return defaults.get(U_ADDRESS);
	}

	public void setUserAddress(String address) {
		putDefaults(U_ADDRESS, address);
	}

	public String getUserBuilding() {
		return defaults.get(U_BUILDING);
	}

	public void setUserBuilding(String building) {
		putDefaults(U_BUILDING, building);
	}

	public String getUserArea() {
		return defaults.get(U_AREA);
	}

	public void setUserArea(String area) {
		putDefaults(U_AREA, area);
	}

	public String getUserAreaID() {
		return defaults.get(U_AREA_ID);
	}

	public void setUserAreaID(String area) {
		putDefaults(U_AREA_ID, area);
	}

	public String getURL(String method) {
        // Plain concatenation: "/registerGCM" becomes BASE_URL followed by "/registerGCM".
        return AppConfig.BASE_URL + method;
    }

	public void setOrderTime(){
		// Integer division drops the milliseconds; for example 12,345,678 ms is stored as "12345".
		putDefaults(O_TIME, "" + System.currentTimeMillis()/1000);
	}
	public String getOrderTime(){
		return defaults.get(O_TIME);
	}
	/**
	 * Turns null, "" and the literal text "null" into "", and returns every other value unchanged,
	 * so callers of the address getters below never receive null.
	 */
	public String handleNullString(String someString){
		String returnValue = someString;
		if(returnValue == null)
			returnValue = "";
		else if(returnValue.isEmpty())
			returnValue = "";
		else if(returnValue.equals("null"))
			returnValue = "";
		return returnValue;
	}
	/**
	 * From here on, getters pass stored values through handleNullString, so they return "" where
	 * the earlier profile getters return null.
	 */
	public void setHomeAddressID(String addressID) {
		putDefaults(U_HOME_ADDRS_ID, addressID);
	}

	public String getHomeAddressID() {
		return handleNullString(defaults.get(U_HOME_ADDRS_ID));
	}
	public void setOfficeAddressID(String addressID) {
		putDefaults(U_OFFICE_ADDRS_ID, addressID);
	}

	public String getOfficeAddressID() {
		return handleNullString(defaults.get(U_OFFICE_ADDRS_ID));
	}
	public void setCurrentAddressID(String addressID) {
		putDefaults(U_CURRENT_ADDRS_ID, addressID);
	}

	public String getCurrentAddressID() {
		return handleNullString(defaults.get(U_CURRENT_ADDRS_ID));
	}
	public void setCurrentAddressType(String addressType) {
		putDefaults(U_CURRENT_ADDRS_TYPE, addressType);
	}

	public String getCurrentAddressType() {
		return handleNullString(defaults.get(U_CURRENT_ADDRS_TYPE));
	}

	public void setUserOfficeCompany(String officeCompany) {
		putDefaults(U_OFFICE_COMPANY, officeCompany);
	}

	public String getUserOfficeCompany() {
		return handleNullString(defaults.get(U_OFFICE_COMPANY));
	}
	public void setUserOfficeFloor(String floor) {
		putDefaults(U_OFFICE_FLOOR, floor);
	}

	public String getUserOfficeFloor() {
		return handleNullString(defaults.get(U_OFFICE_FLOOR));
	}
	public void setUserOfficeBuilding(String building) {
		putDefaults(U_OFFICE_BUILDING, building);
	}

	public String getUserOfficeBuilding() {
		return handleNullString(defaults.get(U_OFFICE_BUILDING));
	}
	public void setUserHomeFlatNumber(String flatNumber) {
		putDefaults(U_HOME_FLAT_NUMBER, flatNumber);
	}

	public String getUserHomeFlatNumber() {
		return handleNullString(defaults.get(U_HOME_FLAT_NUMBER));
	}
	public void setUserHomeBuilding(String building) {
		putDefaults(U_HOME_BUILDING, building);
	}

	public String getUserHomeBuilding() {
		return handleNullString(defaults.get(U_HOME_BUILDING));
	}
	public void setUserHomeAddress(String address) {
		putDefaults(U_HOME_ADDRESS, address);
	}

	public String getUserHomeAddress() {
		return handleNullString(defaults.get(U_HOME_ADDRESS));
	}
	public void setUserHomeLandmark(String landmark) {
		putDefaults(U_HOME_LANDMARK, landmark);
	}

	public String getUserHomeLandmark() {
		return handleNullString(defaults.get(U_HOME_LANDMARK));
	}
	public void setMenuTitle(String menuTitle) {
		putDefaults(U_MENU_TITLE, menuTitle);
	}

	public String getMenuTitle() {
		return handleNullString(defaults.get(U_MENU_TITLE));
	}
	/**
	 * All persistent string state in this class goes through this pair of methods.
	 */
	public void putDefaults(String key, String value) {
		defaults.put(key, value);
	}

	public String getDefaults(String key) {
		return defaults.get(key);
	}

	/**
	 * Does not request a new fix. It takes the first non-null last-known location, walking the
	 * provider list from the end. Without one it reports {0.0, 0.0}. The callback runs
	 * synchronously before the method returns, and callers need location permission granted first.
	 */
	public void getGPS(Context con, GpsCallback callback) {
		LocationManager lm = (LocationManager) con
				.getSystemService(Context.LOCATION_SERVICE);

		// Passing false includes disabled providers, so a cached fix from one of them can still be
		// used.
		List<String> providers = lm.getProviders(false);

		Location l = null;

		for (int i = providers.size() - 1; i >= 0; i--) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null) {
				Log.d("location type", l.getProvider());
				break;
			}
		}

		double[] gps = new double[2];
		if (l != null) {
			gps[0] = l.getLatitude();
			gps[1] = l.getLongitude();
			Log.d("getLatitude", gps[0] + "");
			Log.d("getLatitude", gps[1] + "");
			deviceGPS = gps;
			// Reverse geocoding runs on the calling thread before the callback fires, so the
			// callback waits for that lookup.
			String address = getDeviceAddress();
		} else {
			gps[0] = 0.0;
			gps[1] = 0.0;
			deviceGPS = gps;
		}
		callback.gps(gps);
	}

	/**
	 * Takes its coordinates from deviceGPS and asks the Geocoder for at most one match, then logs
	 * that match's first address line. An IOException from the lookup is printed and not rethrown.
	 */
	public String getDeviceAddress(){
		Geocoder geocoder;
		List<Address> addresses;
		geocoder = new Geocoder(this, Locale.getDefault());

		String returnString = null;
		double latitude = deviceGPS[0];
		double longitude = deviceGPS[1];
		try {
			addresses = geocoder.getFromLocation(latitude, longitude, 1);

			// The geocoder may find no address for the location
			if (addresses != null && !addresses.isEmpty()) {
				String address = addresses.get(0).getAddressLine(0);
				String city = addresses.get(0).getLocality();
				String state = addresses.get(0).getAdminArea();
				String country = addresses.get(0).getCountryName();
				String postalCode = addresses.get(0).getPostalCode();
				String knownName = addresses.get(0).getFeatureName();

				Log.d("address", address);
			}




		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnString;
	}

	/**
	 * Checks only accounts of type "com.google". The first account name that matches the email
	 * pattern is passed to the callback, and the loop stops there. If there is no match, or a
	 * SecurityException is raised, the callback is never called.
	 */
	public void getDeviceEmail(Context context, EmailCallback callback) {
	    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	    try {
	        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
	        for (Account account : accounts) {
	            if (emailPattern.matcher(account.name).matches()) {
	                String possibleEmail = account.name;
	                Log.d("email", possibleEmail);
	                callback.email(possibleEmail);
	                break;
	            }
	        }
	    } catch(SecurityException e) {
	        Log.d("Exception", e.getMessage());
	    }
	}

	/**
	 * Returns null until a menu has been stored; position is passed unchanged to the menu's own
	 * index lookup.
	 */
	public String getCategoryName(int position){
		String category = null;
		if(menu != null)
			category = menu.getDailyMenuAtIndex(position).getCatName();
		return category;
	}

	public static int getPixelsFromDps(Context con, float dp) {
		Resources r = con.getResources();
	    // Converts dp to pixels using 160 dpi as the baseline, then truncates. For example, 16 dp
	    // at 480 dpi gives 16 × 3 = 48 px.
	    float px = dp * (r.getDisplayMetrics().densityDpi / 160f);
	    return (int)px;
	}

	///// QTY

	public int getQty(String foodId){
		// getInt throws for an unknown food id or a value that cannot be read as a number; the
		// empty catch turns both cases into 0.
		int qty=0;

		try {
			qty = qtyObj.getInt(foodId);
		} catch (JSONException e) {
		}
		return qty;
	}

	/**
	 * Changes the count by one, clamps it at 0, stores it and returns it. For an unknown id,
	 * getInt throws while qty is still 0, so the catch block stores 1 for an increment and 0 for a
	 * decrement.
	 */
	public int setQty(String foodId, boolean increment){
		int qty=0;
		try {
			qty = qtyObj.getInt(foodId);
			if(increment)
				qty++;
			else
				qty--;
			// The clamp keeps a decrement at zero from storing -1.
			if(qty <0 )
				qty = 0;

			qtyObj.put(foodId, qty);
			Log.e("QTY", qtyObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			if(increment)
				qty++;
			else
				qty--;
			if(qty <0 )
				qty = 0;
			try {
				qtyObj.put(foodId, qty);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}


		return qty;
	}

	public void resetMenuQty() {
		// Keeps every key but sets its value to the string "0". getInt in getQty and setQty
		// converts that string back to the number 0.
		for (Iterator<String> iter = qtyObj.keys(); iter.hasNext();) {
		    String key = iter.next();
		    try {
				qtyObj.put(key, "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getINRSymbol() {

		return "\u20B9";
	}

	// Check if other app installed or not
	public boolean checkAppInstalledOrNot(String uri) {

		// The argument is a package name; NameNotFoundException from getPackageInfo is what
		// signals that the package is absent.
		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {

			app_installed = false;
		}
		return app_installed;
	}

	public boolean isShopClosed() {
		return false;
	}

	public String getShopClosedMessage() {
		// Locale.ENGLISH keeps the weekday abbreviation as "Fri" whatever the device language,
		// which the substring test below relies on.
		SimpleDateFormat df = new SimpleDateFormat("EEE (dd MMM)", Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		String dateString = "" + df.format(cal.getTime());

		// On a Friday, adding 72 hours lands on the following Monday, and that date is printed in
		// the same "EEE (dd MMM)" form. On any other day the message says "tomorrow".
		if(dateString.substring(0, 3).equals("Fri")){
			cal.add(Calendar.HOUR, 72);
			dateString = "You can place order for " + df.format(cal.getTime()) + " from 4pm";

		}else{
			dateString = "You can place order for tomorrow from 4pm";
		}
		return dateString;
	}
	public void callPhone(Activity activity){
		// Uses the phone number saved from the server settings by getAppSettings, and falls back
		// to the fixed number when settings have not been loaded yet.
		String phone = AppConfig.getInstance().getDefaults(SETTINGS_NORVOBEX_PHONE);
		if (phone == null)
			phone = "5550100100";
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
				"tel", phone, null));
		activity.startActivity(callIntent);
	}

	// The custom action bar of a secondary screen: its title, a back button that closes it and the call button.
	public void setUpBackActionBar(final Activity activity, String title, final Animation magnify) {
		// getActionBar() returns null for activities without an action bar, so this method needs
		// an activity that has one.
		ActionBar mActionBar = activity.getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeRed)));
		View mCustomView = LayoutInflater.from(activity).inflate(R.layout.custom_actionbar, null);
		((TextView) mCustomView.findViewById(R.id.title_text)).setText(title);
		mCustomView.findViewById(R.id.navbarLogo).setVisibility(View.GONE);
		ImageButton drawerBtn = (ImageButton) mCustomView.findViewById(R.id.drawerBtn);
		// The back icon is looked up by name at run time rather than through a generated R field.
		drawerBtn.setImageResource(getResources().getIdentifier(getPackageName() + ":drawable/ic_go_back", null, null));
		drawerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.startAnimation(magnify);
				activity.finish();
			}
		});
		mCustomView.findViewById(R.id.callBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callPhone(activity);
				view.startAnimation(magnify);
			}
		});
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Keys matching the settings_key values that getAppSettings copies into the defaults store.
	 */
	public static final String SETTINGS_MEAL_SHARE_MSG = "meal_share_message";
	public static final String SETTINGS_SPLASH_MSG = "splash_message";
	public static final String SETTINGS_NORVOBEX_PHONE = "norvobex_phone";
	public static final String SETTINGS_TELL_A_FRIEND_MSG = "tell_friend_message";
	public static final String SETTINGS_TELL_A_FRIEND_IMG = "tell_friend_image";
	public static final String SETTINGS_QTY_LIMIT_MSG = "quantity_limit_message";
	public static final String SETTINGS_SOLD_OUT_MSG = "sold_out_message";
	public static final String SETTINGS_SODEXO = "sodexo";


	public void registerGCMToken(final String registrationId) {
		// The token is saved locally before the request, so it is kept even if registration on the
		// server fails.
		AppConfig.getInstance().putDefaults("gcm_token", registrationId);
		String urlString = AppConfig.getInstance().getURL("/registerGCM");

		Map<String, String> jsonParams = new HashMap<String, String>();
		jsonParams.put("user_id", AppConfig.getInstance().getUserID());
		jsonParams.put("gcm_token", registrationId);


		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
				urlString, jsonParams,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("GCMRESPONSE", "" + response.toString());
						//Do nothing
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("GCM ERR", "registerGCMToken = "+error.toString());
						if (error instanceof TimeoutError) {
							// There is no retry counter, so each timeout queues a fresh request
							// with the same token. A NoConnectionError is silently dropped.
							registerGCMToken(registrationId);
						} else if (error instanceof NoConnectionError) {

						}
					}
				});
		AppConfig.getInstance().addToRequestQueue(jsonObjReq);
	}


	/**
	 * GET request whose reply carries "settings", "popup" and "sidebar" arrays. It is on a
	 * TimeoutError that it calls itself again; a NoConnectionError shows a toast instead.
	 */
	public void getAppSettings(final Context context) {
		String urlString = AppConfig.getInstance().getURL("/getAppSettings");
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET,
				urlString,
				null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject appSettings) {
						try {

							JSONArray settingsArray = appSettings.getJSONArray("settings");

							// Each setting is stored in defaults under its own settings_key, which
							// is how callPhone finds SETTINGS_NORVOBEX_PHONE.
							for (int i = 0; i < settingsArray.length(); i++) {
								JSONObject obj = settingsArray.getJSONObject(i);
								String key = obj.getString("settings_key");
								String value = obj.getString("settings_value");

								AppConfig.getInstance().putDefaults(key, value);
							}
							String key = "popup";
							// The popup array is stored as JSON text and parsed again later by
							// getPopups.
							String mValue = appSettings.getJSONArray("popup").toString();
							AppConfig.getInstance().putDefaults(key, mValue);

							// These run after the defaults writes. If "popup" or "sidebar" is
							// missing, the JSONException skips the remaining steps, but the
							// settings already saved to defaults stay.
							AppConfig.getDb().insertSettings(appSettings.getJSONArray("settings"));
							AppConfig.getDb().insertSidebar(appSettings.getJSONArray("sidebar"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "getAppSettings = " + error.toString());
						if (error instanceof TimeoutError) {
							getAppSettings(context);
						} else if (error instanceof NoConnectionError) {
							Toast.makeText(context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
						}
					}
				});
		AppConfig.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Parses the stored popup JSON on every call and scans the whole array, so when several popups
	 * share a priority the last one wins. Returns null when nothing is stored or nothing matches.
	 */
	public JSONObject getPopups(int priority){
		JSONArray popupArray;
		JSONObject returnPopup= null;
		try {
			String popups = getDefaults("popup");
			popupArray = popups != null ? new JSONArray(popups) : null;
			Log.e("", "");

			if(popupArray!= null) {
				for (int i = 0; i < popupArray.length(); i++) {
					JSONObject popup = popupArray.getJSONObject(i);

					// getInt throws if an entry has no numeric "priority"; the catch then returns
					// whatever had matched before that entry.
					if (popup.getInt("priority") == priority) {
						returnPopup = popup;

					}
				}
			}
			else{
				Log.e("getPopups", "empty array");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnPopup;
	}


	public void getUserAddressFromServer(final Context context) {

		Map<String, String> jsonParams = new HashMap<String, String>();
		// toString() on a null user id throws before any request is queued, so a user id must
		// already be stored.
		jsonParams.put("user_id", AppConfig.getInstance().getUserID().toString());
		String urlString = AppConfig.getInstance().getURL("/getUserAddresses");

		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, urlString, jsonParams,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONArray addrsArray = response.getJSONArray("addresses");
							boolean foundOfficeAddress = false;
							boolean foundHomeAddress = false;

							// Saves only the first office entry and the first home entry found;
							// later entries of either type are skipped. A JSONException on any
							// element stops the loop, but the entries already saved stay.
							for (int i = 0; i < addrsArray.length(); i++) {
								JSONObject addrsObj = addrsArray.getJSONObject(i);

								if (addrsObj.getString("address_type").equals("office")) {

									if (!foundOfficeAddress) {
										// Only the first office address is used
										foundOfficeAddress = true;
										try {
											// optString yields "" for a missing field, so an
											// absent field overwrites the stored value with an
											// empty string.
											AppConfig.this.setUserOfficeCompany(addrsObj.optString("company_name"));
											AppConfig.this.setUserOfficeBuilding(addrsObj.optString("dbuilding_name"));
											AppConfig.this.setUserOfficeFloor(addrsObj.optString("floor"));
										} catch (Exception e) {

										}
									}
								}
								if (addrsObj.getString("address_type").equals("home")) {

									if (!foundHomeAddress) {
										// Only the first home address is used
										foundHomeAddress = true;
										try {
											AppConfig.this.setUserHomeFlatNumber(addrsObj.optString("flat_number"));
											AppConfig.this.setUserHomeBuilding(addrsObj.optString("dbuilding_name"));
											AppConfig.this.setUserHomeAddress(addrsObj.optString("address_line"));
											AppConfig.this.setUserHomeLandmark(addrsObj.optString("landmark_name"));
										} catch (Exception e) {

										}
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("error", "Addresses = " + error.toString());
				if (error instanceof TimeoutError) {
					getUserAddressFromServer(context);
				} else if (error instanceof NoConnectionError) {
					Toast.makeText(context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
				}
			}
		});
		AppConfig.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Collects one name/number map per phone number of every contact that has one, then only logs
	 * the count. It needs permission to read contacts. An exception on one contact skips just that
	 * contact.
	 */
	public void getAllContacts()
	{
		ArrayList<HashMap<String, String>> contactData = new ArrayList<HashMap<String, String>>();
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null, null);
		while (cursor.moveToNext())
		{
			try
			{
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// HAS_PHONE_NUMBER is stored as text, so it is parsed before the comparison; only
				// contacts with a value above 0 get a phone query.
				if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0)
				{
					// The contact id comes from the provider's own _ID column and is concatenated
					// into the selection to fetch only that contact's numbers.
					Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					while (phones.moveToNext())
					{
						String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						HashMap<String, String> map = new HashMap();
						map.put("name", name);
						map.put("number", phoneNumber);
						contactData.add(map);
					}
					phones.close();
				}
			}
			catch (Exception e)
			{

			} // end catch
		} // end while
		cursor.close();
		Log.e("CONTACTs", "count = "+contactData.size());
	}
}
