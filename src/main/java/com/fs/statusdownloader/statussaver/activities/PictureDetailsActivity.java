/*
 * Builds the detail screen around a single File field: showStatus picks the file and the view that
 * shows it, and the three buttons then act on that field. Save asks FileManager whether a status
 * with the same file name is already saved, and downloads only if it is not. Share sends a content
 * uri with read permission. Set hands the absolute path and type to GlobalLauncher.
 * VideoDetailsActivity overrides showStatus and sets type to "video", which also changes the share
 * MIME type.
 */
package com.fs.statusdownloader.statussaver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.fs.statusdownloader.statussaver.R;
import com.fs.statusdownloader.statussaver.Utils.FileManager;
import com.fs.statusdownloader.statussaver.Utils.GlobalLauncher;

import java.io.File;

/**
 * Shows one status picture, picked by the "pos" extra from the same newest-first list that
 * PictureFragment shows, and lets the user save, share or set it as WhatsApp status.
 * VideoDetailsActivity does the same for a video.
 */
public class PictureDetailsActivity extends AppCompatActivity {
    int pos = 0;
    File file;
    String type = "image";
    ImageView vImage;
    JZVideoPlayerStandard vVideo;
    private FileManager fileManager;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_status_details);
        this.fileManager = new FileManager();
        final GlobalLauncher globalLauncher = new GlobalLauncher();
        vImage = findViewById(R.id.ImageStatus);
        vVideo = findViewById(R.id.VideoStatus);
        // Must come after both views are found and before any click, because it sets file, which
        // all three handlers read.
        showStatus();

        findViewById(R.id.save_status_item).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (fileManager.checkDownloadedStatus(PictureDetailsActivity.this, file.getName())) {
                    Toast.makeText(PictureDetailsActivity.this, "Status already saved", Toast.LENGTH_SHORT).show();
                } else {
                    fileManager.DownloadStatus(PictureDetailsActivity.this, file);
                }
            }
        });
        findViewById(R.id.share_status_item).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // type is "image" unless a subclass changed it in showStatus; "video" gives
                // video/mp4.
                shareIntent.setType(type.equals("video") ? "video/mp4" : "image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, GlobalLauncher.contentUri(PictureDetailsActivity.this, file));
                startActivity(Intent.createChooser(shareIntent, "Share " + type + " Using"));
            }
        });
        findViewById(R.id.set_status_item).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                globalLauncher.setStatus(getApplicationContext(), file.getAbsolutePath(), type);
            }
        });
    }

    protected void showStatus() {
        try {
            // A missing or non-numeric extra leaves pos at 0, the first path. For example, "3"
            // selects the fourth path.
            pos = Integer.parseInt(getIntent().getStringExtra("pos"));
        } catch (Exception e) {
            Log.d("Error", "not parceable Int");
        }
        // The list is fetched again here, so pos must still fall inside it; an index past the end
        // throws.
        file = new File(fileManager.GetStatusImages(this).get(pos));
        vVideo.setVisibility(View.GONE);
        Glide.with(this).load(file).into(vImage);
    }
}
