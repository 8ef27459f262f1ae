package com.fs.statusdownloader.statussaver.network.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Tells the user that a call failed, then lets the caller update its screen.
 */
public class InstagramErrorListener implements Response.ErrorListener {

    private Context context;
    private CustomHandler handler;

    public InstagramErrorListener(Context context, CustomHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SnackBarrghh.showAnErrorOccurredMessage(context);
        handler.onHandle();
    }

    public interface CustomHandler {
        void onHandle();
    }
}
