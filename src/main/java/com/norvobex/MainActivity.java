/*
 * Runs the main screen: a drawer layout with a custom action bar. On each resume it looks up the
 * device email and drives a chain of server calls from there. With no stored user email or id, it
 * first posts the email to register the user. Once a user id is known, it registers for GCM push
 * and loads the daily menu, showing any cached menu first and then downloading a fresh one. A
 * successful download schedules the timed popups, stores the menu, shows the tab fragment and
 * fetches delivery options, whose success then requests app settings and the user's address.
 */
package com.norvobex;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gcm.GCMRegistrar;
import com.norvobex.App.AppConfig;
import com.norvobex.Interface.EmailCallback;
import com.norvobex.Interface.GpsCallback;
import com.norvobex.Models.DOpts;
import com.norvobex.Models.DeliveryOptions;
import com.norvobex.Models.MenuResponse;
import com.norvobex.Utils.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;

	/**
	 * Compared with the requested position in selectedDrawerItem. It starts at -1 and nothing here
	 * assigns it, so every position from 0 to 5 passes that check.
	 */
	int mDrawerItemSelected = -1;

	/**
	 * Created on the first selection of item 0. While it is null, a finished menu load selects
	 * item 0 instead of refreshing the fragment.
	 */
	TabFragment mTabFragment = null;

	Context context;

	TextView topBarTitle;
	ProgressBar progress;

	Animation magnify;

	/**
	 * One-based index of the popup being shown. Each OK tap advances it, and the popup at the new
	 * index supplies the next delay.
	 */
	int popupPriority = 1;

	/**
	 * Set on the first selection of item 0, so the area list opens on its own only once per
	 * activity instance.
	 */
	boolean areaShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = this;

		// Reset on every creation, so the popup chain starts again at the first popup and the area
		// list is offered again.
		popupPriority = 1;
		areaShown = false;
		magnify = AnimationUtils.loadAnimation(this, R.anim.magnify);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Get the screen's density scale
		int densityDpi = dm.densityDpi;
		float xDpi = dm.xdpi;
		float yDpi = dm.ydpi;
		Log.e("DPI", xDpi + ":" + yDpi);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		progress = (ProgressBar) findViewById(R.id.progressBar);
		// Stays visible until a cached or downloaded menu is shown.
		progress.setVisibility(View.VISIBLE);

		ActionBar mActionBar = getActionBar();

		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar, null);
		topBarTitle = (TextView) mCustomView.findViewById(R.id.title_text);
		// Replaced in onResume by the menu title from AppConfig.
		topBarTitle.setText("Test");

		ImageButton drawerBtn = (ImageButton) mCustomView
				.findViewById(R.id.drawerBtn);
		ImageButton callBtn = (ImageButton) mCustomView
				.findViewById(R.id.callBtn);

		drawerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(magnify);
				toggleDrawer();
			}
		});

		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(magnify);
				AppConfig.getInstance().callPhone(MainActivity.this);
			}
		});

		// The custom view takes the place of the default home icon and title.
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		// No drawer icon is passed. Opening or closing the drawer only invalidates the options
		// menu, and onPostCreate and onConfigurationChanged keep the toggle in sync.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				null, R.string.drawer_open,
				R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Clears menu quantities and the stored order on every creation, so each new instance
		// starts with an empty order.
		AppConfig.getInstance().resetMenuQty();
		AppConfig.getDb().resetOrder();
		
		AppConfig.getInstance().getGPS(context, new GpsCallback() {
			@Override
			public void gps(double[] latlng) {
				double latitude = latlng[0];
				double longitude = latlng[1];
				if (latitude == 0 && longitude == 0) {
				}
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("BLOCK", "ON START");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so a registered user returning to this screen sends the GCM token
		// again and reloads the menu.
		AppConfig.getInstance().getDeviceEmail(context, new EmailCallback() {
			@Override
			public void email(String email) {
				// A missing email or a missing user id sends the user through registration, whose
				// success then runs the same GCM and menu steps.
				if (AppConfig.getInstance().getUserEmail() == null || AppConfig.getInstance().getUserID() == null) {
					registerEmail(email);
				}else{
					gcmActions();
					getDailyMenu();
				}
			}

			@Override
			public void emailEror(Exception e) {

			}
		});
		
		Log.e("onResume()", "called");

		updateActionBarTitle();
	}
	
	public void updateActionBarTitle(){
		topBarTitle.setText(AppConfig.getInstance().getMenuTitle());
	}
	
	// Post to /registerUser
	public void registerEmail(final String email) {

		Log.e("EMAIL -- ", email);

		String urlString = AppConfig.getInstance().getURL("/registerUser");

		// Stored before the request is sent, so a later resume that finds an email but no user id
		// registers again.
		AppConfig.getInstance().setUserEmail(email);

		Map<String, String> jsonParams = new HashMap<String, String>();
		jsonParams.put("email", email);

		CustomRequest jsonObjReq = new CustomRequest(Method.POST, urlString,
				jsonParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("EMAIL_OK", "" + response.toString());
						try {
							// "user_id" is required here, and a JSONException skips both GCM setup
							// and the menu load. A missing "name" or "phone_number" is not stored.
							AppConfig.getInstance().setUserID(
									response.get("user_id").toString());
							if (response.optString("name", null) != null) {
								AppConfig.getInstance().setUserName(
										response.getString("name"));
							}
							if (response.optString("phone_number", null) != null) {
								AppConfig.getInstance().setUserPhone(
										response.getString("phone_number"));
							}
							gcmActions();
							getDailyMenu();
						} catch (JSONException e) {

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "registerEmail = " + error.toString());
						// A timeout re-sends the same registration with no attempt limit. Errors
						// other than timeout or no connection are only logged.
						if (error instanceof TimeoutError) {
							registerEmail(email);
						}else if (error instanceof NoConnectionError) {
							Toast.makeText(context, "Please check your internet connection and try again",Toast.LENGTH_SHORT).show();
						}
					}
				});
		AppConfig.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * When the database holds any food, the cached menu is shown at once and the progress bar is
	 * hidden. A download then follows in every case, so cached content is replaced when the server
	 * answers.
	 */
	public void getDailyMenu() {

		progress.setVisibility(View.VISIBLE);

		/* Check MenuResponse from DB */

		int count = AppConfig.getDb().getAllFoodCount();
		// With a count of 0, the tab fragment first appears after the download returns.
		if (count > 0) {
			MenuResponse res = AppConfig.getDb().getMenuResponse();

			progress.setVisibility(View.GONE);

			if (mTabFragment == null) {
				selectedDrawerItem(0);
			} else {
				mTabFragment.refreshFragments();
			}
		}

		/* call API to download the Menu */

		downloadDailyMenu();
	}

	public void downloadDailyMenu() {

		String urlString = AppConfig.getInstance().getURL("/getDailyMenu");

		// Shown again even when a cached menu is already displayed, and hidden when a response
		// arrives.
		progress.setVisibility(View.VISIBLE);

		Map<String, String> jsonParams = new HashMap<String, String>();
		// The menu is requested for the area id held in AppConfig.
		jsonParams.put("darea_id", AppConfig.getInstance().getAreaId()
				.toString());

		CustomRequest jsonObjReq = new CustomRequest(Method.POST, urlString,
				jsonParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						progress.setVisibility(View.GONE);
						
						// Show popup

						String showPopup = AppConfig.getInstance().getDefaults(
								"showPopup");
						// The flag is set to false before scheduling, so the popup chain runs once
						// for each time the flag is set to true, not on every download.
						if (showPopup != null && showPopup.equals("true")) {

							AppConfig.getInstance().putDefaults("showPopup",
									"false");

							popupPriority = 1;
							try {
								String delay = AppConfig.getInstance()
										.getPopups(popupPriority)
										.getString("time");
								// "time" is in whole seconds. A missing popup or a non-numeric
								// time only skips the popups.
								performSelectorAfterDelay(Integer
										.parseInt(delay));
							} catch (Exception e) {

							}

						}

						// Show Menu

						AppConfig.getInstance().setMenuResponse(new MenuResponse(jsonObject));
						updateActionBarTitle();
												
						// First load creates the fragment through item 0. Later loads refresh the
						// existing fragment with the new menu.
						if (mTabFragment == null) {
							selectedDrawerItem(0);
						} else {
							mTabFragment.refreshFragments();
						}

						// Get Delivery Options

						getDeliveryOptions();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "downloadDailyMenu = " + error.toString());
						if (error instanceof TimeoutError) {
							// A timeout goes back through getDailyMenu, so any cached menu is
							// shown again before the retry.
							getDailyMenu();
						}else if (error instanceof NoConnectionError) {
							Toast.makeText(context , "Please check your internet connection and try again",Toast.LENGTH_SHORT).show();
						}
					}
				});

		// Each request waits 5000 ms and Volley retries twice more. With the default multiplier of
		// 1 the timeout doubles, giving 5000, 10000 and 20000 ms, and the error listener runs only
		// after all three attempts fail.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000,
				2,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		AppConfig.getInstance().addToRequestQueue(jsonObjReq);
	}

	public void getDeliveryOptions() {

		String urlString = AppConfig.getInstance().getURL(
				"/getDeliveryOptions");

		Map<String, String> jsonParams = new HashMap<String, String>();
		jsonParams.put("darea_id", AppConfig.getInstance().getAreaId()
				.toString());

		CustomRequest jsonObjReq = new CustomRequest(Method.POST, urlString,
				jsonParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.e("DeliveryOptions", jsonObject.toString());

						// Buildings, companies and landmarks are cleared before the areas from the
						// new options are inserted.
						AppConfig.getDb().deleteBuildings();
						AppConfig.getDb().deleteCompanies();
						AppConfig.getDb().deleteLandmark();

						DeliveryOptions options = new DeliveryOptions(
								jsonObject);
						AppConfig.getInstance().setDeliveryOptions(options);

						// Area ids arrive as strings and are parsed to int. A non-numeric id
						// throws NumberFormatException out of this listener, which stops the
						// insert loop and the two calls after it.
						for (DOpts dop : options.getDOpts()) {
							AppConfig.getDb().insertArea(
									Integer.parseInt(dop.getAId()),
									dop.getAName());
						}

						// Get App Settings
						AppConfig.getInstance().getAppSettings(MainActivity.this);

						// Get User's Default Address
						AppConfig.getInstance().getUserAddressFromServer(MainActivity.this);

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "getDeliveryOptions = " + error.toString());
						if (error instanceof TimeoutError) {
							// A timeout re-sends the request with no limit on attempts.
							getDeliveryOptions();
						}else if (error instanceof NoConnectionError) {
							Toast.makeText(context , "Please check your internet connection and try again",Toast.LENGTH_SHORT).show();
						}
					}
				});

		AppConfig.getInstance().addToRequestQueue(jsonObjReq);
	}

	// Register GCM
	public void gcmActions() {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		// GCMRegistrar returns an empty string when no id is stored. In that case registration
		// starts and the token arrives outside this class. A stored id is sent to the server again
		// on every call.
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, AppConfig.GCM_SENDER_ID);
		} else {
			Log.e("===GCMIntentService===", "Already registered "
					+ System.getProperty("line.separator")
					+ System.getProperty("line.separator") + regId
					+ System.getProperty("line.separator"));
			AppConfig.getInstance().registerGCMToken(regId);
		}
	}

	/**
	 * Converts seconds to milliseconds on a Handler for the calling thread. For example, a "time"
	 * of 3 shows the popup after 3000 ms.
	 */
	public void performSelectorAfterDelay(int sec) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showPopupDialog();
			}
		}, sec * 1000);
	}

	/**
	 * Reads the popup at popupPriority. A null popup ends the chain, and a missing "msg" drops
	 * this popup without showing a dialog.
	 */
	public void showPopupDialog() {

		JSONObject obj = AppConfig.getInstance().getPopups(popupPriority);

		if (obj != null) {
			try {
				String message = obj.getString("msg");

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				alertDialogBuilder.setTitle("Hello !!");
				// The dialog cannot be cancelled, so only the OK button closes it, and OK is what
				// schedules the next popup.
				alertDialogBuilder
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										popupPriority++;
										// Now call the next popup
										JSONObject obj = AppConfig
												.getInstance().getPopups(
														popupPriority);
										// When no popup exists at the new index, no further dialog
										// is scheduled.
										if (obj != null) {
											try {
												String delay = obj.getString("time");
												performSelectorAfterDelay(Integer.parseInt(delay));
											} catch (Exception e) {
											}
										}
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

			} catch (Exception e) {

			}
		}
	}

	public void toggleDrawer() {
		// The drawer is attached at the start edge.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synced after state restore so the toggle matches whether the drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		mDrawerToggle.onConfigurationChanged(config);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Toggles the drawer before navigating.
		toggleDrawer();
		selectedDrawerItem(position);
	}

	public void selectedDrawerItem(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Log.d("*** POS ***", "" + position);
		if (mDrawerItemSelected != position) {

			switch (position) {

			case 0:

				// The fragment is created and committed only once. Later selections of item 0 keep
				// the same instance.
				if (mTabFragment == null) {
					mTabFragment = new TabFragment();
					fragmentManager.beginTransaction()
							.replace(R.id.content_frame, mTabFragment).commit();
				}

				// Opens the area list the first time item 0 is selected, which happens after the
				// first menu load.
				if(!areaShown){
					areaShown = true;
					Intent intent = new Intent(this, AreaListFragment.class);
					startActivity(intent);
				}
				

				break;

			case 1:

				Intent intent1 = new Intent(this, MyOrdersActivity.class);
				startActivity(intent1);

				break;

			case 2:

				Intent intent2 = new Intent(this, NotificationActivity.class);
				startActivity(intent2);

				break;

			case 3:

				Intent intent3 = new Intent(this, TellAFriendActivity.class);
				startActivity(intent3);

				break;

			case 4:

				Intent intent4 = new Intent(this, TosActivity.class);
				// Passes "method" set to "getTOS" as an extra for TosActivity to read.
				intent4.putExtra("method", "getTOS");
				startActivity(intent4);

				break;

			case 5:

				// Unlike item 0, this opens the area list every time it is selected.
				Intent intent5 = new Intent(this, AreaListFragment.class);
				startActivity(intent5);

				break;

			default:
				break;
			}
		}
	}
}
