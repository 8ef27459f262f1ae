package com.fs.statusdownloader.statussaver.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with a username and a password; the other sign-in requests post their own form to
 * their own address through it.
 */
public class InstagramLoginRequest extends StringRequest {

    protected Map<String, String> params = new HashMap<>();

    public InstagramLoginRequest(Context context, String username, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(InstantApi.LOGIN, listener, errorListener);
        params.put("username", username);
        params.put("password", password);
    }

    protected InstagramLoginRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
