/*
 * Broadcast receiver from the GCM library that sends incoming GCM intents to GCMIntentService by
 * naming it.
 */
package com.norvobex.GCM;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMRecevier extends GCMBroadcastReceiver {

    /**
     * @see com.google.android.gcm.GCMBroadcastReceiver#getGCMIntentServiceClassName(android.content.Context)
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // The class name is a plain string, so the compiler does not check that it matches
        // GCMIntentService's package and name.
        return "com.norvobex.GCM.GCMIntentService";
    }

}
