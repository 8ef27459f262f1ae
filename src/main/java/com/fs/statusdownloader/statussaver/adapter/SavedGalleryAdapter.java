/*
 * Gives the saved gallery's pager one fixed page. Because getCount is 1, getItem and getPageTitle
 * are asked only for position 0, and each getItem call builds a new SavedFragment.
 */
package com.fs.statusdownloader.statussaver.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fs.statusdownloader.statussaver.fragment.SavedFragment;

/**
 * The one page of the saved gallery.
 */
public class SavedGalleryAdapter extends FragmentPagerAdapter {

    public SavedGalleryAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new SavedFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Saved";
    }
}
