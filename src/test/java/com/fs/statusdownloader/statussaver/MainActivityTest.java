package com.fs.statusdownloader.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fs.statusdownloader.statussaver.activities.MainActivity;
import com.fs.statusdownloader.statussaver.fragment.MainFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Support.startStub();
    }

    @Test
    public void startsOnTheStatusTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof MainFragment);
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Pictures", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
        assertEquals(View.GONE, MainActivity.btn_download.getVisibility());
        assertEquals(View.GONE, MainActivity.btn_off.getVisibility());
    }
}
