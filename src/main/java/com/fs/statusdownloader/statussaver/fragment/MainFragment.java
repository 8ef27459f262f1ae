/*
 * Inflates the main screen and fills its ViewPager with pages from a SelectionsPageAdapter. It
 * then ties the TabLayout to that pager so that tabs and pages switch together. Once the views are
 * wired, it calls FileManager.CheckStatusKeeperDir on a new FileManager.
 */
package com.fs.statusdownloader.statussaver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fs.statusdownloader.statussaver.R;
import com.fs.statusdownloader.statussaver.Utils.FileManager;
import com.fs.statusdownloader.statussaver.adapter.SelectionsPageAdapter;
import com.fs.statusdownloader.statussaver.model.ListenableTabLayout;
import com.google.android.material.tabs.TabLayout;

public class MainFragment extends Fragment {

    private SelectionsPageAdapter mSectionPageAdapter;
    private ViewPager mViewPager;
    private ListenableTabLayout mTabLayout;
    private FileManager fileManager;

    /**
     * Callback contract whose one method receives an int code.
     */
    public interface MyInterface{
        public void onTrigger(int what);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        fileManager= new FileManager();

        mViewPager=view.findViewById(R.id.viewPager);
        // The adapter is given the child fragment manager because its pages are fragments nested
        // inside this fragment, so their lifecycle follows this one.
        mSectionPageAdapter = new SelectionsPageAdapter(getChildFragmentManager());
        mSectionPageAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(mSectionPageAdapter);

        final TabLayout mTabLayout= view.findViewById(R.id.main_tabs);
        // Builds one tab per adapter page, titled by the adapter, and keeps tab selection and
        // swiping in step.
        mTabLayout.setupWithViewPager(mViewPager);

        // Runs on every view creation, not only the first, and only after the pager is set up.
        fileManager.CheckStatusKeeperDir();

    }
}
