/*
 * Holds the preferences file named "instagram" in a static field. Every write is saved
 * asynchronously through apply, so it returns before the value reaches disk.
 */
package com.fs.statusdownloader.statussaver.network.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static writes to the app's sign-in preferences; MainActivity calls init once at start.
 */
public class SharedPref {

    private static SharedPreferences sharedPreferences;

    /**
     * Uses the application context so the static field keeps no activity alive; a write before
     * init finds the field null.
     */
    public static void init(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("instagram", Context.MODE_PRIVATE);
    }

    public static void write(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static void write(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
