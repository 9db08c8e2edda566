package com.braredex.notifisystem.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the app's default SharedPreferences. init must run first; until then commitString writes
 * nothing.
 */
public class PreferenceUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void commitString(String key, String value) {
        if (preferences != null)
            preferences.edit().putString(key, value).commit();
    }
}
