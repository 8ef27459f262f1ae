/*
 * Lists the paths returned by FileManager.GetDownloadedStatuses in a three-column grid that mixes
 * pictures and videos. onViewCreated sets up the grid once. Each onResume clears and refetches the
 * list, builds a new adapter and shows either the grid or txt_view with a toast. Each item opens
 * SavedDetailsActivity with its row position from the thumbnail; for names ending in ".mp4", it
 * can also be opened from a preview button.
 */
package com.fs.statusdownloader.statussaver.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fs.statusdownloader.statussaver.R;
import com.fs.statusdownloader.statussaver.Utils.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedFragment extends Fragment {

    private View view;
    private FileManager fileManager;

    TextView noDataText;
    ImageView noDataIcon;
    Button howToBtn;
    TextView txt_view;

    RecyclerView recyclerView;

    RecyclerView.Adapter recyclerAdapter;

    /**
     * Holds the paths shown in the grid. It is reassigned on each fetch and shared by reference
     * with the adapter.
     */
    List<String> downloadedList =new ArrayList<>();

    GridLayoutManager gridLayoutManager;
    private FrameLayout adContainerView;


    private Handler handler=new Handler();

    public SavedFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return this.view =inflater.inflate(R.layout.fragment_saved, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // container for banner ads
        this.adContainerView = view.findViewById(R.id.ad_view_container_saved_screen);

        this.fileManager=new FileManager();

        this.recyclerView= this.view.findViewById(R.id.statusRecyclerView);
        // txt_view is the empty-state message shown when there are no saved statuses.
        txt_view= this.view.findViewById(R.id.txt_view);

        recyclerView=view.findViewById(R.id.statusRecyclerView);
        recyclerView.setHasFixedSize(true);
        // Up to 30 off-screen item views stay cached, so scrolling back to them needs no rebind.
        recyclerView.setItemViewCacheSize(30);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        this.gridLayoutManager=new GridLayoutManager(getContext(),3);
        this.recyclerView.setLayoutManager(gridLayoutManager);
    }

    public void onResume(){
        super.onResume();

        // Empties the list still held by the current adapter before a new list replaces it.
        this.downloadedList.clear();
        this.fetchImages();
    }

    private void fetchImages(){

        this.downloadedList=this.fileManager.GetDownloadedStatuses(getContext());

        // The cast needs GetDownloadedStatuses to return an ArrayList; any other List type throws
        // ClassCastException here.
        this.recyclerAdapter=new myAdapter((ArrayList<String>) this.downloadedList,getContext());

        this.recyclerView.setAdapter(this.recyclerAdapter);
        this.recyclerAdapter.notifyDataSetChanged();

        // Because this runs on every resume, an empty list shows the toast each time the fragment
        // resumes, not just the first time.
        if (!downloadedList.isEmpty()){
            this.recyclerView.setVisibility(View.VISIBLE);
            txt_view.setVisibility(View.GONE);
        }else {
            this.recyclerView.setVisibility(View.GONE);
            Toast.makeText(getContext(), "Please Save Status First" , Toast.LENGTH_SHORT).show();
            txt_view.setVisibility(View.VISIBLE);
        }

    }



    public class myAdapter extends RecyclerView.Adapter<myAdapter.MyHolder> {

        /**
         * This initial empty list is replaced by the constructor argument. Binding takes its
         * context from the enclosing fragment's getContext().
         */
        List<String> muList= new ArrayList<>();

        /**
         * These fields hold the holder and position of the most recent bind. Each bind overwrites
         * them, so they track no particular row.
         */
        private MyHolder holder;
        private int i;
        private int position;

        public myAdapter(ArrayList<String> muList, Context c) {

            this.muList=muList;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_template,parent,false));
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {

            this.holder =holder;
            this.i = position;

            File file= new File(muList.get(position));
            // Glide loads from the file for both pictures and videos; for a video it decodes a
            // still frame as the thumbnail.
            Glide.with(getContext()).load(file).into(holder.imgV);

            // The preview button shows only for names ending in ".mp4"; a recycled holder that
            // showed a video hides it again for a picture.
            if (file.getName().endsWith(".mp4")){
                holder.vidPreBtn.setVisibility(View.VISIBLE);
                holder.vidPreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), com.fs.statusdownloader.statussaver.activities.SavedDetailsActivity.class);
                        // The position is read from the holder at tap time, not taken from the
                        // bound position, so it stays correct if rows have moved since binding.
                        intent.putExtra("pos",holder.getAdapterPosition()+"");
                        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        startActivity(intent);
                    }
                });
            } else {
                holder.vidPreBtn.setVisibility(View.GONE);
            }

            // A new listener replaces the previous one on every bind. For pictures the preview
            // button keeps its old listener, but the button is hidden then, so it cannot be
            // tapped.
            holder.imgV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), com.fs.statusdownloader.statussaver.activities.SavedDetailsActivity.class);
                    // Sends the same extra as the preview button; for example, the third row sends
                    // "2".
                    intent.putExtra("pos",holder.getAdapterPosition()+"");
                    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                }
            });


        }
        @Override
        public int getItemCount() {
            return muList.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder{

            ImageView imgV;

            ImageView vidPreBtn;

            ImageButton imgB;


            public MyHolder(View view) {
                super(view);

                // All three views are looked up once per holder and reused across binds.
                this.imgV=view.findViewById(R.id.saved_imageView);
                this.vidPreBtn=view.findViewById(R.id.vidPreBtn);
                this.imgB=view.findViewById(R.id.saved_imgBdon);
            }

        }
    }

}
