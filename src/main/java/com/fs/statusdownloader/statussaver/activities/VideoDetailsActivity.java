package com.fs.statusdownloader.statussaver.activities;

import android.view.View;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import java.io.File;

/**
 * Plays the status video whose path comes in the "dataKey" extra; saving, sharing and setting it
 * as status work as on PictureDetailsActivity.
 */
public class VideoDetailsActivity extends PictureDetailsActivity {

    @Override
    protected void showStatus() {
        type = "video";
        file = new File(getIntent().getStringExtra("dataKey"));
        vImage.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback while the screen is hidden. onResume sets the player up again.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        vVideo.setUp(file.getAbsolutePath(), JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
        vVideo.startVideo();
    }
}
