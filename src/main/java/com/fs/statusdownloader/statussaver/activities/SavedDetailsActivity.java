package com.fs.statusdownloader.statussaver.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.fs.statusdownloader.statussaver.R;
import com.fs.statusdownloader.statussaver.Utils.FileManager;
import com.fs.statusdownloader.statussaver.Utils.GlobalLauncher;
import com.fs.statusdownloader.statussaver.adapter.StatusSliderAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Shows one saved status file, picked by index from the newest-first list of the "Status Keeper"
 * folder. Names ending in ".mp4" play in the video player, and anything else loads as an image.
 */
public class SavedDetailsActivity extends AppCompatActivity {
    List<File> imagesList;
    int pos = 0;
    StatusSliderAdapter statusSliderAdapter;
    Uri uri;
    ImageView vImage;
    JZVideoPlayerStandard vVideo;
    ViewPager viewPager;
    private FileManager fileManager;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_saved_details_static);
        this.fileManager = new FileManager();
        final GlobalLauncher globalLauncher = new GlobalLauncher();
        ImageView imageView = findViewById(R.id.set_saved_image_status);
        ImageView deleteItem = findViewById(R.id.delete_saved_image_item);
        ImageView shareItem = findViewById(R.id.share_saved_image_item);
        vVideo = findViewById(R.id.VideoDownloadedStatus);
        vImage = findViewById(R.id.ImageDownloadedStatus);
        // pos indexes this list, so it names the intended file only if the sender counted files in
        // the same newest-first, suffix-filtered order.
        imagesList = fetchImages();
        try {
            // If the "pos" extra is missing or not a number, the exception is only logged and pos
            // keeps its default 0, the newest file.
            pos = Integer.parseInt(getIntent().getStringExtra("pos"));
        } catch (Exception e) {
            Log.d("Error", "not parceable Int");
        }
        // With no saved file at pos, as when the folder is empty, there is nothing to show.
        if (pos >= imagesList.size()) {
            Toast.makeText(this, "Empty files", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The file type is judged by its name suffix alone.
        if (imagesList.get(pos).getName().endsWith(".mp4")) {
            vImage.setVisibility(View.GONE);
            vVideo.setVisibility(View.VISIBLE);
            uri = Uri.parse(String.valueOf(imagesList.get(pos)));
            vVideo.setUp(String.valueOf(imagesList.get(pos)), JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
            vVideo.startVideo();
        } else {
            vVideo.setVisibility(View.GONE);
            vImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(imagesList.get(pos)).into(vImage);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                globalLauncher.setStatus(SavedDetailsActivity.this.getApplicationContext(), imagesList.get(pos).getAbsolutePath(), imagesList.get(pos).getName().endsWith(".mp4") ? "video" : "image");
            }
        });
        deleteItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteImage();
            }
        });
        shareItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareItem();
            }
        });
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void shareItem() {
        if (!imagesList.get(pos).getName().endsWith(".mp4")) {
            uri = GlobalLauncher.contentUri(this, imagesList.get(pos));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share Image Using"));
        } else {
            uri = GlobalLauncher.contentUri(this, imagesList.get(pos));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share video Using"));
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
    }

    /**
     * Deletes the file at pos, then closes the screen. If the first delete leaves the file in
     * place, it retries through the canonical path. On any other Throwable it tries the
     * app-private deleteFile by name and rethrows. A file that is still there is reported and the
     * screen stays open.
     */
    public void deleteImage() {
        if (imagesList.size() > 0) {
            File file = new File(imagesList.get(pos).getAbsolutePath());
            file.delete();
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    if (file.exists()) {
                        getApplicationContext().deleteFile(file.getName());
                    }
                    throw e;
                }
            }
            if (file.exists()) {
                Toast.makeText(this, "Couldn't delete", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "Deleted...", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "Empty files", Toast.LENGTH_SHORT).show();
        }
    }


    private void previousActivity() {
        startActivity(new Intent(this, SavedGallery.class));
    }

    /**
     * Returns the .jpg, .png, .gif and .mp4 files of the folder, newest modified first. If the
     * folder is missing, listFiles gives null and the sort throws. That exception is caught, its
     * message is shown as a long toast, and the list comes back empty.
     */
    public List<File> fetchImages() {
        ArrayList<File> arrayList = new ArrayList<>();
        try {
            File[] listFiles = new File(Environment.getExternalStorageDirectory().toString() + "/Status Keeper").listFiles();
            // LASTMODIFIED_REVERSE puts the most recently modified file at index 0.
            Arrays.sort(listFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].getName().endsWith(".jpg") || listFiles[i].getName().endsWith(".png") || listFiles[i].getName().endsWith(".gif") || listFiles[i].getName().endsWith(".mp4")) {
                    arrayList.add(listFiles[i]);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
        return arrayList;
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
        // onResume also runs right after onCreate, so on first show the player is set up and
        // started a second time from the same file. A picture has no player to start.
        if (!imagesList.get(pos).getName().endsWith(".mp4")) {
            return;
        }
        vVideo.setUp(String.valueOf(imagesList.get(pos)), JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
        vVideo.startVideo();
    }


}
