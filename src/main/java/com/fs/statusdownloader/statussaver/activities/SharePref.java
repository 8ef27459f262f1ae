/*
 * Keeps four user strings (id, profile, user name and full name) in this app's private preferences
 * file named "private". Each setter writes one key with apply, which returns at once and saves in
 * the background. Each getter returns null when its key was never set.
 */
package com.fs.statusdownloader.statussaver.activities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePref {
    Context context;
    SharedPreferences sharedPreferences;
    /**
     * These constants are the stored key names, so renaming one leaves values saved under the old
     * name unreadable.
     */
    private final String FULL_NAME = "FULL_NAME";
    private final String PRIVATE = "private";
    private final String PROFILE = "PROFILE";
    private final String USER_ID = "USER_ID";
    private final String USER_NAME = "USER_NAME";

    public SharePref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PRIVATE, Context.MODE_PRIVATE);
    }

    public void setUserId(String str) {
        sharedPreferences.edit().putString(USER_ID, str).apply();
    }

    public String getUserId() {
        return sharedPreferences.getString(USER_ID, null);
    }

    public void setProfile(String str) {
        sharedPreferences.edit().putString(PROFILE, str).apply();
    }

    public String getProfile() {
        return sharedPreferences.getString(PROFILE, null);
    }

    public void setUserName(String str) {
        sharedPreferences.edit().putString(USER_NAME, str).apply();
    }

    public String getUserName() {
        return sharedPreferences.getString(USER_NAME, null);
    }

    public void setFullName(String str) {
        sharedPreferences.edit().putString(FULL_NAME, str).apply();
    }

    public String getFullName() {
        return sharedPreferences.getString(FULL_NAME, null);
    }
}
