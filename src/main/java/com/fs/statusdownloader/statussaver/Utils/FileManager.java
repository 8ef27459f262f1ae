/*
 * Finds the WhatsApp status folders on external storage, lists their images and videos newest
 * first, copies a chosen status into the "/Status Keeper" folder, and lists or looks up those
 * saved copies. DownloadStatus creates the save folder itself if it is missing, while
 * GetDownloadedStatuses only reports its absence with a toast. Each lister builds a new list in
 * its own field on every call and returns that list, so a list a caller already holds is not
 * changed by a later call. Every failure is shown to the user as a toast instead of being thrown.
 */
package com.fs.statusdownloader.statussaver.Utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class FileManager {

    /**
     * Order matters: CheckWhatsAppDir returns the listing of the first entry that exists, so an
     * earlier folder shadows the later ones.
     */
    String WhatsAppDirs[]; {
        WhatsAppDirs = new String[]{
                "/WhatsApp/Media/.Statuses",
                "/WhatsApp Business/Media/.Statuses",
                "/GBWhatsApp/Media/.Statuses"
        };
    }

    private List<String> imageList;
    private List<String> videoList;
    private List<String> fileList;

    public  File[] CheckWhatsAppDir()
    {
        File file = null;
        for(String dir : WhatsAppDirs)
        {
            // Each entry is appended to the external storage root, so a root of
            // "/storage/emulated/0" gives "/storage/emulated/0/WhatsApp/Media/.Statuses".
            file = new File(Environment.getExternalStorageDirectory().toString() + dir);

            if (file.exists() && file.isDirectory()) {
                // Returns the raw listing, unsorted and unfiltered; listFiles can itself give null
                // when the folder cannot be read.
                return file.listFiles();
            }
        }

        // Null also when no folder in WhatsAppDirs exists, so callers must check before iterating.
        return null;
    }

    public void CheckStatusKeeperDir() {

        File file = new File(Environment.getExternalStorageDirectory().toString() + "/Status Keeper");

        if (file.exists() && file.isDirectory()) {
        } else {
            // mkdirs also creates any missing parent folders; its result is ignored, so a failed
            // create goes unnoticed here.
            file.mkdirs();
        }
    }

    /**
     * The copy keeps the source's file name, so saving the same status twice overwrites the
     * earlier copy, because FileOutputStream truncates an existing file.
     */
    public void DownloadStatus(Context context, File source) {

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        byte[] buffer;

        String fileName = source.getName();
        String appDirectoryPath = Environment.getExternalStorageDirectory().toString() + "/Status Keeper";
        File appDirectory = new File(appDirectoryPath);

        if (appDirectory.exists() && appDirectory.isDirectory()) {
        } else {
            appDirectory.mkdirs();
        }

        String destinationPath = appDirectoryPath + "/" + fileName;
        File destination = new File(destinationPath);

        try {
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(destination);

            // Copies in 1024-byte chunks; read returns -1 at end of file, which ends the loop.
            buffer = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }

            // These closes run only on the success path; the catch below handles the streams when
            // the copy fails.
            inStream.close();
            outStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            // When a read or write fails, the streams are closed here and the partial copy is
            // removed; a copy that never opened leaves the folder as it was.
            IOUtils.closeQuietly(inStream);
            IOUtils.closeQuietly(outStream);
            if (outStream != null) {
                destination.delete();
            }
            Toast.makeText(context, "File couldn't be saved", Toast.LENGTH_LONG).show();
            return;
        }

        // Reached only after both streams closed without error; the toast shows the full
        // destination path.
        Toast.makeText(context, "File saved - " + destinationPath, Toast.LENGTH_LONG).show();

    }

    public List<String> GetStatusImages(Context context) {

        imageList = new ArrayList<>();
        // Reads only the first folder of WhatsAppDirs, so statuses of the other listed apps never
        // appear here.
        File dir = new File(Environment.getExternalStorageDirectory().toString() +"/WhatsApp/Media/.Statuses");

        if(dir.exists() && dir.isDirectory()){
        } else {
            Toast.makeText(context, "WhatsApp Not Installed, Please Install WhatsApp", Toast.LENGTH_LONG).show();
            return imageList;
        }

        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder, which then lists nothing.
        if (files == null) {
            return imageList;
        }
        // Sorting before filtering keeps the kept paths newest first.
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        if(files.length <= 0){
            return imageList;
        }

        for(int i = 0; i < files.length; i++){
            // endsWith is case-sensitive, so "a.JPG" or "b.Png" is left out.
            if (files[i].getName().endsWith(".jpg") || files[i].getName().endsWith(".png") || files[i].getName().endsWith(".gif")){
                imageList.add(files[i].getAbsolutePath());
            }
        }
        return imageList;
    }

    public List<String> GetStatusVideos(Context context) {

        videoList = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory().toString() +"/WhatsApp/Media/.Statuses");

        if(dir.exists() && dir.isDirectory()){
        } else {
            Toast.makeText(context, "WhatsApp Not Installed, Please Install WhatsApp", Toast.LENGTH_LONG).show();
            return videoList;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return videoList;
        }
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        if(files.length <= 0){
            return videoList;
        }

        for(int i = 0; i < files.length; i++){
            // Only ".mp4" names count as videos, again case-sensitive.
            if (files[i].getName().endsWith(".mp4")){
                videoList.add(files[i].getAbsolutePath());
            }
        }
        return videoList;
    }

    public List<String> GetDownloadedStatuses(Context context){

        fileList = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory().toString() +"/Status Keeper");

        // Unlike DownloadStatus, this does not create the folder; it shows a toast and returns the
        // empty list.
        if(dir.exists() && dir.isDirectory()){
        } else {
            Toast.makeText(context, "Directory not found", Toast.LENGTH_LONG).show();
            return fileList;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return fileList;
        }
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        if (files.length <= 0) {
            return fileList;
        }

        for (int i = 0; i < files.length; i++){
            // Accepts all four suffixes, so saved images and videos come back mixed in one
            // newest-first list.
            if (files[i].getName().endsWith(".jpg") || files[i].getName().endsWith(".png") || files[i].getName().endsWith(".gif") || files[i].getName().endsWith(".mp4")){
                fileList.add(files[i].getAbsolutePath());
            }
        }

        return fileList;
    }

    /**
     * True when the save folder holds a file with exactly this name, compared case-sensitively;
     * the sort does not affect the answer because any match returns at once. If the folder is
     * missing, listFiles gives null and the sort throws, which sends control to the catch.
     */
    public boolean checkDownloadedStatus(Context context, String FileName){

        try{
            File directory = new File(Environment.getExternalStorageDirectory().toString() + "/Status Keeper");
            File[] files = directory.listFiles();
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : files){
                if (file.getName().equals(FileName)){
                    return true;
                }
            }
        }catch (Exception e){
            Toast.makeText(context, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
