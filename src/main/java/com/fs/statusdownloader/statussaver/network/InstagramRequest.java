/*
 * Reads the stored user id once, when the request is built, and sends it as the X-User-Id header
 * whenever headers are asked for. A sign-in or sign-out after that point does not change a request
 * that already exists.
 */
package com.fs.statusdownloader.statussaver.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.fs.statusdownloader.statussaver.activities.SharePref;

import java.util.HashMap;
import java.util.Map;

/**
 * A GET that names the signed-in user, so that the service answers for that user.
 */
public class InstagramRequest extends StringRequest {

    private String userId;

    public InstagramRequest(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        userId = new SharePref(context).getUserId();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // A new map is built on each call, so callers cannot change the header set this request
        // keeps.
        headers.put("X-User-Id", userId);
        return headers;
    }
}
