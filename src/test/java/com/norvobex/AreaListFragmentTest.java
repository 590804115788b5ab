/*
 * Robolectric tests for the area picker screen, an activity built with buildActivity. The first
 * test reaches the picker through the main screen. It checks that back is refused with a Toast
 * until an area is picked. It checks that picking stores the area name, id and the showPopup
 * default. It then checks that a fresh picker lists the areas at once and lets back through. The
 * second test points the app at a socket that never answers and counts queued requests. It checks
 * that none are queued after the screen has finished.
 */
package com.norvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.norvobex.App.AppConfig;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AreaListFragmentTest extends TestSupport {

    @Test
    public void backIsRefusedUntilAnAreaIsChosen() throws Exception {
        startMain();
        AreaListFragment areas = Robolectric.buildActivity(AreaListFragment.class, nextStarted(AreaListFragment.class)).setup().get();
        settle();
        // The expected list has two areas, with the second row titled as below.
        assertEquals(2, areas.areaList.getCount());
        assertEquals("Hill Park", ((TextView) areas.areaList.getChildAt(1).findViewById(R.id.titleLbl)).getText().toString());

        areas.onBackPressed();
        assertEquals("Select an area", ShadowToast.getTextOfLatestToast());
        // A refused back leaves the screen open.
        assertFalse(areas.isFinishing());

        areas.areaList.performItemClick(areas.areaList.getChildAt(1), 1, 0);
        // Picking an area finishes the screen on its own.
        assertTrue(areas.isFinishing());
        assertEquals("Hill Park", AppConfig.getInstance().getUserArea());
        assertEquals("2", AppConfig.getInstance().getAreaId());
        assertEquals("true", AppConfig.getInstance().getDefaults("showPopup"));

        // Built with no intent and no settle, yet it already lists two areas, so they come from
        // what the earlier load stored.
        AreaListFragment cached = Robolectric.buildActivity(AreaListFragment.class).setup().get();
        assertEquals(2, cached.areaList.getAdapter().getCount());
        cached.onBackPressed();
        assertTrue(cached.isFinishing());
    }

    @Test
    public void areasAreNotAskedForAgainAfterTheScreenIsClosed() throws Exception {
        // Port 0 picks any free port; the socket accepts connections but never replies, so each
        // request waits until it times out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            AppConfig.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort();
            final int[] asked = {0};
            AppConfig.getInstance().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
                @Override
                public void onRequestEvent(Request<?> request, int event) {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        // A 200 ms timeout with no retries makes every request fail quickly.
                        request.setRetryPolicy(new DefaultRetryPolicy(200, 0, 1));
                        asked[0]++;
                    }
                }
            });
            Robolectric.buildActivity(AreaListFragment.class).setup().get().finish();
            // Counts what was queued up to finish; after settle runs the pending work, an equal
            // count shows nothing new was requested.
            int askedWhileOpen = asked[0];
            settle();
            assertEquals(askedWhileOpen, asked[0]);
        }
    }
}
