/*
 * Drives push messaging end to end under Robolectric. Launching the main screen queues a start of
 * GCMIntentService, which runStartedService takes from the shadow application and runs by hand.
 * The token it obtains must reach the server's /registerGCM call and be kept in AppConfig, and a
 * pause and resume must send the same token again. A RECEIVE broadcast carrying title and message
 * extras must then produce exactly one notification whose tap opens MainActivity.
 */
package com.norvobex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norvobex.App.AppConfig;
import com.norvobex.GCM.GCMIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GcmTest extends TestSupport {

    /** Android starts the service that GCMRecevier asked for; under Robolectric the test does. */
    static void runStartedService() {
        // getNextStartedService consumes the queued intent, so each call handles one start; the
        // class-name check catches a start meant for another service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs onHandleIntent directly on the test thread rather than on a worker
        // thread.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void registrationReachesServerAndMessagesBecomeNotifications() throws Exception {
        startMain();
        runStartedService();
        settle();
        // Call 0 comes from the first launch; the resume below must add call 1 carrying this same
        // token.
        String token = server.calls("/registerGCM").get(0).get("gcm_token");
        assertEquals("1", server.calls("/registerGCM").get(0).get("user_id"));
        assertEquals(token, AppConfig.getInstance().getDefaults("gcm_token"));

        main.pause().resume();
        settle();
        assertEquals(token, server.calls("/registerGCM").get(1).get("gcm_token"));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.norvobex")
                .putExtra("title", "Lunch is here").putExtra("message", "Your meal is at the front desk");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Idling the main looper delivers the broadcast to its receiver, which in turn queues the
        // service start that runStartedService reads next.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Lunch is here", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your meal is at the front desk", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
