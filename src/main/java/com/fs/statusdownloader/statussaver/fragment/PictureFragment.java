/*
 * Shows the image paths returned by FileManager.GetStatusImages as a three-column thumbnail grid.
 * onViewCreated finds the views and sets up the grid once. Every onResume reloads the list through
 * fetchImages, which builds a new adapter and switches between the grid and an empty-state text,
 * icon and button. Tapping a thumbnail opens PictureDetailsActivity with the row position, and the
 * empty-state button calls GlobalLauncher.OpenWhatsApp.
 */
package com.fs.statusdownloader.statussaver.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.fs.statusdownloader.statussaver.Utils.GlobalLauncher;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureFragment  extends Fragment {

    private FrameLayout adContainerView;

    private FileManager fileManager;

    RecyclerView recyclerView;

    RecyclerView.Adapter mReAdapter;

    /**
     * Holds the current image paths. fetchImages replaces this reference, and the adapter in use
     * holds the same list object.
     */
    List<String> muList=new ArrayList<>();

    GridLayoutManager gridLayoutManager;

    TextView noImageDataText;
    ImageView noImageDataIcon;
    Button openWhatsAppBtn;

    public View view;


    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle){
        // Keeps the inflated root in the public view field as well as returning it.
        return this.view = layoutInflater.inflate(R.layout.fragment_picture, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.fileManager= new FileManager();

        this.recyclerView=view.findViewById(R.id.picturesRecView);

        this.noImageDataText=view.findViewById(R.id.no_image_data_text);
        this.noImageDataIcon=view.findViewById(R.id.no_image_data_icon);
        this.openWhatsAppBtn=view.findViewById(R.id.open_img_whatsapp_btn);

        // assign event handler
        this.openWhatsAppBtn.setOnClickListener(new View.OnClickListener() {
            // Both branches call OpenWhatsApp; an empty list only adds a short toast before it.
            @Override
            public void onClick(View v) {

                // check whether list is empty or not
                if (!muList.isEmpty()) {
                    // launch whatsapp
                    new GlobalLauncher().OpenWhatsApp(getContext());
                } else {
                    Toast.makeText(getContext(), "No Picture Status At" , Toast.LENGTH_SHORT).show();
                    new GlobalLauncher().OpenWhatsApp(getContext());
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        // Keeps up to 30 off-screen item views ready, so scrolling back to them does not rebind
        // them.
        recyclerView.setItemViewCacheSize(30);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Three thumbnails per row; for example, 10 pictures fill three full rows and a fourth row
        // with one item.
        this.gridLayoutManager=new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
    }



    public void onResume(){
        super.onResume();
        // Clearing first also empties the list that the current adapter still holds, before
        // fetchImages assigns a new one.
        this.muList.clear();
        this.fetchImages();
    }

    private void fetchImages(){

        // The paths come back as strings that are later opened with new File, so each one must be
        // a file-system path.
        this.muList=this.fileManager.GetStatusImages(getContext());

        Log.e("====","fetchImages: "+this.muList.size());
        // A new adapter is built on every resume instead of updating the old one, so the grid
        // always matches the latest list.
        this.mReAdapter=new myAdapter(this.muList,this.getContext());


        recyclerView.setAdapter(this.mReAdapter);
        this.mReAdapter.notifyDataSetChanged();

        // With zero paths the grid is hidden and the text, icon and OpenWhatsApp button appear;
        // with one or more paths it is the reverse.
        if (!this.muList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            noImageDataText.setVisibility(View.GONE);
            noImageDataIcon.setVisibility(View.GONE);
            openWhatsAppBtn.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noImageDataText.setVisibility(View.VISIBLE);
            noImageDataIcon.setVisibility(View.VISIBLE);
            openWhatsAppBtn.setVisibility(View.VISIBLE);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public class myAdapter extends RecyclerView.Adapter<myAdapter.MyHolder>{

        List<String> muList;
        Context context;
        public myAdapter(List<String> muList, Context c) {

            this.muList = muList;
            this.context=c;

        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pictures_template,parent,false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {

             Log.e( "=====","onBindViewHolder: "+muList.get(position));

            // Loads each thumbnail straight from its file path and shows the launcher icon until
            // the image is ready.
            Glide.with(this.context).load(new File(muList.get(position))).placeholder(R.mipmap.ic_launcher).into(holder.imgV);

        }

        @Override
        public int getItemCount() {

            Log.e("=====","getItemCount: "+muList.size());
            return muList.size();
        }


        /**
         * Only the image view is made clickable, and the holder itself serves as its click
         * listener.
         */
        class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            ImageView imgV;
            ImageButton imgB;

            FloatingActionButton fab1;
            public MyHolder(View view) {
                super(view);

                imgV=view.findViewById(R.id.imageView);
                imgV.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), com.fs.statusdownloader.statussaver.activities.PictureDetailsActivity.class);
                // The position is sent as a decimal string, for example row 4 becomes "4". It is
                // read when the image is tapped, so it reflects the holder's current place.
                intent.putExtra("pos",getAdapterPosition()+"");
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        }



    }
}
