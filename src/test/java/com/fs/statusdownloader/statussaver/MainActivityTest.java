/*
 * Checks MainActivity's navigation with Robolectric: the starting fragment and tabs, which buttons
 * show with and without a stored user id, and where each button leads. The click helper clears
 * earlier intents, clicks, idles the main looper so fragment commits run, and returns the next
 * started intent. A test can therefore check either that intent or the container afterwards.
 */
package com.fs.statusdownloader.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fs.statusdownloader.statussaver.activities.LoginFragment;
import com.fs.statusdownloader.statussaver.activities.MainActivity;
import com.fs.statusdownloader.statussaver.activities.SavedGallery;
import com.fs.statusdownloader.statussaver.activities.SharePref;
import com.fs.statusdownloader.statussaver.activities.StoriesFragment;
import com.fs.statusdownloader.statussaver.downlaods.DownloadActivity;
import com.fs.statusdownloader.statussaver.fragment.MainFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // The two tabs come from SelectionsPageAdapter's titles array; adding a page there changes
        // this count.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Pictures", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
        // No user id is stored, so both user buttons start hidden.
        assertEquals(View.GONE, MainActivity.btn_download.getVisibility());
        assertEquals(View.GONE, MainActivity.btn_off.getVisibility());

        // btn_saved starts an activity, so its intent names SavedGallery. The two fragment buttons
        // start none and are checked through the container instead.
        assertEquals(SavedGallery.class.getName(), click(activity, R.id.btn_saved).getComponent().getClassName());
        click(activity, R.id.btn_instagram);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        click(activity, R.id.btn_statuses);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
    }

    @Test
    public void storedUserGoesToStoriesUntilSignedOut() {
        SharePref sharePref = new SharePref(RuntimeEnvironment.getApplication());
        // Stored before the activity is built, because onCreate reads the user id once to set the
        // buttons' visibility.
        sharePref.setUserId("101");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, MainActivity.btn_download.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.btn_off.getVisibility());
        click(activity, R.id.btn_instagram);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StoriesFragment);
        assertEquals(DownloadActivity.class.getName(), click(activity, R.id.btn_download).getComponent().getClassName());

        // A single click clears the id, hides both buttons and leaves the login form in the
        // container.
        click(activity, R.id.btn_off);
        assertNull(sharePref.getUserId());
        assertEquals(View.GONE, MainActivity.btn_download.getVisibility());
        assertEquals(View.GONE, MainActivity.btn_off.getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
    }

    /** Clicks the view and returns the intent that the click started, if any. */
    Intent click(Activity activity, int id) {
        // Cleared first so an intent from an earlier click cannot be returned for this one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
