/*
 * Maps pager positions to the two status fragments. The page count comes from the titles array, so
 * its length and the branch in getItem must change together.
 */
package com.fs.statusdownloader.statussaver.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fs.statusdownloader.statussaver.fragment.PictureFragment;
import com.fs.statusdownloader.statussaver.fragment.VideosFragment;

/**
 * The status pages: pictures first, then videos.
 */
public class SelectionsPageAdapter extends FragmentPagerAdapter {

    private String[] titles = {"Pictures", "Videos"};

    public SelectionsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position but 0 gets the videos page; with a count of 2 that can only be position 1.
        if (position == 0) {
            return new PictureFragment();
        }
        return new VideosFragment();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
