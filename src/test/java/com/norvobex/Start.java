/*
 * Runs the whole app once under Robolectric and prints what each screen shows: the splash, the
 * area list, the chosen area, and every menu tab with its foods and prices. Before launch it
 * points AppConfig.BASE_URL at a StubServer and adds a device account. It then passes each started
 * intent on by hand, because every next activity has to be built by the test itself. run moves the
 * main looper's clock while real time also passes, so network answers are delivered as they
 * arrive.
 */
package com.norvobex;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvobex.App.AppConfig;
import com.norvobex.server.StubServer;
import com.norvobex.view.SlidingTabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the app under Robolectric (its host) against the server stand-in and prints
 * what each screen shows. Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        // Set before any activity starts, so every request the app makes goes to this server.
        AppConfig.BASE_URL = server.getBaseUrl();
        // Adds a "com.google" account to AccountManager before any screen starts.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("guest@example.com", "com.google"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== Splash: " + text(splash, R.id.splashTitle) + " / " + text(splash, R.id.subTitle));
        run(2500);
        System.out.println("== Splash after settings: " + text(splash, R.id.subTitle));
        Intent mainIntent = shadowOf(splash).getNextStartedActivity();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        Intent areaIntent = null;
        // Polls up to 100 times at 50 ms each, 5 s at most, for MainActivity to start the area
        // picker; areaIntent stays null if it never does.
        for (int i = 0; i < 100 && areaIntent == null; i++) {
            run(50);
            areaIntent = shadowOf(main.get()).getNextStartedActivity();
        }
        // Main is paused while the area list is in front and resumed after an area is picked, and
        // that resume lets it load the menu for the chosen area.
        main.pause();
        AreaListFragment areas = Robolectric.buildActivity(AreaListFragment.class, areaIntent).setup().get();
        run(1000);
        ListView areaList = areas.findViewById(R.id.areaList);
        System.out.println("== " + areas.getActionBar().getCustomView().<TextView>findViewById(R.id.title_text).getText());
        for (int i = 0; i < areaList.getCount(); i++) {
            // getView with a null convertView builds each row fresh, so rows beyond those on
            // screen are printed too.
            System.out.println("   " + areaList.getAdapter().getView(i, null, areaList).<TextView>findViewById(R.id.titleLbl).getText());
        }
        // Position 0 picks the first area.
        areaList.performItemClick(null, 0, 0);
        System.out.println("== Chose " + AppConfig.getInstance().getUserArea());
        main.resume();
        run(1500);

        MainActivity activity = main.get();
        System.out.println("== " + activity.topBarTitle.getText());
        SlidingTabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        ViewPager pager = activity.findViewById(R.id.pager);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int t = 0; t < strip.getChildCount(); t++) {
            // Clicking a tab switches the pager. After 300 ms, the FoodListFragment whose index
            // equals the current item is the only one whose foods are printed.
            strip.getChildAt(t).performClick();
            run(300);
            System.out.println("-- Tab: " + ((TextView) strip.getChildAt(t)).getText());
            for (android.support.v4.app.Fragment fragment : activity.mTabFragment.getChildFragmentManager().getFragments()) {
                if (fragment instanceof FoodListFragment && fragment.getView() != null
                        && ((FoodListFragment) fragment).index == pager.getCurrentItem()) {
                    ListView foods = fragment.getView().findViewById(R.id.foodListView);
                    for (int i = 0; i < foods.getCount(); i++) {
                        android.view.View row = foods.getAdapter().getView(i, null, foods);
                        System.out.println("   " + row.<TextView>findViewById(R.id.foodName).getText()
                                + "  " + row.<TextView>findViewById(R.id.unitPrice).getText());
                    }
                }
            }
        }
        server.stop();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the app's clock run for ms, delivering the server's answers as they arrive. */
    static void run(long ms) throws InterruptedException {
        // Works in 50 ms slices, each moving the looper clock by 50 ms and sleeping 10 ms of real
        // time. run(2500) is therefore 50 slices and about 500 ms of real time, and a length that
        // is not a multiple of 50 rounds up to a whole slice.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
