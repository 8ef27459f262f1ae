/*
 * Keeps one RequestQueue for the whole process, with responses cached on disk in a "volley" folder
 * under the app's cache directory.
 */
package com.fs.statusdownloader.statussaver.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue, made on first use.
 */
public class RestClient {

    private static RestClient instance;
    private RequestQueue requestQueue;

    private RestClient(Context context) {
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        // start launches the queue's dispatcher threads; without this call, added requests would
        // never be sent.
        requestQueue.start();
    }

    /**
     * Synchronized so two threads cannot both see null and build two queues. The application
     * context is used so the queue does not keep an activity alive.
     */
    public static synchronized RestClient getInstance(Context context) {
        if (instance == null) {
            instance = new RestClient(context.getApplicationContext());
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
