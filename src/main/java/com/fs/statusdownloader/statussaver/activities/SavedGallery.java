/*
 * Shows a tabbed, swipeable screen: a ViewPager gets a SavedGalleryAdapter, and the
 * ListenableTabLayout is then bound to that pager with setupWithViewPager so the tabs and pages
 * stay paired.
 */
package com.fs.statusdownloader.statussaver.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.fs.statusdownloader.statussaver.R;
import com.fs.statusdownloader.statussaver.adapter.SavedGalleryAdapter;
import com.fs.statusdownloader.statussaver.model.ListenableTabLayout;

public class SavedGallery extends AppCompatActivity {

    private Toolbar mToolBar;
    private ViewPager mViewPager;
    private SavedGalleryAdapter mSavedGalleryAdapter;
    private ListenableTabLayout mTabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_gallery);

        mViewPager = findViewById(R.id.saved_gallery_viewPager);
        // The adapter's pages are fragments handled by this activity's support fragment manager.
        mSavedGalleryAdapter = new SavedGalleryAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSavedGalleryAdapter);
        mSavedGalleryAdapter.notifyDataSetChanged();


        mTabLayout = findViewById(R.id.saved_gallery_tabs);
        mTabLayout.setupWithViewPager(mViewPager);


    }
}
