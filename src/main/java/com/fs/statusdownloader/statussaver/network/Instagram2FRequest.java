/*
 * Posts to the two-factor sign-in address, using the form map of the parent request with three
 * fields added: the username, the typed code and the identifier passed in. context is not used.
 */
package com.fs.statusdownloader.statussaver.network;

import android.content.Context;

import com.android.volley.Response;

/**
 * Sends the second-factor code for the sign-in that the identifier names.
 */
public class Instagram2FRequest extends InstagramLoginRequest {

    public Instagram2FRequest(Context context, String username, String code, String identifier, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(InstantApi.TWO_FACTOR_LOGIN, listener, errorListener);
        params.put("username", username);
        params.put("verification_code", code);
        params.put("two_factor_identifier", identifier);
    }
}
