package com.norvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.norvobex.App.AppConfig;
import com.norvobex.Utils.CustomRequest;
import com.norvobex.server.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the server stand-in for each test, points the app at it and drives the main screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    static final String EMAIL = "asha@example.com";

    StubServer server;
    ActivityController<MainActivity> main;
    int inFlight;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        AppConfig.BASE_URL = server.getBaseUrl();
        AppConfig.getInstance().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    inFlight++;
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    inFlight--;
                }
            }
        });
    }

    @After
    public void stopServer() {
        AppConfig.getInstance().getRequestQueue().stop();
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive on it. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits until every request the app sent, and those its answers sent, is answered. */
    void settle() throws InterruptedException {
        waitFor("the server's answers", () -> inFlight == 0);
    }

    /** Sends a call of the registered user to the server through the app's own request class. */
    void post(String path, String... keysAndValues) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppConfig.getInstance().getUserID());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        AppConfig.getInstance().addToRequestQueue(new CustomRequest(Request.Method.POST,
                AppConfig.getInstance().getURL(path), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, null));
        settle();
    }

    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The main screen as the splash opens it on a device with one Google account. */
    MainActivity startMain() throws InterruptedException {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(EMAIL, "com.google"));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return main.get();
    }

    /** Taps an area on the area screen the main screen opened, then goes back to the main screen. */
    void chooseArea(int position) throws InterruptedException {
        Intent intent = nextStarted(AreaListFragment.class);
        main.pause();
        AreaListFragment areas = Robolectric.buildActivity(AreaListFragment.class, intent).setup().get();
        settle();
        areas.areaList.performItemClick(null, position, 0);
        main.resume();
        settle();
    }

    Intent nextStarted(Class<?> activity) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Shows the tab of a category and returns that category's food list. */
    ListView showTab(String category) throws InterruptedException {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.sliding_tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i)).getText().toString().equals(category)) {
                strip.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.get().findViewById(R.id.pager);
        for (FoodListFragment fragment : foodLists()) {
            if (fragment.getView() != null && fragment.index == pager.getCurrentItem()) {
                return (ListView) fragment.getView().findViewById(R.id.foodListView);
            }
        }
        throw new AssertionError("no list for " + category);
    }

    /** The food list pages of the main screen, wherever its fragment managers keep them. */
    List<FoodListFragment> foodLists() {
        List<FoodListFragment> lists = new ArrayList<>();
        for (FragmentManager manager : Arrays.asList(main.get().getSupportFragmentManager(),
                main.get().mTabFragment.getChildFragmentManager())) {
            for (Fragment fragment : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
                if (fragment instanceof FoodListFragment) {
                    lists.add((FoodListFragment) fragment);
                }
            }
        }
        return lists;
    }

    /** The row of the list that shows the food, scrolled onto the screen. */
    static View foodRow(ListView list, String foodName) {
        for (int position = 0; position < list.getCount(); position++) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.foodName)).getText().toString().equals(foodName)) {
                    return row;
                }
            }
        }
        throw new AssertionError(foodName + " is not shown");
    }
}
