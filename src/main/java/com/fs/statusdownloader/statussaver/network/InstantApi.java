package com.fs.statusdownloader.statussaver.network;

/**
 * Addresses of the Instagram calls the app makes. The base address is read once from the
 * "instagram.api" system property, so a run can point the app at another server.
 */
public class InstantApi {
    public static String BASE = System.getProperty("instagram.api", "https://i.instagram.com/api/v1/");
    public static String LOGIN = BASE + "accounts/login/";
    public static String TWO_FACTOR_LOGIN = BASE + "accounts/two_factor_login/";
    public static String FACEBOOK_LOGIN = BASE + "fb/facebook_signup/";
    public static String STORIES = BASE + "feed/reels_tray/";
}
