package com.fs.statusdownloader.statussaver.pojo;

/**
 * The user of the last sign-in.
 */
public class LoggedUser {
    public static String user_id;
    public static String username;
    public static String profile_pic_url;
}
