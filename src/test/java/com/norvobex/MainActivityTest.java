/*
 * Checks MainActivity's start-up and chrome against the server calls it records: sign-up and menu
 * download, tabs built from menu categories and from the local copy when offline, storage of
 * delivery options and addresses, timed popups, and the drawer and action-bar buttons. Each test
 * begins with startMain and reads server.calls for a path to see which requests were made and with
 * which parameters. settle and advance let background answers and delayed tasks run before the
 * assertions. tabTitles, concat and drawFrames read or drive views that the tests must step
 * through themselves.
 */
package com.norvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvobex.App.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends TestSupport {

    /**
     * The first child of the sliding-tabs view is the strip holding one TextView per tab in
     * on-screen order; any child of another type would throw ClassCastException.
     */
    static List<String> tabTitles(MainActivity activity) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void signUpSendsDeviceEmailOnce() throws Exception {
        startMain();
        assertEquals(EMAIL, server.calls("/registerUser").get(0).get("email"));
        assertEquals("1", AppConfig.getInstance().getUserID());
        assertNull(AppConfig.getInstance().getUserName());
        // A pause and resume must fetch the menu again, giving two /getDailyMenu calls, but must
        // not sign up again once a user id is stored.
        main.pause().resume();
        settle();
        assertEquals(1, server.calls("/registerUser").size());
        assertEquals(2, server.calls("/getDailyMenu").size());
    }

    @Test
    public void menuShowsOneTabPerCategoryThenFromCache() throws Exception {
        MainActivity activity = startMain();
        // Before any area is chosen, darea_id is "0", the same value as the AppConfig default area
        // id.
        assertEquals("0", server.calls("/getDailyMenu").get(0).get("darea_id"));
        assertEquals(Arrays.asList("Meals", "Combos", "Desserts"), tabTitles(activity));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Today's Lunch", activity.topBarTitle.getText().toString());
        assertEquals(6, AppConfig.getDb().getAllFoodCount());
        // Any unclosed cursor whose stack trace passes through DBClass.insertMenu fails the test,
        // so menu insertion must close every cursor it opens.
        for (Throwable openCursor : ShadowCloseGuard.getErrors()) {
            assertFalse(Arrays.toString(openCursor.getStackTrace()).contains("DBClass.insertMenu"));
        }
        // A one-element array lets the anonymous observer count changes, because a captured local
        // must be effectively final.
        final int[] combosRebound = {0};
        foodLists().get(1).foodListCursorAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                combosRebound[0]++;
            }
        });
        ListView meals = showTab("Combos");
        assertEquals("RAJMA CHAWAL COMBO", ((TextView) meals.getChildAt(0).findViewById(R.id.foodName)).getText().toString());
        // Opening the Combos tab must notify its adapter's observers exactly once.
        assertEquals(1, combosRebound[0]);

        // After recreate, every restored page must still know its category name.
        main.recreate();
        settle();
        for (FoodListFragment page : foodLists()) {
            assertNotNull(page.catName);
        }

        // With the server stopped and the in-memory response cleared, a fresh activity must still
        // build the same three tabs from locally stored data and show the connection toast.
        server.stop();
        AppConfig.getInstance().setMenuResponse(null);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(Arrays.asList("Meals", "Combos", "Desserts"), tabTitles(again));
        assertEquals("Please check your internet connection and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deliveryOptionsAndFirstAddressesAreStored() throws Exception {
        startMain();
        // Search takes part of a name, so "Tower" finds both towers. An empty string returns every
        // landmark and company, sorted by name.
        assertEquals(Arrays.asList("Tower A", "Tower B"), AppConfig.getDb().getBuildingNamesForSearch("Tower"));
        assertEquals(Arrays.asList("City Mall", "Lake Gate", "Riverside Park"), AppConfig.getDb().getLandmarkNamesForSearch(""));
        assertEquals(Arrays.asList("Acme Labs", "Bluewave Systems", "Summit Bank"), AppConfig.getDb().getCompanyNamesForSearch(""));
        assertEquals("5550100123", AppConfig.getInstance().getDefaults("norvobex_phone"));

        // person ends with the address_type key, so concat appends that key's value first and then
        // the fields for that type.
        String[] person = {"name", "Asha", "phone", "5550100999", "address_type"};
        post("/saveUserAddress", concat(person, "office", "company_name", "Acme Labs", "floor", "3", "dbuilding_name", "Tower A"));
        post("/saveUserAddress", concat(person, "office", "company_name", "Summit Bank", "floor", "9", "dbuilding_name", "Hilltop Plaza"));
        post("/saveUserAddress", concat(person, "home", "flat_number", "12B", "dbuilding_name", "Tower B",
                "address_line", "River Road", "landmark_name", "City Mall"));
        // Three addresses were posted, but the stored office fields match only the first office
        // address and ignore the second, so the first address of each type is the one kept.
        main.get().getDeliveryOptions();
        settle();
        AppConfig config = AppConfig.getInstance();
        assertEquals("Acme Labs|3|Tower A", config.getUserOfficeCompany() + "|" + config.getUserOfficeFloor() + "|" + config.getUserOfficeBuilding());
        assertEquals("12B|Tower B|River Road|City Mall", config.getUserHomeFlatNumber() + "|" + config.getUserHomeBuilding()
                + "|" + config.getUserHomeAddress() + "|" + config.getUserHomeLandmark());
    }

    /**
     * Returns a new array holding first's elements followed by rest's, without changing either
     * input.
     */
    static String[] concat(String[] first, String... rest) {
        List<String> all = new ArrayList<>(Arrays.asList(first));
        all.addAll(Arrays.asList(rest));
        return all.toArray(new String[0]);
    }

    @Test
    public void popupsFollowPriorityAfterTheirDelays() throws Exception {
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Choosing an area sets showPopup to "false" and schedules the popups. The first popup
        // appears exactly 2000 ms later: it is not there at 1900 ms and is there at 2000 ms.
        chooseArea(0);
        assertEquals("false", AppConfig.getInstance().getDefaults("showPopup"));
        advance(1900);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        advance(100);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Order before 11 am for lunch delivery", shadowOf(first).getMessage().toString());
        // Dismissing the first dialog brings the next one in priority order 3000 ms later. After
        // the second is dismissed, no third dialog appears within 10000 ms.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(3000);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Home delivery is now open in every area", shadowOf(second).getMessage().toString());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(10000);
        assertEquals(second, ShadowAlertDialog.getLatestAlertDialog());

        // With an empty popup list and showPopup "true", a menu reload must show no new dialog
        // while still rebuilding all three tabs.
        AppConfig.getInstance().putDefaults("popup", "[]");
        AppConfig.getInstance().putDefaults("showPopup", "true");
        main.get().downloadDailyMenu();
        settle();
        advance(10000);
        assertEquals(second, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, tabTitles(main.get()).size());
    }

    /** Robolectric draws nothing, so the drawer's slide is moved on frame by frame here. */
    static void drawFrames(DrawerLayout drawer) {
        // Sixty frames of 16 ms each cover about 960 ms of slide, and computeScroll is called on
        // every frame to move the drawer's scroller forward.
        for (int frame = 0; frame < 60; frame++) {
            advance(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerButtonTogglesDrawerAndCallButtonDials() throws Exception {
        MainActivity activity = startMain();
        // Consumes the area-picker start queued at launch, so later getNextStartedActivity calls
        // see only the intents the test itself causes.
        nextStarted(AreaListFragment.class);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.getActionBar().getCustomView().findViewById(R.id.drawerBtn).performClick();
        drawFrames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.getActionBar().getCustomView().findViewById(R.id.drawerBtn).performClick();
        drawFrames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        activity.getActionBar().getCustomView().findViewById(R.id.callBtn).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100123", dial.getDataString());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity activity = startMain();
        nextStarted(AreaListFragment.class);
        ListView entries = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // There are six entries; positions 1 to 5 map in order to screens[position - 1], and
        // position 0 is not clicked.
        assertEquals(6, entries.getCount());
        Class<?>[] screens = {MyOrdersActivity.class, NotificationActivity.class, TellAFriendActivity.class,
                TosActivity.class, AreaListFragment.class};
        for (int position = 1; position <= 5; position++) {
            entries.performItemClick(null, position, position);
            Intent intent = nextStarted(screens[position - 1]);
            // Position 4 opens TosActivity, whose intent must carry the method extra getTOS.
            if (position == 4) {
                assertEquals("getTOS", intent.getStringExtra("method"));
            }
        }
    }
}
