/*
 * Hosts one fragment at a time in R.id.container and swaps it from the button row: the status
 * tabs, the Instagram stories or the sign-in form. Whether a user is signed in is judged from a
 * non-null user id in SharePref. That id is read in onCreate to set the buttons and read again on
 * each Instagram click. LoginFragment reports a sign-in through onSuccess, which shows the
 * stories. btn_off clears the stored profile and goes back to the form. The two user buttons are
 * static, so they always hold the views of the MainActivity created most recently, which is what
 * the tests read.
 */
package com.fs.statusdownloader.statussaver.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.fs.statusdownloader.statussaver.R;
import com.fs.statusdownloader.statussaver.downlaods.DownloadActivity;
import com.fs.statusdownloader.statussaver.fragment.MainFragment;
import com.fs.statusdownloader.statussaver.network.utils.SharedPref;

/**
 * Opens on the status tabs. Its buttons lead to the Instagram stories (or the sign-in when no
 * user is stored), back to the statuses and to the saved gallery. btn_download and btn_off show
 * only while a user is signed in.
 */
public class MainActivity extends AppCompatActivity implements loginListener, LoginFragment.OnFragmentInteractionListener, StoriesFragment.OnFragmentInteractionListener {

    public static Button btn_download;
    public static Button btn_off;

    private SharePref sharePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before any click on btn_off, whose SharedPref.write uses the static preferences
        // that init sets.
        SharedPref.init(this);
        sharePref = new SharePref(this);
        // The request uses code 1 and its answer is not awaited, so the screen below is built
        // whether or not access is granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        btn_download = findViewById(R.id.btn_download);
        btn_off = findViewById(R.id.btn_off);
        // Has to follow the two findViewById calls, because showUserButtons sets visibility on
        // these fields.
        showUserButtons(sharePref.getUserId() != null);

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DownloadActivity.class));
            }
        });
        btn_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every stored profile value and the logged-in flag. After this, the next
                // Instagram click also finds no user id and opens LoginFragment.
                sharePref.setUserId(null);
                sharePref.setUserName(null);
                sharePref.setFullName(null);
                sharePref.setProfile(null);
                SharedPref.write("IS_LOGGED_IN", false);
                showUserButtons(false);
                show(new LoginFragment());
            }
        });
        findViewById(R.id.btn_statuses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new MainFragment());
            }
        });
        findViewById(R.id.btn_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each click rather than cached, so a sign-in or sign-out since
                // onCreate takes effect.
                show(sharePref.getUserId() != null ? new StoriesFragment() : new LoginFragment());
            }
        });
        findViewById(R.id.btn_saved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SavedGallery.class));
            }
        });

        // Runs only on a fresh start. After a recreation the fragment manager restores the
        // fragment that was showing, and replacing it here would lose it.
        if (savedInstanceState == null) {
            show(new MainFragment());
        }
    }

    private void show(Fragment fragment) {
        // replace drops whatever fragment the container held. The commit runs later on the main
        // thread, which is why the tests idle the looper before checking the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void showUserButtons(boolean signedIn) {
        btn_download.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        btn_off.setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * LoginFragment calls this once a sign-in has succeeded.
     */
    @Override
    public void onSuccess() {
        showUserButtons(true);
        show(new StoriesFragment());
    }

    /**
     * Required by both fragment listener interfaces; the uri is ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
