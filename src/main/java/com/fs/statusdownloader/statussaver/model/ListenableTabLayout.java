package com.fs.statusdownloader.statussaver.model;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab strip that the status and saved screens inflate from their layouts.
 */
public class ListenableTabLayout extends TabLayout {

    public ListenableTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
