/*
 * Keeps one boolean flag in the private app_preferences file. Reading it gives false until
 * setFirstTimeActivityShown stores true, and nothing here resets it.
 */
package com.miteza.webapp.Intro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers in SharedPreferences whether the intro has been shown.
 */
public class AppPreferences {
    private static final String PREFS_NAME = "app_preferences";
    private static final String KEY_FIRST_TIME_ACTIVITY_SHOWN = "first_time_activity_shown";

    public static boolean isFirstTimeActivityShown(Context context) {
        return getPreferences(context).getBoolean(KEY_FIRST_TIME_ACTIVITY_SHOWN, false);
    }

    public static void setFirstTimeActivityShown(Context context) {
        // apply writes to disk in the background, but the next read in this process already sees
        // true.
        getPreferences(context).edit().putBoolean(KEY_FIRST_TIME_ACTIVITY_SHOWN, true).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
