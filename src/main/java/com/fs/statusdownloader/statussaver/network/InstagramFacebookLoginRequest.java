package com.fs.statusdownloader.statussaver.network;

import android.content.Context;

import com.android.volley.Response;

/**
 * Signs in with the access token of a Facebook sign-in.
 */
public class InstagramFacebookLoginRequest extends InstagramLoginRequest {

    public InstagramFacebookLoginRequest(Context context, String token, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(InstantApi.FACEBOOK_LOGIN, listener, errorListener);
        params.put("fb_access_token", token);
    }
}
