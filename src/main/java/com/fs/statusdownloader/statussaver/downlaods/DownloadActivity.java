/*
 * Reads the file names in Constants.storageDir once, in onCreate, and shows them in a plain list.
 * A file downloaded while the screen is open does not appear until the activity is created again.
 */
package com.fs.statusdownloader.statussaver.downlaods;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fs.statusdownloader.statussaver.R;
import com.fs.statusdownloader.statussaver.activities.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Lists the downloaded stories in Constants.storageDir, newest first.
 */
public class DownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        ListView listView = findViewById(R.id.downloads_list);
        // The no-downloads text shows whenever the adapter is empty, including when the folder
        // does not exist.
        listView.setEmptyView(findViewById(R.id.no_downloads_text));

        List<String> names = new ArrayList<>();
        File[] files = Constants.storageDir.listFiles();
        // listFiles returns null when the folder is missing or cannot be read; names then stays
        // empty.
        if (files != null) {
            // Reverse last-modified order puts the most recent download at the top.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : files) {
                names.add(file.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
