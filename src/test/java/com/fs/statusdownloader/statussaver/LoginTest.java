/*
 * Drives the sign-in form inside a MainActivity built by Robolectric, against the stub that
 * Support.startStub starts before each test. Each test opens the form through the Instagram
 * button, fills it in and taps a button. It then polls with Support.waitUntil until the progress
 * bar hides or a user id is stored, and checks the toasts, dialogs, stored profile and the
 * fragment left in the container. waitForSignIn holds the checks that every successful path
 * shares. replyBranches points InstantApi.LOGIN at a local ReplyServer to script each reply, and
 * restores it afterwards.
 */
package com.fs.statusdownloader.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fs.statusdownloader.statussaver.activities.MainActivity;
import com.fs.statusdownloader.statussaver.activities.SharePref;
import com.fs.statusdownloader.statussaver.activities.StoriesFragment;
import com.fs.statusdownloader.statussaver.fragment.MainFragment;
import com.fs.statusdownloader.statussaver.network.InstantApi;
import com.fs.statusdownloader.statussaver.pojo.LoggedUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Robolectric runs the activity on a simulated main looper, so the tests idle that looper to let
 * posted work, such as fragment commits, run.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    MainActivity activity;
    /**
     * Reads the stored profile that the tests check after each sign-in.
     */
    SharePref sharePref = new SharePref(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, so the stub is up before any request goes out.
        Support.startStub();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No user id is stored yet, so the click shows LoginFragment. Idling commits that
        // replacement before the tests look up the form's views.
        activity.findViewById(R.id.btn_instagram).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Clears Glide's process-wide instance so the next test's activity starts with a fresh
        // one.
        Glide.tearDown();
    }

    /** Types the fields, taps "Log in" and waits for the reply. */
    void signIn(String username, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Taken before the click so the wait polls this same view. The form is expected to hide it
        // once any reply, success or failure, has been handled.
        final View progressBar = activity.findViewById(R.id.progressBar);
        activity.findViewById(R.id.login_btn).performClick();
        Support.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return progressBar.getVisibility() == View.GONE;
            }
        });
    }

    void waitForSignIn(final String userId) throws Exception {
        Support.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The expected id is the receiver because getUserId is null until the reply is
                // stored, and equals(null) simply gives false.
                return userId.equals(sharePref.getUserId());
            }
        });
        // Lets the replacement committed by onSuccess run before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StoriesFragment);
        assertEquals(View.VISIBLE, MainActivity.btn_download.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.btn_off.getVisibility());
    }

    String dialogMessage() {
        // Reads the latest AlertDialog, so a caller must first have caused a dialog in this test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void rightPasswordSignsIn() throws Exception {
        // For alice the stub is expected to accept the password and return user 101 with the full
        // name Alice Example.
        signIn("alice", "alice-secret");
        assertEquals("Sign in successful", ShadowToast.getTextOfLatestToast());
        waitForSignIn("101");
        assertEquals("alice", sharePref.getUserName());
        assertEquals("Alice Example", sharePref.getFullName());
        assertEquals("alice", LoggedUser.username);
        // Reads the raw "instagram" preferences file to confirm the id was written under the key
        // USER_ID.
        assertEquals("101", activity.getSharedPreferences("instagram", Context.MODE_PRIVATE).getString("USER_ID", null));
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() throws Exception {
        // A wrong password is expected to come back as a dialog titled Error that carries the
        // service's message, with nothing stored.
        signIn("alice", "guess");
        assertEquals("The password you entered is incorrect.", dialogMessage());
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(sharePref.getUserId());
    }

    @Test
    public void formChecksFieldsMasksPasswordAndOpensTerms() throws Exception {
        // Empty fields are rejected before any request is made: the user gets a toast and no
        // dialog.
        signIn("", "");
        assertEquals("Please enter username / password", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        EditText password = activity.findViewById(R.id.password);
        // The show button toggles masking: the first click removes the transformation, so it is
        // null, and the second restores PasswordTransformationMethod.
        activity.findViewById(R.id.show).performClick();
        assertNull(password.getTransformationMethod());
        activity.findViewById(R.id.show).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        activity.findViewById(R.id.terms_of_use).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Earlier code may have started other activities, so the loop skips intents until it
        // reaches the ACTION_VIEW one from the terms link; it assumes such an intent exists.
        while (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("https", intent.getData().getScheme());
    }

    @Test
    public void twoFactorCodeSignsIn() throws Exception {
        signIn("bob", "bob-secret");
        // Keeps the code prompt itself so the wait below can tell when a newer dialog has replaced
        // it.
        final AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        AlertDialog dialog = prompt;
        assertEquals("Enter the code sent to ********1234", ((TextView) dialog.findViewById(R.id.messsageTV)).getText().toString());
        ((EditText) dialog.findViewById(R.id.codeET)).setText("111111");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure is reported by opening another AlertDialog, so the test waits for any dialog
        // other than the prompt.
        Support.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != prompt;
            }
        });
        // Code 111111 is expected to be rejected with the service's message and no stored user.
        assertEquals("Please check the security code and try again.", dialogMessage());
        assertNull(sharePref.getUserId());

        // Signs in again to get a fresh prompt, since the first one was already answered. Code
        // 424242 is then expected to sign bob in as user 102.
        signIn("bob", "bob-secret");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.codeET)).setText("424242");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSignIn("102");
        assertEquals("bob", LoggedUser.username);
    }

    @Test
    public void facebookTokenSignsIn() throws Exception {
        // The Facebook button is expected to show the in-app WebView.
        activity.findViewById(R.id.fb_login).performClick();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Calls the page-finished callback directly with a redirect whose fragment carries the
        // token. The form is expected to hide the WebView and sign in with carol-fb-token as user
        // 103.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "fbconnect://success#access_token=carol-fb-token&expires_in=5183999");
        assertEquals(View.GONE, webView.getVisibility());
        waitForSignIn("103");
        assertEquals("carol", sharePref.getUserName());
    }

    @Test
    public void replyAfterLeavingTheScreenIsDropped() throws Exception {
        ((EditText) activity.findViewById(R.id.username)).setText("alice");
        ((EditText) activity.findViewById(R.id.password)).setText("alice-secret");
        final View progressBar = activity.findViewById(R.id.progressBar);
        activity.findViewById(R.id.login_btn).performClick();
        // Leaves the form right after sending. The reply must then store nothing and must not swap
        // the container back to the stories.
        activity.findViewById(R.id.btn_statuses).performClick();
        // Runs the replacement at once instead of waiting for the looper, so the form is already
        // gone when the reply is handled.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Polls the detached form's progress bar, which the reply handling is still expected to
        // hide.
        Support.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return progressBar.getVisibility() == View.GONE;
            }
        });
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        assertNull(sharePref.getUserId());
    }

    @Test
    public void replyBranches() throws Exception {
        Support.ReplyServer server = new Support.ReplyServer();
        String login = InstantApi.LOGIN;
        // A sign-in request reads this static field when it is built, so the next sign-ins go to
        // the local server. The finally block puts the old value back so later tests reach the
        // stub again.
        InstantApi.LOGIN = server.url;
        try {
            // Each reply call sets the answer to the next sign-in, so the four cases run in order:
            // a 200 whose status is not ok, a 400 without a second factor, a 400 with a title and
            // message, and a 500 whose body is not JSON.
            server.reply(200, "{\"status\":\"fail\"}");
            signIn("alice", "alice-secret");
            assertEquals("Could not sign in, please try again", ShadowToast.getTextOfLatestToast());

            // A 400 that needs no second factor and has no title is expected to show no dialog at
            // all.
            server.reply(400, "{\"status\":\"fail\",\"two_factor_required\":false}");
            signIn("alice", "alice-secret");
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            server.reply(400, "{\"status\":\"ok\",\"error_title\":\"Checkpoint\",\"message\":\"Confirm it is you\"}");
            signIn("alice", "alice-secret");
            assertEquals("Checkpoint", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertEquals("Confirm it is you", dialogMessage());

            // A non-JSON 500 is expected to end in the generic error toast, with no user stored.
            server.reply(500, "Internal error");
            signIn("alice", "alice-secret");
            assertEquals("An error occurred, please try again", ShadowToast.getTextOfLatestToast());
            assertNull(sharePref.getUserId());
        } finally {
            InstantApi.LOGIN = login;
            server.server.stop(0);
        }
    }
}
