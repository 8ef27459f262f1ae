/*
 * Shows a sign-in screen and signs the user in to a remote account in one of three ways: a
 * username and password request, a follow-up two-factor code request, or a token read from a web
 * sign-in page in an embedded WebView. Each path queues a request through RestClient and parses
 * the JSON reply. A reply with status "ok" and a logged_in_user object leads to openMainActivity,
 * which saves the profile and hands control to the host activity. login2FA reuses the username
 * stored by onClick, so a password attempt must come first. Error replies are read from the HTTP
 * error body and shown as dialogs, a snackbar or a new two-factor prompt.
 */
package com.fs.statusdownloader.statussaver.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fs.statusdownloader.statussaver.R;
import com.fs.statusdownloader.statussaver.downlaods.DownloadActivity;
import com.fs.statusdownloader.statussaver.network.Instagram2FRequest;
import com.fs.statusdownloader.statussaver.network.InstagramFacebookLoginRequest;
import com.fs.statusdownloader.statussaver.network.InstagramLoginRequest;
import com.fs.statusdownloader.statussaver.network.RestClient;
import com.fs.statusdownloader.statussaver.network.utils.SharedPref;
import com.fs.statusdownloader.statussaver.network.utils.SnackBarrghh;
import com.fs.statusdownloader.statussaver.pojo.LoggedUser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the web sign-in and login buttons and as the change listener
 * for the password toggle, so onClick and onCheckedChanged tell the sources apart by view id.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    Button btn_downloaded;
    /**
     * Shown while a password or two-factor request runs; both reply callbacks hide it before doing
     * anything else.
     */
    public ProgressBar progressBar;
    Context context;
    private String mParam1;
    private String mParam2;
    ToggleButton show;
    WebView webView;
    private String url = Constants.MAIN_URL;

    /**
     * Set from the host activity only when a sign-in succeeds, in openMainActivity.
     */
    private loginListener listener;
    private OnFragmentInteractionListener mListener;

    /**
     * Created in onCreateView, so openMainActivity can only work once the view has been built.
     */
    private SharePref sharePref;

    private Button loginBtn;

    /**
     * Set by onClick from the trimmed field and reused by login2FA, so a password attempt must set
     * it before a two-factor code can be sent.
     */
    private String username;

    /**
     * Kept exactly as typed, without trimming.
     */
    private String password;

    public EditText usernameField;

    private TextView termsOfUse;

    private CheckBox acceptTerms;

    private EditText passwordField;

    /**
     * Packs the two strings into the argument bundle, which onCreate reads back; a fragment made
     * with the plain constructor leaves both fields null.
     */
    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was not built through newInstance, and then both
        // fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the layout, keeps references to its views and wires the listeners. context and
     * sharePref are also set here, so the network callbacks that use them rely on this having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_login, vg, false);

        context = getContext();
        sharePref = new SharePref(context);

        progressBar = root.findViewById(R.id.progressBar);
        webView = root.findViewById(R.id.webview);
        root.findViewById(R.id.fb_login).setOnClickListener(this);
        show = root.findViewById(R.id.show);
        show.setOnCheckedChangeListener(this);

        passwordField = root.findViewById(R.id.password);
        usernameField = root.findViewById(R.id.username);
        loginBtn = root.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        termsOfUse = root.findViewById(R.id.terms_of_use);
        acceptTerms = root.findViewById(R.id.accept_terms);

        btn_downloaded = root.findViewById(R.id.btn_downloaded);

        btn_downloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                startActivity(intent);
            }
        });

        // The id check always matches, because this listener is set only on the username field.
        usernameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == usernameField.getId()) {
                    usernameField.setCursorVisible(true);
                }
            }
        });

        // Opens the policy page in whichever app handles ACTION_VIEW for that URI.
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://privacy.example/policy"));
                startActivity(intent);
            }
        });

        return root;
    }

    /**
     * Forwards a URI to the host, and does nothing after onDetach has cleared mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Throws a RuntimeException as soon as the fragment is attached to a host that does not
     * implement OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Saves the four profile values through SharePref, then casts the host to loginListener and
     * calls onSuccess. The values are saved first, so the host can read them when it reacts. A
     * host that is not a loginListener causes a ClassCastException here.
     */
    public void openMainActivity(String user_Id, String profilePic, String userName, String fullName) {
        sharePref.setUserId(user_Id);
        sharePref.setFullName(fullName);
        sharePref.setProfile(profilePic);
        sharePref.setUserName(userName);
        listener = (loginListener) getActivity();
        listener.onSuccess();
    }

    /**
     * When checked, the password is masked with PasswordTransformationMethod; when unchecked, the
     * transformation is cleared and the text shows plainly.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
        } else {
            passwordField.setTransformationMethod(null);
        }
    }

    /**
     * Shows the WebView and loads the start url with JavaScript turned on. Its client checks each
     * finished page for the success redirect and hands any token it finds to onCodeReceived.
     */
    private void initializeWebView() {
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {

            boolean authComplete = false;
            String access_token;

            // Loads every link inside the same WebView and returns true, so navigation stays in
            // the WebView and the redirect still reaches onPageFinished.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String codeToken = "";
                // Pages whose URL does not contain the success marker are left alone.
                if (url.contains("fbconnect://success")) {
                    try {

                        // Pull the access token out of the redirect URL fragment
                        String decodedUrl = URLDecoder.decode(url, "UTF-8");
                        String arr[] = decodedUrl.replace("fbconnect://success#", "").split("&");
                        boolean found = false;
                        int pos = 0;
                        while (pos < arr.length) {
                            String parameter = arr[pos];

                            if (parameter.contains("access_token=")) {
                                codeToken = parameter.replace("access_token=", "");
                                System.out.println("access_token received");
                                found = true;
                                break;
                            }
                            pos++;
                        }
                        if (found)
                            onCodeReceived(codeToken);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    /**
     * Hides the WebView and starts the token sign-in. A null token does nothing, while any other
     * string goes ahead, an empty one included.
     */
    public void onCodeReceived(String codeToken) {
        if (codeToken != null) {
            webView.setVisibility(View.GONE);
            loginWithFacebook(codeToken);
        }
    }

    /**
     * Sends the token to the server. Unlike login, this path never shows the progress bar.
     */
    private void loginWithFacebook(final String token) {
        RestClient.getInstance(context).addToRequestQueue(
                new InstagramFacebookLoginRequest(context, token, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("TAG", "response : " + response);
                        // The lines below use getString and the activity's listener, both of which
                        // need an attached fragment, so a late reply is dropped here.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject jobj = new JSONObject(response);
                            System.out.println(jobj);
                            String status = jobj.getString("status");
                            // Only status "ok" leads on. Any other status, or a missing field,
                            // tells the user that the sign-in failed.
                            if (status.equals("ok")) {
                                // Reached only for status "ok"; a missing logged_in_user or field
                                // throws JSONException and ends in the auth-error message.
                                JSONObject loggedInUser = jobj.getJSONObject("logged_in_user");
                                // These are static views on MainActivity, shown once signed in.
                                MainActivity.btn_download.setVisibility(View.VISIBLE);
                                MainActivity.btn_off.setVisibility(View.VISIBLE);
                                // The user id is the numeric pk turned into text, so 123 becomes
                                // "123". This path writes neither LoggedUser nor SharedPref; it
                                // saves only through openMainActivity.
                                openMainActivity(loggedInUser.getLong("pk") + "", loggedInUser.getString("profile_pic_url"), loggedInUser.getString("username"), loggedInUser.getString("full_name"));
                            } else {
                                SnackBarrghh.showMessage(context, getString(R.string.toast_auth_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("TAG", "ex : " + e.getLocalizedMessage());
                            SnackBarrghh.showMessage(context, getString(R.string.toast_auth_error));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("TAG", "on error : " + error.getLocalizedMessage());
                        // Any network or HTTP failure gives the generic error message without
                        // reading the response body.
                        SnackBarrghh.showAnErrorOccurredMessage(context);
                    }
                })
        );
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The web sign-in button opens the WebView flow; the login button starts the password
        // flow.
        if (id == R.id.fb_login) {
            initializeWebView();
        } else if (id == R.id.login_btn) {
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard through the login button's window token before the request is
            // sent.
            imm.hideSoftInputFromWindow(loginBtn.getWindowToken(), 0);
            // The toast shows only when both fields are empty; if either field holds text, the
            // attempt goes ahead.
            if (TextUtils.isEmpty(usernameField.getText().toString()) && TextUtils.isEmpty
                    (passwordField.getText().toString())) {
                Toast.makeText(context, "Please enter username / password", Toast.LENGTH_SHORT).show();
            } else {
                // The username is trimmed and the password is not, so spaces in a password are
                // sent as typed.
                username = usernameField.getText().toString().trim();
                password = passwordField.getText().toString();
                login();
            }
        }
    }


    /**
     * Sends the username and password stored by onClick. A success code reaches onResponse. A
     * failure reaches onErrorResponse, where the server's JSON body decides between a message
     * dialog and a two-factor prompt.
     */
    public void login() {
        progressBar.setVisibility(View.VISIBLE);
        RestClient.getInstance(context).addToRequestQueue(
                new InstagramLoginRequest(context, username, password, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("TAG", "response direct login :" + response);
                        System.out.println(response);
                        // The spinner is hidden before the reply is parsed, so a reply that fails
                        // to parse still clears it. A reply that comes after the user left this
                        // screen is dropped.
                        progressBar.setVisibility(View.GONE);
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            JSONObject jobj = new JSONObject(response);
                            System.out.println(jobj);
                            String status = jobj.getString("status");
                            if (status.equals("ok")) {
                                JSONObject loggedInUser = jobj.getJSONObject("logged_in_user");
                                // The user goes into LoggedUser's static fields first, because
                                // writeToSharedPrefs reads it from there.
                                LoggedUser.user_id = loggedInUser.getLong("pk") + "";
                                LoggedUser.username = loggedInUser.getString("username");
                                LoggedUser.profile_pic_url = loggedInUser.getString("profile_pic_url");

                                String profilePic = loggedInUser.getString("profile_pic_url");
                                String userName = loggedInUser.getString("username");
                                String fullName = loggedInUser.getString("full_name");
                                MainActivity.btn_download.setVisibility(View.VISIBLE);
                                MainActivity.btn_off.setVisibility(View.VISIBLE);

                                // Order matters: writeToSharedPrefs reads the LoggedUser values
                                // set just above, then the success message shows, then
                                // openMainActivity saves the profile and notifies the host.
                                writeToSharedPrefs();
                                SnackBarrghh.showMessage(context, getString(R.string.toast_sign_in_successful));
                                openMainActivity(LoggedUser.user_id, profilePic, userName, fullName);
                            } else {
                                SnackBarrghh.showMessage(context, getString(R.string.toast_auth_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SnackBarrghh.showMessage(context, getString(R.string.toast_auth_error));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // As on the success path, the spinner is hidden first and a reply that
                        // comes after the user left is dropped.
                        progressBar.setVisibility(View.GONE);
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            // Parses the error response body as JSON. A failure with no network
                            // response, or a body that is not JSON, throws, and the catch below
                            // turns that into the generic error message.
                            JSONObject jobj = new JSONObject(new String(error.networkResponse.data));
                            System.out.println("Error-->" + jobj);
                            String status = jobj.getString("status");
                            // An error body with status "ok" shows the server's own title and
                            // message in a dialog.
                            if (status.equals("ok")) {
                                new AlertDialog.Builder(context)
                                        .setTitle(jobj.getString("error_title"))
                                        .setMessage(jobj.getString("message"))
                                        .setPositiveButton(R.string.dialog_action_try_again, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();

                            } else if (status.equals("fail")) {
                                // A "fail" body that asks for two factors opens the code dialog
                                // with the phone number and identifier; if two_factor_required is
                                // present but false, nothing is shown. A body without that key but
                                // with a message shows an error dialog, and a body with neither
                                // shows nothing.
                                if (jobj.has("two_factor_required")) {
                                    if (jobj.getBoolean("two_factor_required")) {
                                        JSONObject twoFactorInfo = jobj.getJSONObject("two_factor_info");
                                        String identifier = twoFactorInfo.getString("two_factor_identifier");
                                        prompt2FADialog(twoFactorInfo.getString("obfuscated_phone_number"), identifier);
                                        System.out.println("identifier-->" + identifier);
                                    }
                                } else if (jobj.has("message")) {
                                    new AlertDialog.Builder(context)
                                            .setTitle(R.string.dialog_title_error)
                                            .setMessage(jobj.getString("message"))
                                            .setPositiveButton(R.string.dialog_action_try_again, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackBarrghh.showAnErrorOccurredMessage(context);
                        }
                    }
                }));
    }

    /**
     * Sends the code typed in the dialog, along with the identifier from the failed attempt and
     * the username saved by onClick. Handling mirrors login: success stores the user and notifies
     * the host, and a "fail" body that again needs two factors reopens the dialog with the
     * identifier from that reply.
     */
    public void login2FA(String identifier, String code) {
        progressBar.setVisibility(View.VISIBLE);
        RestClient.getInstance(context).addToRequestQueue(new Instagram2FRequest(context, username, code, identifier, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                progressBar.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject jobj = new JSONObject(response);
                    System.out.println(jobj);
                    String status = jobj.getString("status");
                    if (status.equals("ok")) {
                        // Unlike login, this success path leaves the buttons on MainActivity as
                        // they were.
                        JSONObject loggedInUser = jobj.getJSONObject("logged_in_user");
                        LoggedUser.user_id = loggedInUser.getLong("pk") + "";
                        LoggedUser.username = loggedInUser.getString("username");
                        LoggedUser.profile_pic_url = loggedInUser.getString("profile_pic_url");
                        writeToSharedPrefs();
                        SnackBarrghh.showMessage(context, getString(R.string.toast_sign_in_successful));
                        openMainActivity(LoggedUser.user_id, loggedInUser.getString("profile_pic_url"), loggedInUser.getString("username"), loggedInUser.getString("full_name"));
                    } else {
                        SnackBarrghh.showMessage(context, getString(R.string.toast_auth_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SnackBarrghh.showMessage(context, getString(R.string.toast_auth_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                try {
                    // As in login, a missing response or a body that is not JSON falls through to
                    // the generic error message.
                    JSONObject jobj = new JSONObject(new String(error.networkResponse.data));
                    System.out.println("Error-->" + jobj);
                    String status = jobj.getString("status");
                    if (status.equals("ok")) {
                        new AlertDialog.Builder(context)
                                .setTitle(jobj.getString("error_title"))
                                .setMessage(jobj.getString("message"))
                                .setPositiveButton(R.string.dialog_action_try_again, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    } else if (status.equals("fail")) {
                        // Same rules as in login: a true two_factor_required reopens the prompt, a
                        // false one shows nothing, and a lone message becomes an error dialog.
                        if (jobj.has("two_factor_required")) {
                            if (jobj.getBoolean("two_factor_required")) {
                                JSONObject twoFactorInfo = jobj.getJSONObject("two_factor_info");
                                prompt2FADialog(twoFactorInfo.getString("obfuscated_phone_number"), twoFactorInfo.getString("two_factor_identifier"));
                            }
                        } else if (jobj.has("message")) {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.dialog_title_error)
                                    .setMessage(jobj.getString("message"))
                                    .setPositiveButton(R.string.dialog_action_try_again, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackBarrghh.showAnErrorOccurredMessage(context);
                }
            }
        }));
    }

    /**
     * Builds the two-factor dialog. The message shows phone_number through a format string, and OK
     * passes the typed code, even an empty one, with the identifier to login2FA before closing the
     * dialog. Cancel only closes it.
     */
    public void prompt2FADialog(String phone_number, final String identifier) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_title_2fa);

        View view = getLayoutInflater().inflate(R.layout.layout_2fa_input, null);
        builder.setView(view);

        ((TextView) view.findViewById(R.id.messsageTV)).setText(getString(R.string.dialog_message_2fa, phone_number));

        final EditText editText = view.findViewById(R.id.codeET);

        builder.setPositiveButton(R.string.dialog_action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                login2FA(identifier, editText.getText().toString());
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.dialog_action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * Saves the LoggedUser values and a logged-in flag through SharedPref under fixed keys. It
     * must run after LoggedUser is filled, as the password and two-factor paths do.
     */
    public void writeToSharedPrefs() {
        SharedPref.write("USER_DP", LoggedUser.profile_pic_url);
        SharedPref.write("USERNAME", LoggedUser.username);
        SharedPref.write("USER_ID", LoggedUser.user_id);
        SharedPref.write("IS_LOGGED_IN", true);
        Log.i("TAG", "successfully logged in");
    }

    /**
     * The host activity must implement this, as onAttach checks.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
