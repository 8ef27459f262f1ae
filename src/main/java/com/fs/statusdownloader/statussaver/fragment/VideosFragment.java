/*
 * Shows the video paths returned by FileManager.GetStatusVideos as a three-column grid that is
 * refreshed on every resume. onViewCreated finds the views and sets up the empty-state
 * OpenWhatsApp button and the grid. onResume clears the list and calls fetchVideos, which builds a
 * new adapter and chooses between the grid and the empty-state views. Tapping a thumbnail or its
 * preview button opens VideoDetailsActivity with the path as "dataKey" and a shared-element
 * transition from the thumbnail. getImageUri writes a bitmap into MediaStore and returns the
 * resulting Uri.
 */
package com.fs.statusdownloader.statussaver.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fs.statusdownloader.statussaver.R;
import com.fs.statusdownloader.statussaver.Utils.FileManager;
import com.fs.statusdownloader.statussaver.Utils.GlobalLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends Fragment {


    RecyclerView recyclerView;

    private FileManager fileManager;

    RecyclerView.Adapter mReAdapter;

    GridLayoutManager gridLayoutManager;
    TextView noVideoDataText;
    ImageView noVideoDataIcon;
    Button openWhatsAppBtn;

    /**
     * Holds the current video paths. It is replaced on each fetch and shared by reference with the
     * active adapter.
     */
    List<String> videoList = new ArrayList<>();

    /**
     * Set once, the first time setUserVisibleHint reports visibility while the fragment is
     * visible, and never reset afterwards.
     */
    private boolean _hasLoadedOnce = false;
    private View view;

    private Handler handler = new Handler();

    ProgressDialog mProgress;

    private FrameLayout adContainerView;


    public VideosFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return this.view = inflater.inflate(R.layout.fragment_videos, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        adContainerView =  view.findViewById(R.id.ad_view_container_video_screen);

        this.fileManager = new FileManager();

        this.recyclerView = view.findViewById(R.id.VideosRecView);

        this.noVideoDataText = view.findViewById(R.id.no_video_data_text);
        this.noVideoDataIcon = view.findViewById(R.id.no_video_data_icon);
        this.openWhatsAppBtn = view.findViewById(R.id.open_vid_whatsapp_btn);

        // assign event handler
        this.openWhatsAppBtn.setOnClickListener(new View.OnClickListener() {
            // Either branch calls OpenWhatsApp; an empty list only adds a toast before it.
            @Override
            public void onClick(View v) {

                // check whether list is empty or not
                if (!videoList.isEmpty()) {
                    // launch whatsapp
                    new GlobalLauncher().OpenWhatsApp(getContext());
                } else {
                    Toast.makeText(getContext(), "No Video Status At" , Toast.LENGTH_SHORT).show();
                    new GlobalLauncher().OpenWhatsApp(getContext());
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        // Keeps up to 60 off-screen item views without rebinding, twice the picture grid's cache,
        // with AUTO drawing-cache quality.
        recyclerView.setItemViewCacheSize(60);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        this.gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

    }

    /**
     * Always passes true to the superclass, whatever the argument. The flag changes only when the
     * fragment is already visible, the hint is true and the flag is still false. For example, a
     * first call with true while visible sets it, and later calls leave it true.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(true);

        if (this.isVisible()) {
            if(isVisibleToUser && !_hasLoadedOnce){
                this._hasLoadedOnce = true;
            }
        }
    }

    public void onResume() {
        super.onResume();

        // Clearing also empties the list that the current adapter holds, just before fetchVideos
        // assigns a fresh one.
        videoList.clear();
        fetchVideos();
    }

    private void fetchVideos() {
        videoList = fileManager.GetStatusVideos(getContext());
        // The cast requires GetStatusVideos to return an ArrayList; any other List type would
        // throw ClassCastException.
        mReAdapter = new myAdapter((ArrayList<String>) videoList, getContext());
        recyclerView.setAdapter(mReAdapter);

        this.mReAdapter.notifyDataSetChanged();

        // video videoList isn't empty
        if (!videoList.isEmpty()) {

            // With one or more paths the grid is shown and all three empty-state views are hidden;
            // with zero paths the branch below does the reverse.
            recyclerView.setVisibility(View.VISIBLE);
            noVideoDataText.setVisibility(View.GONE);
            noVideoDataIcon.setVisibility(View.GONE);
            openWhatsAppBtn.setVisibility(View.GONE);
        } else {

            recyclerView.setVisibility(View.GONE);
            noVideoDataText.setVisibility(View.VISIBLE);
            noVideoDataIcon.setVisibility(View.VISIBLE);
            openWhatsAppBtn.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 50 into an in-memory buffer. It then stores the
     * bitmap in MediaStore under the title "Title" with no description and parses the returned
     * location string into a Uri. The bitmap and context must not be null.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public class myAdapter extends RecyclerView.Adapter<myAdapter.MyHolder> {

        List<String> muList = new ArrayList<>();

        public myAdapter(ArrayList<String> muList, Context c) {

            this.muList = muList;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_template, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, int position) {

            // Uri.parse on a plain path keeps the text unchanged, so toString later returns the
            // same path as "dataKey".
            final Uri uri = Uri.parse(muList.get(position));

            // The thumbnail is loaded from the same path as a File, and Glide decodes a frame of
            // the video for it.
            Glide.with(getContext()).load(new File(muList.get(position))).into(holder.VidV);


            // Tapping the thumbnail sends only the path; the preview button below also sends the
            // position.
            holder.VidV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), com.fs.statusdownloader.statussaver.activities.VideoDetailsActivity.class);
                    intent.putExtra("dataKey", uri.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // The thumbnail moves into the details screen's player, named "videoTrans1".
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), holder.VidV, "videoTrans1");
                    startActivity(intent, optionsCompat.toBundle());
                }
            });

            holder.vidPreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), com.fs.statusdownloader.statussaver.activities.VideoDetailsActivity.class);
                    intent.putExtra("dataKey", uri.toString());
                    // Only this button adds "pos", as a decimal string read at tap time; for
                    // example, the first row sends "0".
                    intent.putExtra("pos", holder.getAdapterPosition()+"");

                    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // Uses the same shared element and name as the thumbnail tap, so both ways of
                    // opening the details screen animate the same way.
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), holder.VidV, "videoTrans1");
                    startActivity(intent, optionsCompat.toBundle());
                }
            });

        }


        @Override
        public int getItemCount() {

            return muList.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder {

            ImageView VidV;

            ImageButton ImgBtn;

            ImageView vidPreBtn;

            public MyHolder(View view) {
                super(view);

                // Views are looked up once per holder and reused on every bind; the listeners set
                // in onBindViewHolder replace those left from an earlier row.
                VidV = view.findViewById(R.id.videoView);
                vidPreBtn = view.findViewById(R.id.vidPreBtn);
                ImgBtn = view.findViewById(R.id.imgVBtnDown);

            }

        }
    }
}
