/*
 * Lists stories fetched from the network in a vertical RecyclerView with pull-to-refresh. Each
 * view creation and each pull runs loadData, which builds a request and sends it only when
 * InternetConnectionCheck reports a connection, while switching the refresh spinner, empty view
 * and error view. A good reply is parsed from its "tray" array into Story objects in the stories
 * list handed to the adapter. The host context must implement OnFragmentInteractionListener, or
 * attaching throws.
 */
package com.fs.statusdownloader.statussaver.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.fs.statusdownloader.statussaver.R;
import com.fs.statusdownloader.statussaver.adapter.StoryAdapter;
import com.fs.statusdownloader.statussaver.network.InstagramRequest;
import com.fs.statusdownloader.statussaver.network.InstantApi;
import com.fs.statusdownloader.statussaver.network.RestClient;
import com.fs.statusdownloader.statussaver.network.utils.InstagramErrorListener;
import com.fs.statusdownloader.statussaver.network.utils.InternetConnectionCheck;
import com.fs.statusdownloader.statussaver.pojo.Story;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoriesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    SwipeRefreshLayout swipeRefreshLayout;

    SharePref sharePref;

    ArrayList<Story> stories = new ArrayList<>();
    protected View rootView, errorView, emptyView;
    protected RecyclerView picsList;
    StoryAdapter adapter;
    Context context;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public StoriesFragment() {
    }

    /**
     * Puts both strings in the arguments bundle, which onCreate reads back into mParam1 and
     * mParam2; a fragment made with the empty constructor has no arguments and keeps both null.
     */
    public static StoriesFragment newInstance(String param1, String param2) {
        StoriesFragment fragment = new StoriesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stories, container, false);
        // context is set here, before initView and loadData, which both use it for the adapter,
        // the request and the connection check.
        context = getContext();
        sharePref = new SharePref(context);
        initView(view);
        // Runs on every view creation, so coming back to this fragment fetches again.
        loadData();
        return view;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement the listener makes attaching throw at once, so the
        // host activity must implement it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void initView(View view) {
        picsList = view.findViewById(R.id.stories_rv);
        // The adapter gets this same list, so onResponse fills it in place and only needs
        // notifyDataSetChanged to redraw.
        adapter = new StoryAdapter(context, stories);
        picsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        picsList.setAdapter(adapter);
        swipeRefreshLayout = view.findViewById(R.id.refresh_stories);
        emptyView = view.findViewById(R.id.emptyView);
        errorView = view.findViewById(R.id.errorView);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    public void loadData() {
        InstagramRequest stringRequest = new InstagramRequest(context, InstantApi.STORIES, new Response.Listener<String>() {
            public void onResponse(String response) {
                // The old items are cleared before parsing. A reply that fails to parse shows the
                // error view over the entries read before the failure.
                stories.clear();
                System.out.println("response-->" + response);
                // The views are reset and the spinner stopped before parsing, so each outcome
                // below only has to turn on its own view.
                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    // Any status other than ok leaves the list empty, so the empty view appears
                    // rather than the error view; a missing status or tray key throws and shows
                    // the error view.
                    if (jSONObject.getString("status").equals("ok")) {
                        JSONArray jSONArray = jSONObject.getJSONArray("tray");
                        Log.e("=====", "jSONArray length: " + jSONArray.length());
                        int i = 0;
                        // Walks the tray from index 0 to length minus 1; a tray of 3 entries adds
                        // 3 Story objects, each parsed by Gson from that entry's JSON text.
                        while (true) {
                            if (i >= jSONArray.length()) {
                                break;
                            }
                            Log.e("=====", "onResponse: " + jSONArray.getJSONObject(i).toString());
                            stories.add(new Gson().fromJson(jSONArray.getJSONObject(i).toString(), Story.class));
                            i++;
                        }
                    }

                    // Reached only after a full parse; an ok reply with an empty tray gives size 0
                    // and shows the empty view.
                    if (stories.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }, new InstagramErrorListener(context, new InstagramErrorListener.CustomHandler() {
            @Override
            public void onHandle() {
                // A failed request shows the error view and stops the spinner started before
                // sending; the list keeps its earlier items.
                errorView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }));

        // Offline, nothing is sent and the list keeps its old items under the error view.
        if (InternetConnectionCheck.isInternetAvailable(context)) {
            errorView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            RestClient.getInstance(context).addToRequestQueue(stringRequest);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
