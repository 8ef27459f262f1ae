/*
 * Hands a URL to the system DownloadManager, which saves it to a given folder and file name and
 * shows a notification while it runs and when it finishes.
 */
package com.fs.statusdownloader.statussaver.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class Downloader {

    AppCompatActivity activity;
    Context context;
    /**
     * Leaves context null, so download needs the Context constructor, since it fetches the
     * download service from context.
     */
    public Downloader(){

    }
    public Downloader(Context context){
this.context=context;
    }
    public void download(String url, String downloadFileLocation, String filenameWithoutExtension){
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setVisibleInDownloadsUi(true);
            request.setTitle(filenameWithoutExtension);
            request.setDescription("Downloading file...");
            request.setTitle(filenameWithoutExtension);
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The third argument is used as the whole final path segment, so any extension must
            // already be in it; "/sdcard/Dl" and "clip.mp4" give "/sdcard/Dl/clip.mp4".
            request.setDestinationUri(Uri.fromFile(new File(downloadFileLocation+ File.separator+filenameWithoutExtension)));
            if(downloadManager!=null) {
                // Enqueuing returns at once with an id; the file itself is fetched in the
                // background by the system service.
                long downloadId = downloadManager.enqueue(request);
                if(downloadId==0){
                    Toast.makeText(activity,"file couldn't be downloaded",Toast.LENGTH_SHORT).show();}

            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "file couldn't be downloaded", Toast.LENGTH_SHORT).show();
        }
    }

}
