/*
 * Robolectric tests for the stories screen and the downloads list. The stories helper stores a
 * user id in SharePref, starts MainActivity and clicks the btn_instagram button, which loads
 * stories from the API process that setUp starts. Replies arrive off the main thread, so
 * waitForVisible and waitForRows poll through Support.waitUntil, idling the main looper between
 * checks. One test points InstantApi.STORIES at a ReplyServer to feed chosen bodies and restores
 * it in a finally block. Other tests check the DownloadManager requests a download click queues
 * and the newest-first file list of DownloadActivity.
 */
package com.fs.statusdownloader.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.fs.statusdownloader.statussaver.activities.Constants;
import com.fs.statusdownloader.statussaver.activities.MainActivity;
import com.fs.statusdownloader.statussaver.activities.SharePref;
import com.fs.statusdownloader.statussaver.downlaods.DownloadActivity;
import com.fs.statusdownloader.statussaver.network.InstantApi;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

    /**
     * Application context used for SharePref and for system services.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // startStub returns at once once its system property is set, so the API process starts
        // only once for the whole JVM run.
        Support.startStub();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Starts the app signed in as the user and opens the stories. */
    Activity stories(String userId) {
        // The id is stored before the activity starts so the first load uses it.
        new SharePref(app).setUserId(userId);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_instagram).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Fails through the assertion in waitUntil if the view is still not visible after 500 polls of
     * 10 ms.
     */
    void waitForVisible(final View view) throws Exception {
        Support.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Waits for the adapter count rather than children, then lays the list out so getChildAt
     * returns bound rows.
     */
    RecyclerView waitForRows(Activity activity, final int rows) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.stories_rv);
        Support.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
        list.measure(500, 2000);
        list.layout(0, 0, 500, 2000);
        return list;
    }

    /** Calls the listener that SwipeRefreshLayout calls when the user pulls the list down. */
    void pullDown(SwipeRefreshLayout refresh) throws Exception {
        // No touch gesture runs under Robolectric, so the stored refresh listener is fetched by
        // reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void storiesOfFollowedUsersListAndRefresh() throws Exception {
        // User 101 yields two rows, checked in the order the reply lists them.
        Activity activity = stories("101");
        RecyclerView list = waitForRows(activity, 2);
        assertEquals("bob", ((TextView) list.getChildAt(0).findViewById(R.id.story_user_name)).getText().toString());
        assertEquals("carol", ((TextView) list.getChildAt(1).findViewById(R.id.story_user_name)).getText().toString());
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_stories);
        // After a good load the spinner has stopped and both the empty and error views are hidden.
        assertFalse(refresh.isRefreshing());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.errorView).getVisibility());

        // dave follows only alice, who has no stories: a reload shows the empty tray.
        new SharePref(app).setUserId("104");
        // The reload reads the id now stored, 104, which yields no stories.
        pullDown(refresh);
        waitForVisible(activity.findViewById(R.id.emptyView));
        waitForRows(activity, 0);
    }

    @Test
    public void noNetworkOrErrorReplyShowsErrorView() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The old network info is kept to restore later; with none active the error view is
        // already visible when stories returns, without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = stories("101");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorView).getVisibility());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refresh_stories)).isRefreshing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, user 999 gets an error reply, shown by the error view and a
        // toast.
        activity = stories("999");
        waitForVisible(activity.findViewById(R.id.errorView));
        assertEquals("An error occurred, please try again", ShadowToast.getTextOfLatestToast());
        // The spinner stops, so the user can pull down to try again.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refresh_stories)).isRefreshing());
    }

    @Test
    public void replyBranches() throws Exception {
        Activity shown = stories("101");
        RecyclerView list = waitForRows(shown, 2);
        // An array lets the anonymous observer set the flag.
        final boolean[] told = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                told[0] = true;
            }
        });
        Support.ReplyServer server = new Support.ReplyServer();
        String url = InstantApi.STORIES;
        // The original URL is kept and put back in finally, and the server stopped, so later tests
        // use the real API.
        InstantApi.STORIES = server.url;
        try {
            // A reply that is not JSON empties the list, and the list is told so.
            server.reply(200, "<html>");
            pullDown((SwipeRefreshLayout) shown.findViewById(R.id.refresh_stories));
            waitForVisible(shown.findViewById(R.id.errorView));
            assertTrue(told[0]);

            // Each stories call starts a new activity that fetches from the ReplyServer; a fail
            // status shows the empty view.
            server.reply(200, "{\"status\":\"fail\"}");
            waitForVisible(stories("101").findViewById(R.id.emptyView));
            // A reply with no status shows the error view, not the empty view.
            server.reply(200, "{}");
            Activity activity = stories("101");
            waitForVisible(activity.findViewById(R.id.errorView));
            assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        } finally {
            InstantApi.STORIES = url;
            server.server.stop(0);
        }
    }

    @Test
    public void downloadQueuesEachMediaFileOfTheStory() throws Exception {
        RecyclerView list = waitForRows(stories("101"), 2);
        list.getChildAt(0).findViewById(R.id.story_download).performClick();
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Map<String, Uri> queued = new HashMap<>();
        // Request ids 0 to 2 are probed and missing ones skipped, mapping each source path to its
        // destination.
        for (long id = 0; id <= 2; id++) {
            DownloadManager.Request request = shadowOf(downloadManager).getRequest(id);
            if (request != null) {
                queued.put(shadowOf(request).getUri().getPath(), shadowOf(request).getDestination());
            }
        }
        // The story has one image and one video; each is queued and saved in storageDir under the
        // source file's name.
        assertEquals(2, shadowOf(downloadManager).getRequestCount());
        assertEquals(Uri.fromFile(new File(Constants.storageDir, "9001.jpg")), queued.get("/media/9001.jpg"));
        assertEquals(Uri.fromFile(new File(Constants.storageDir, "9002.mp4")), queued.get("/media/9002.mp4"));
    }

    @Test
    public void downloadsListNewestFirst() throws Exception {
        // With the folder gone, the first activity shows its no-downloads text.
        FileUtils.deleteDirectory(Constants.storageDir);
        Activity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_downloads_text).getVisibility());

        Constants.storageDir.mkdirs();
        // The leading digit sets the time: "3.mp4" gets 3 × 1,000,000 ms, so the expected order 3,
        // 2, 1 differs from creation order.
        String[] names = {"1.jpg", "3.mp4", "2.jpg"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(Constants.storageDir, names[i]);
            file.createNewFile();
            file.setLastModified(Long.parseLong(names[i].substring(0, 1)) * 1000000);
        }
        // A new activity is built because the first one listed the empty folder.
        ListView list = Robolectric.buildActivity(DownloadActivity.class).setup().get().findViewById(R.id.downloads_list);
        assertEquals(3, list.getAdapter().getCount());
        // Adapter items are file names, newest first.
        assertEquals("3.mp4", list.getAdapter().getItem(0));
        assertEquals("2.jpg", list.getAdapter().getItem(1));
        assertEquals("1.jpg", list.getAdapter().getItem(2));
    }
}
