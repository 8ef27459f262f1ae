/*
 * Shows messages as long toasts. The generic error text here is the exact string the sign-in tests
 * expect after a failed call.
 */
package com.fs.statusdownloader.statussaver.network.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user about the Instagram calls.
 */
public class SnackBarrghh {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showAnErrorOccurredMessage(Context context) {
        showMessage(context, "An error occurred, please try again");
    }
}
