/*
 * Checks the splash screen: its styled title, the subtitle and settings that arrive from the
 * server, and the hand-off to MainActivity after 2500 ms. A second test shows that when the server
 * cannot be reached, the subtitle falls back to the splash_message saved by an earlier run.
 */
package com.norvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Typeface;
import android.widget.TextView;

import com.norvobex.App.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends TestSupport {

    @Test
    public void splashStoresSettingsThenOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView title = splash.findViewById(R.id.splashTitle);
        assertEquals("Tasty Ethnic Meals and Combos", title.getText().toString());
        // A typeface other than the default means a custom font was applied to the title.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        assertFalse(splash.getActionBar().isShowing());
        settle();
        assertEquals("Fresh home-style meals, cooked today and delivered to your desk",
                ((TextView) splash.findViewById(R.id.subTitle)).getText().toString());
        assertEquals("5550100123", AppConfig.getInstance().getDefaults("norvobex_phone"));
        Cursor settings = AppConfig.getDb().getSettings();
        assertEquals(8, settings.getCount());
        settings.close();

        // Nothing has started at 2400 ms. The next 100 ms reach the 2500 ms delay, so MainActivity
        // starts and the splash finishes.
        advance(2400);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        advance(100);
        nextStarted(MainActivity.class);
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void splashShowsTheMessageCachedFromAnEarlierRun() {
        AppConfig.getInstance().putDefaults("splash_message", "Cached hello");
        server.stop();
        // Only create runs here, so the cached text must already be set by then, without any
        // server answer.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals("Cached hello", ((TextView) splash.findViewById(R.id.subTitle)).getText().toString());
    }
}
