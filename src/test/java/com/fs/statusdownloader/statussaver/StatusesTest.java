/*
 * Robolectric tests that put files with chosen modification times into the status and saved
 * folders on emulated storage, start the app's activities, click through their grids and detail
 * screens, and check list order, empty states, toasts and the intents each click launches. The
 * helpers work as a set. start drains the main looper and discards intents launched during
 * startup, so click returns only the intent its own click caused. cell forces a layout so view
 * holders exist to click. assertStream reads the content Uri an intent carries back through the
 * ContentResolver and compares it byte for byte with the source file.
 */
package com.fs.statusdownloader.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fs.statusdownloader.statussaver.Utils.FileManager;
import com.fs.statusdownloader.statussaver.activities.MainActivity;
import com.fs.statusdownloader.statussaver.activities.PictureDetailsActivity;
import com.fs.statusdownloader.statussaver.activities.SavedDetailsActivity;
import com.fs.statusdownloader.statussaver.activities.SavedGallery;
import com.fs.statusdownloader.statussaver.activities.VideoDetailsActivity;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import cn.jzvd.JZVideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class StatusesTest {

    /**
     * JUnit makes a new instance for each test method, so these paths are read again for each
     * test's storage.
     */
    File root = Environment.getExternalStorageDirectory();
    /**
     * Status folder the app lists from: the first test expects GetStatusImages and GetStatusVideos
     * to return paths inside it.
     */
    File statuses = new File(root, "WhatsApp/Media/.Statuses");
    /**
     * Folder that saves copy into, which GetDownloadedStatuses lists and checkDownloadedStatus
     * looks up by name.
     */
    File keeper = new File(root, "Status Keeper");

    @After
    public void tearDown() throws Exception {
        // Drops the Glide singleton so the next test's application builds its own.
        Glide.tearDown();
        // FileProvider keeps the storage folder of the first test that used it, and each test
        // has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is read with a null target, which works because it is static; setAccessible
        // lets the reflective read pass Java access checks.
        cache.setAccessible(true);
        ((Map) cache.get(null)).clear();
    }

    /**
     * Creates the folder and any parents, writes the distinct text "content of <name>" so later
     * byte comparisons can tell files apart, and sets the modification time from seconds: modified
     * 3000 becomes 3,000,000 ms.
     */
    File file(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), ("content of " + name).getBytes());
        file.setLastModified(modified * 1000);
        return file;
    }

    /**
     * setup takes the activity through create, start and resume; idling the looper runs work
     * posted during startup, such as loading lists.
     */
    Activity start(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    /** Clicks the view and returns the intent that the click started. */
    Intent click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started nothing, which some tests assert to show a click
        // only toasted.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Robolectric does not draw, so without measure and layout no view holders are bound and
     * findViewHolderForAdapterPosition returns null; the position must fit in the 500 by 2000
     * area. A view id of 0 returns the whole item view instead of a child.
     */
    View cell(Activity activity, int grid, int position, int view) {
        RecyclerView recyclerView = activity.findViewById(grid);
        recyclerView.measure(500, 2000);
        recyclerView.layout(0, 0, 500, 2000);
        View item = recyclerView.findViewHolderForAdapterPosition(position).itemView;
        return view == 0 ? item : item.findViewById(view);
    }

    /**
     * Reads the adapter's count rather than the laid-out children, so items off screen are counted
     * too.
     */
    int count(Activity activity, int grid) {
        return ((RecyclerView) activity.findViewById(grid)).getAdapter().getItemCount();
    }

    /**
     * A chooser intent wraps the real ACTION_SEND intent in EXTRA_INTENT, so that inner intent is
     * the one checked.
     */
    void assertShared(Intent chooser, String type, File file) throws Exception {
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(type, shared.getType());
        assertStream(shared, file);
    }

    /**
     * Set-status intents are addressed straight to the com.whatsapp package rather than through a
     * chooser.
     */
    void assertSentToWhatsApp(Intent intent, String type, File file) throws Exception {
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals(type, intent.getType());
        assertStream(intent, file);
    }

    /** The receiving app reads the file through the content Uri that the intent grants it. */
    void assertStream(Intent intent, File file) throws Exception {
        // The Uri must use the content scheme and the intent must grant read permission; reading
        // it through the ContentResolver goes through FileProvider, so the bytes match only if the
        // Uri maps back to the right file.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        assertArrayEquals(Files.readAllBytes(file.toPath()), IOUtils.toByteArray(in));
    }

    @Test
    public void fileManagerListsNewestFirstBySuffix() throws Exception {
        // Times set the expected order: images list b (3000), c (2000), a (1000). e.JPG is newest
        // but left out, so the suffix match is case-sensitive, and f.txt is skipped. Only d.mp4
        // counts as a video.
        file(statuses, "a.jpg", 1000);
        file(statuses, "b.png", 3000);
        file(statuses, "c.gif", 2000);
        file(statuses, "d.mp4", 4000);
        file(statuses, "e.JPG", 5000);
        file(statuses, "f.txt", 6000);
        file(keeper, "g.mp4", 7000);
        file(keeper, "h.jpg", 8000);
        file(keeper, "i.txt", 9000);
        // FileManager methods take a context, and the started SavedGallery supplies it.
        FileManager fileManager = new FileManager();
        Activity activity = start(SavedGallery.class, null);
        assertEquals(Arrays.asList(new File(statuses, "b.png").getPath(), new File(statuses, "c.gif").getPath(),
                new File(statuses, "a.jpg").getPath()), fileManager.GetStatusImages(activity));
        assertEquals(Arrays.asList(new File(statuses, "d.mp4").getPath()), fileManager.GetStatusVideos(activity));
        // The saved folder lists images and videos together, newest first: h.jpg (8000) before
        // g.mp4 (7000), with i.txt left out.
        assertEquals(Arrays.asList(new File(keeper, "h.jpg").getPath(), new File(keeper, "g.mp4").getPath()),
                fileManager.GetDownloadedStatuses(activity));
        // The lookup is by file name in the saved folder; a.jpg exists only among the statuses.
        assertTrue(fileManager.checkDownloadedStatus(activity, "h.jpg"));
        assertFalse(fileManager.checkDownloadedStatus(activity, "a.jpg"));
    }

    @Test
    public void pictureTabShowsPicturesAndVideoTabItsEmptyState() throws Exception {
        // Two pictures and no videos: the picture grid has rows while the video tab shows its
        // empty text, icon and open button.
        file(statuses, "a.jpg", 1000);
        file(statuses, "b.png", 3000);
        Activity activity = start(MainActivity.class, null);
        assertEquals(2, count(activity, R.id.picturesRecView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picturesRecView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_image_data_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.VideosRecView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video_data_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video_data_icon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_vid_whatsapp_btn).getVisibility());
    }

    @Test
    public void emptyTabOpensWhatsAppOrSaysToInstallIt() {
        // No status files at all, so the picture tab starts empty.
        Activity activity = start(MainActivity.class, null);
        View open = activity.findViewById(R.id.open_img_whatsapp_btn);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_image_data_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.picturesRecView).getVisibility());
        // With nothing able to launch the com.whatsapp package, the click starts no activity and
        // only toasts.
        assertNull(click(open));
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());

        // Registering an activity with a MAIN and LAUNCHER filter lets the package's launch intent
        // resolve, so the same button now starts that component.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
        assertEquals(whatsApp, click(open).getComponent());
    }

    @Test
    public void pictureDetailsSavesSharesAndSetsStatus() throws Exception {
        // Times 1000, 2000 and 3000 list as c, b, a, so adapter position 1 is b.gif.
        file(statuses, "a.jpg", 1000);
        File picture = file(statuses, "b.gif", 2000);
        file(statuses, "c.png", 3000);
        Intent intent = click(cell(start(MainActivity.class, null), R.id.picturesRecView, 1, 0));
        assertEquals(PictureDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The position travels as a string extra under "pos".
        assertEquals("1", intent.getStringExtra("pos"));
        Activity details = start(PictureDetailsActivity.class, intent);

        File copy = new File(keeper, "b.gif");
        // WhatsApp removed the status after the list was read.
        assertTrue(picture.renameTo(new File(statuses, "old")));
        // Saving while the source is gone fails with a toast and leaves no copy; the rename back
        // restores the file for the rest of the test.
        click(details.findViewById(R.id.save_status_item));
        assertEquals("File couldn't be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(copy.exists());
        assertTrue(new File(statuses, "old").renameTo(picture));

        // A successful save starts no activity, and its toast gives the destination path.
        assertNull(click(details.findViewById(R.id.save_status_item)));
        assertEquals("File saved - " + copy.getPath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
        // A second save finds the copy that already exists and refuses.
        click(details.findViewById(R.id.save_status_item));
        assertEquals("Status already saved", ShadowToast.getTextOfLatestToast());

        // Share and set-status send image/jpeg even for this gif.
        assertShared(click(details.findViewById(R.id.share_status_item)), "image/jpeg", picture);
        assertSentToWhatsApp(click(details.findViewById(R.id.set_status_item)), "image/jpeg", picture);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // next set-status click reaches the not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(details.findViewById(R.id.set_status_item));
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoTabOpensVideosByPathAndPosition() throws Exception {
        // e.mp4 is newer, so it is at position 0; f.jpg does not appear in the video grid.
        File older = file(statuses, "d.mp4", 1000);
        File newer = file(statuses, "e.mp4", 2000);
        file(statuses, "f.jpg", 3000);
        Activity activity = start(MainActivity.class, null);
        assertEquals(2, count(activity, R.id.VideosRecView));
        // The video's path travels in "dataKey", and the preview button at line-up position 1
        // passes the older file and its position.
        Intent intent = click(cell(activity, R.id.VideosRecView, 0, R.id.videoView));
        assertEquals(VideoDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newer.getPath(), intent.getStringExtra("dataKey"));
        intent = click(cell(activity, R.id.VideosRecView, 1, R.id.vidPreBtn));
        assertEquals(older.getPath(), intent.getStringExtra("dataKey"));
        assertEquals("1", intent.getStringExtra("pos"));
    }

    @Test
    public void videoDetailsPlaysSavesSharesAndSetsStatus() throws Exception {
        File video = file(statuses, "d.mp4", 1000);
        // The controller is kept so the activity can be paused at the end.
        Intent intent = click(cell(start(MainActivity.class, null), R.id.VideosRecView, 0, R.id.vidPreBtn));
        ActivityController<VideoDetailsActivity> controller = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup();
        Activity details = controller.get();
        JZVideoPlayer player = details.findViewById(R.id.VideoStatus);
        // Right after setup the player is preparing the file path it was given.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        assertEquals(video.getPath(), player.getCurrentUrl());
        assertEquals(View.GONE, details.findViewById(R.id.ImageStatus).getVisibility());

        click(details.findViewById(R.id.save_status_item));
        // Saving copies the video into the saved folder under the same name.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(keeper, "d.mp4").toPath()));
        assertShared(click(details.findViewById(R.id.share_status_item)), "video/mp4", video);
        assertSentToWhatsApp(click(details.findViewById(R.id.set_status_item)), "video/mp4", video);
        // Pausing the activity returns the player to its normal state.
        controller.pause();
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
    }

    @Test
    public void savedGallerySaysWhenNothingIsSaved() {
        // Nothing has been saved, so the gallery toasts and shows its text instead of the grid.
        Activity gallery = start(SavedGallery.class, null);
        assertEquals("Please Save Status First", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.txt_view).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.statusRecyclerView).getVisibility());

        Intent intent = new Intent().putExtra("pos", "0");
        // Only create is run; with no saved files the details screen finishes there and toasts.
        assertTrue(Robolectric.buildActivity(SavedDetailsActivity.class, intent).create().get().isFinishing());
        assertEquals("Empty files", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedStatusShowsSetsSharesAndDeletes() throws Exception {
        // y.mp4 is newer, so the gallery lists it at position 0 and x.jpg at position 1.
        File picture = file(keeper, "x.jpg", 1000);
        File video = file(keeper, "y.mp4", 2000);
        // The controller is kept for the pause and resume at the end.
        ActivityController<SavedGallery> gallery = Robolectric.buildActivity(SavedGallery.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(gallery.get(), R.id.statusRecyclerView));
        // The video cell shows its vidPreBtn.
        assertEquals(View.VISIBLE, cell(gallery.get(), R.id.statusRecyclerView, 0, R.id.vidPreBtn).getVisibility());

        // Clicking the thumbnail of cell 0 returns the intent that opens the details screen for
        // the video.
        Activity details = start(SavedDetailsActivity.class, click(cell(gallery.get(), R.id.statusRecyclerView, 0, R.id.saved_imageView)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.VideoDownloadedStatus).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.ImageDownloadedStatus).getVisibility());
        assertSentToWhatsApp(click(details.findViewById(R.id.set_saved_image_status)), "video/mp4", video);

        details = start(SavedDetailsActivity.class, click(cell(gallery.get(), R.id.statusRecyclerView, 1, R.id.saved_imageView)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ImageDownloadedStatus).getVisibility());
        assertSentToWhatsApp(click(details.findViewById(R.id.set_saved_image_status)), "image/jpeg", picture);
        assertShared(click(details.findViewById(R.id.share_saved_image_item)), "image/jpeg", picture);
        // Deleting removes the file and finishes the details screen.
        click(details.findViewById(R.id.delete_saved_image_item));
        assertFalse(picture.exists());
        assertTrue(details.isFinishing());

        // After pause and resume the gallery counts one item, so it reads the folder again on
        // resume.
        gallery.pause().resume();
        assertEquals(1, count(gallery.get(), R.id.statusRecyclerView));
    }
}
