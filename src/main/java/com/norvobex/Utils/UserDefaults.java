package com.norvobex.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value strings kept in the app's shared preferences, so they last across launches. get
 * returns null for a key that was never put.
 */
public class UserDefaults {
    private static final String PREFS_NAME = "norvobex_defaults";

    private SharedPreferences prefs;

    public UserDefaults(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
