/*
 * Binds each Story in the list to one row. The name and picture come from story.user, and Glide
 * shows the launcher icon until the picture has loaded. The download button captures that row's
 * story and starts one Downloader per item, so a story with three items starts three downloads.
 * The list is held by reference, and getItemCount reads its current size.
 */
package com.fs.statusdownloader.statussaver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fs.statusdownloader.statussaver.R;
import com.fs.statusdownloader.statussaver.activities.Constants;
import com.fs.statusdownloader.statussaver.activities.Downloader;
import com.fs.statusdownloader.statussaver.pojo.Story;

import java.util.ArrayList;

/**
 * One row per story of the tray: the user's picture and name, and a button that downloads each
 * media file of that story into Constants.storageDir.
 */
public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.MyHolder> {

    Context context;
    ArrayList<Story> stories;

    public StoryAdapter(Context context, ArrayList<Story> stories) {
        this.context = context;
        this.stories = stories;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.story_template, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final Story story = stories.get(position);
        holder.userName.setText(story.user.username);
        Glide.with(context).load(story.user.profile_pic_url).placeholder(R.mipmap.ic_launcher).into(holder.userPic);
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates the folder and any missing parents before the downloads start; if the
                // folder already exists, nothing happens.
                Constants.storageDir.mkdirs();
                for (Story.Item item : story.items) {
                    // The file name is the item id plus an extension chosen by media_type: 2 gives
                    // .mp4 and any other value gives .jpg. For example, id "55" with type 1
                    // becomes 55.jpg.
                    new Downloader(context).download(item.url, Constants.storageDir.getPath(), item.id + (item.media_type == 2 ? ".mp4" : ".jpg"));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    /**
     * Looks up the three row views once per created row, so binding only has to set their content.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        ImageView userPic;
        TextView userName;
        Button download;

        public MyHolder(View view) {
            super(view);
            userPic = view.findViewById(R.id.story_user_pic);
            userName = view.findViewById(R.id.story_user_name);
            download = view.findViewById(R.id.story_download);
        }
    }
}
