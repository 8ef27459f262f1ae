/*
 * Holds two shared static values: a fixed web address string and the folder under the public
 * Pictures directory named "Story Saver Instagram".
 */
package com.fs.statusdownloader.statussaver.activities;

import android.os.Environment;

import java.io.File;

public class Constants {
    public static String MAIN_URL = "http://m.facebook.com/v2.8/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&e2e=%7B%22init%22%3A1531449214135%7D&sdk=android-4.18.0&scope=public_profile%2Cemail&state=%7B%220_auth_logger_id%22%3A%224dcfddb3-f9e6-4022-982a-6f5b9c2a8430%22%2C%223_method%22%3A%22web_view%22%7D&default_audience=friends&redirect_uri=fbconnect%3A%2F%2Fsuccess&auth_type=rerequest&display=touch&response_type=token%2Csigned_request&return_scopes=true";
    /**
     * Built once, when the class is first loaded, from the public Pictures path.
     */
    public static File storageDir = new File(
            Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
            ) + "/Story Saver Instagram");
}
