/*
 * Shows the account settings: two list views are filled from string arrays, and toggle events from
 * the first list's adapter log the user in or out of Picasa, Flickr, YouTube, Facebook or Twitter
 * by row position. Login state lives in static flags on MediaPlayerActivity, which onCreateView
 * seeds from stored preferences and module checks. The toggle handler and async callbacks then
 * update those flags and refresh the first list's adapter. Flickr finishes its browser round trip
 * in onResume by reading the callback intent, Twitter through twitterActivityResult and a
 * background token exchange, and Facebook through onActivityResult. The fragment registers with
 * Actions in onCreate and unregisters in onDestroy, so account-status events also refresh the
 * list.
 */
package com.calvinix.mediaplayer.fragments.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;
import com.quadelix.proximus.config.Reason;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.SettingsAdapter;
import com.calvinix.mediaplayer.adapters.SettingsProximusAdapter;
import com.calvinix.mediaplayer.fbalbum.FacebookBase;
import com.calvinix.mediaplayer.flickr.FlickrBase;
import com.calvinix.mediaplayer.flickr.GetOAuthTokenTask;
import com.calvinix.mediaplayer.flickr.OAuthTask;
import com.calvinix.mediaplayer.fragments.ContextViewFragment;
import com.calvinix.mediaplayer.interfaces.SettingsInterface;
import com.calvinix.mediaplayer.listeners.OnActions;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.socialmediasharing.ShareManager;
import com.calvinix.mediaplayer.socialmediasharing.TwitterHelper;
import com.calvinix.mediaplayer.socialmediasharing.twitter.ConstantValues;
import com.calvinix.mediaplayer.socialmediasharing.twitter.TwitterUtil;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.PicasaModule;
import com.calvinix.mediaplayer.utils.YouTubeModule;
import com.calvinix.mediaplayer.utils.youtube.GoogleAuthFragment;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * This fragment displays the account settings and handles the Picasa, Flickr,
 * YouTube, Facebook and Twitter login and logout.
 */
public class SettingsFragment extends ContextViewFragment implements SettingsInterface, OnActions {

    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITION = "position";
    ListView listView;
    ProgressBar progressBar;
    YouTubeModule youTubeModule;
    ArrayList<String> accounts = new ArrayList<String>();
    ArrayList<String> proximus_accounts = new ArrayList<String>();
    View view;
    String[] browse;
    String[] prox_acoount;
    ShareManager shareManager;
    /**
     * Preferences file holding the Flickr token, secret, user name and user id; the Flickr logout
     * clears these same four keys.
     */
    SharedPreferences sp;
    /**
     * Default preferences holding the Twitter token, secret and logged-in flag, shared with the
     * background token task.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor settings;
    PreferenceManager preferenceManager;
    ListView proximus_list;
    String TAG = "SettingsFragment";
    MediaPlayerApplication mApp;
    Activity mediaPlayerActivity;
    private ArrayList<String> languages_list = new ArrayList<String>();
    String[] tag;
    String SHARED_PREF_NAME = "accountName";
    SettingsAdapter settingsAdapter;
    SettingsProximusAdapter settingsProximusAdapter;
    /**
     * Created only when a Facebook login starts, and reused by onActivityResult to hand the login
     * result back to the Facebook SDK.
     */
    private CallbackManager callbackManager;
    PicasaModule picasaModule = null;

    /**
     * Read once in onCreateView and not re-read after a Flickr logout, so getOauth keeps building
     * from the values loaded when the view was made.
     */
    String oauthTokenString = null;
    String tokenSecret = null;

    /***
     * Triggered when fragment view is created
     *
     * @param inflater           - inflater
     * @param container          - container
     * @param savedInstanceState - savedInstanceState
     * @return - view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settings = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        mediaPlayerActivity = getActivity();
        mApp = (MediaPlayerApplication) mediaPlayerActivity.getApplicationContext();
        picasaModule = new PicasaModule(getActivity(), AppContext.SETTINGS, getActivity().getPreferences(Context.MODE_PRIVATE));
        youTubeModule = new YouTubeModule(AppContext.SETTINGS, getActivity(), null, null);
        sp = this.getActivity().getSharedPreferences(
                "flickrj-android-sample-pref", Context.MODE_PRIVATE);
        shareManager = new ShareManager(getActivity());

        // Flickr counts as logged in only when both the token and the secret are stored; either
        // one missing sets the flag false.
        oauthTokenString = sp.getString("flickrj-android-oauthToken", null);
        tokenSecret = sp.getString("flickrj-android-tokenSecret", null);

        if (oauthTokenString != null && tokenSecret != null) {
            MediaPlayerActivity.isFlickrLoggedIn = true;
        } else {
            MediaPlayerActivity.isFlickrLoggedIn = false;
        }

        sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        // The other services' flags come from their own modules or preferences, so the static
        // flags match stored state each time the view is rebuilt.
        MediaPlayerActivity.isPicasaLogged = picasaModule.isLogined();
        boolean isTwitterLoggedIn = sharedPreferences.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);

        MediaPlayerActivity.isYouTubeLoggedIn = youTubeModule.isLogined();

        Log.e(TAG, "API:::" + FinalVariables.API);
        MediaPlayerActivity.isTwitterLoggedIn = isTwitterLoggedIn;

        preferenceManager = PreferenceManager.getPrefs(this.getActivity());
        MediaPlayerActivity.isFacebookLoggedIn = preferenceManager.getFacebookLoggedIn();

        Log.e(TAG, "facebok login value::" + MediaPlayerActivity.isFacebookLoggedIn);


        preferenceManager.setSelectedMedia("Settings");

        view = inflater
                .inflate(R.layout.settings_page, container, false);
        listView = (ListView) view.findViewById(R.id.listview_act);
        proximus_list = (ListView) view.findViewById(R.id.proximus_list);
        progressBar = (ProgressBar) view.findViewById(R.id.settings_progresbar);

        // The lists must be filled before the adapters are built, since each adapter is given its
        // list here.
        loadAccounts();

        settingsAdapter = new SettingsAdapter(this.getActivity(), accounts);
        settingsProximusAdapter = new SettingsProximusAdapter(this.getActivity(), proximus_accounts);
        listView.setAdapter(settingsAdapter);
        proximus_list.setAdapter(settingsProximusAdapter);
        // Makes this fragment the receiver of toggle changes, which arrive in
        // ToggleButtonChangeListener with the row position.
        settingsAdapter.setToggleButton(this);


        return view;
    }

    private void loadAccounts() {
        // Rows are appended on each call, so the lists grow by the array contents every time this
        // runs; an empty array adds nothing.
        browse = getResources().getStringArray(R.array.Account_names);
        if (browse != null && browse.length > 0) {
            for (String browseItem : browse)
                accounts.add(browseItem);
        }
        prox_acoount = getResources().getStringArray(R.array.Proximus_Accounts);
        if (prox_acoount != null && prox_acoount.length > 0) {
            for (String browseItem : prox_acoount)
                proximus_accounts.add(browseItem);
        }

    }

    public static SettingsFragment newInstance(String title, String position) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Registration happens here, before the view exists, which is why onAction checks the adapter
     * for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Actions.addListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before teardown so Actions no longer calls back into a destroyed fragment.
        Actions.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The Flickr callback intent is only checked while not logged in, so a later resume does
        // not repeat the token exchange.
        if (!MediaPlayerActivity.isFlickrLoggedIn) {
            onResumeFlickr();
        }
        // Hides any spinner left visible by a Flickr or Twitter login step once the fragment is
        // back in front.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

    }

    private void onResumeFlickr() {
        FlickrBase flickrBase = FlickrBase.getInstance(this.getActivity());
        Log.e(TAG, "flickr onResume");
        Uri uri;
        Intent intent = getActivity().getIntent();
        String scheme = intent.getScheme();
        OAuth tempOauth = flickrBase.getOAuthToken();


        // Acts only when the activity was started by the Flickr callback scheme and no Flickr user
        // is known yet.
        if (FlickrBase.FLICKR_CALLBACK_SCHEME.equals(scheme) && (tempOauth == null || tempOauth.getUser() == null)) {
            uri = intent.getData();
            String query = uri.getQuery();
            // Expects exactly two query parameters; any other count skips the exchange. For
            // "oauth_token=abc&oauth_verifier=xyz", the token is "abc" and the verifier is "xyz",
            // each taken as the text after its first "=".
            String[] data = query.split("&");
            if (data != null && data.length == 2) {
                String oauthToken = data[0].substring(data[0].indexOf("=") + 1);
                String oauthVerifier = data[1].substring(data[1].indexOf("=") + 1);
                OAuth oAuth = flickrBase.getOAuthToken();
                // The token secret from the earlier request step is needed for the exchange, so
                // without it nothing happens and the flag stays false.
                if (oAuth != null && oAuth.getToken() != null && oAuth.getToken().getOauthTokenSecret() != null) {
                    MediaPlayerActivity.isFlickrLoggedIn = true;
                    Log.e(TAG, "Flickr status logged in ::" + MediaPlayerActivity.isFlickrLoggedIn);
                    notifyDataSetChanged();
                    GetOAuthTokenTask getOAuthTokenTask = new GetOAuthTokenTask(this.getActivity());
                    // The flag is set and the list refreshed before this task runs, so the row
                    // shows logged in while the access token is still being fetched.
                    getOAuthTokenTask.execute(new String[]{oauthToken, oAuth.getToken().getOauthTokenSecret(), oauthVerifier});
                }
            }
        }

    }


    @Override
    public void ToggleButtonChangeListener(boolean isChecked, int position) {

        Log.e(TAG, "toggleButton::" + isChecked + "::" + position);
        // Stores the toggled row in a static field on the application object, which other code can
        // read back.
        MediaPlayerApplication.position = position;
        // The position picks the service: 0 Picasa, 1 Flickr, 2 YouTube, 3 Facebook and 4 Twitter;
        // any other value only refreshes the list.
        switch (position) {
            case 0:
                if (isChecked) {
                    // The flag changes only in onSuccess; loading and failure leave it and the
                    // list as they are.
                    if (!MediaPlayerActivity.isPicasaLogged) { //Login
                        picasaModule.login(new GoogleAuthFragment.YtResult() {
                            @Override
                            public void onLoading() {
                            }

                            @Override
                            public void onFailiure(Reason reason) {
                            }

                            @Override
                            public void onSuccess(Object data) {
                                MediaPlayerActivity.isPicasaLogged = true;
                                notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    picasaModule.logOut(); //Logout
                    MediaPlayerActivity.isPicasaLogged = false;
                }
                break;
            case 1:
                if (isChecked) {
                    //login
                    if (!MediaPlayerActivity.isFlickrLoggedIn) {
                        // The spinner stays up until onResume hides it after the browser step
                        // returns.
                        progressBar.setVisibility(View.VISIBLE);
                        FlickrBase.getInstance(getActivity());
                        // A new OAuthTask starts only when no stored token exists or no user id
                        // was saved with it.
                        OAuth oath = getOauth();
                        if (oath == null || oath.getUser() == null) {
                            Log.e(TAG, "flickr oath null");
                            OAuthTask oAuthTask = new OAuthTask(getActivity());
                            oAuthTask.execute();
                        }
                    }
                } else {
                    Log.e(TAG, "Logout from Flickr");
                    //logout
                    SharedPreferences.Editor editor = sp.edit();
                    // commit writes synchronously, so the keys are cleared before the cookies are
                    // removed and the flag is reset.
                    editor.putString("flickrj-android-oauthToken", null);
                    editor.putString("flickrj-android-tokenSecret", null);
                    editor.putString("flickrj-android-userName", null);
                    editor.putString("flickrj-android-userId", null);
                    editor.commit();


                    /*Clear WebView cookies*/
                    CookieSyncManager.createInstance(this.getActivity());
                    // Removing all WebView cookies drops any browser session, so the next login
                    // asks for credentials again; this clears cookies for every site, not only
                    // Flickr.
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();

                    MediaPlayerActivity.isFlickrLoggedIn = false;
                }
                break;
            case 2:

                if (isChecked) { //login
                    if (!MediaPlayerActivity.isYouTubeLoggedIn) {
                        // Unlike Picasa, a failed YouTube login also clears the flag and refreshes
                        // the list.
                        youTubeModule.loginToYoutube(new GoogleAuthFragment.YtResult() {
                            @Override
                            public void onSuccess(Object data) {
                                MediaPlayerActivity.isYouTubeLoggedIn = true;
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailiure(Reason reason) {
                                MediaPlayerActivity.isYouTubeLoggedIn = false;
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoading() {
                            }
                        });

                    }
                } else {
                    youTubeModule.logout(); //logout
                    MediaPlayerActivity.isYouTubeLoggedIn = false;
                }
                break;
            case 3:

                mApp.setCurrentRequest(-1);
                FacebookBase facebookBase = new FacebookBase();
                if (facebookBase != null) {
                    if (isChecked) {  //login
                        // A fresh callback manager for each login attempt replaces any earlier
                        // one, so results are routed only to the latest request.
                        callbackManager = CallbackManager.Factory.create();
                        facebookBase.initLogInWithReadPermissions(getActivity(), new FacebookBase.FbLoginListener() {
                            // Each outcome only refreshes the list; this handler does not set the
                            // Facebook login flag itself.
                            @Override
                            public void onLogin(LoginResult loginResult) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoginError(FacebookException exception) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onLoginCancel() {
                                notifyDataSetChanged();
                            }
                        }, callbackManager);

                    } else {
                        facebookBase.setLogout();  //logout
                        notifyDataSetChanged();
                    }
                }
                break;
            case 4:
                mApp.setCurrentRequest(-1);
                if (isChecked) {
                    //Login
                    if (!MediaPlayerActivity.isTwitterLoggedIn) {
                        // The spinner is hidden again by twitterActivityResult or onResume once
                        // the browser step returns.
                        progressBar.setVisibility(View.VISIBLE);
                        TwitterHelper twAsyncTask = new TwitterHelper(this.getActivity());
                        // Passing null sends no tweet; the helper is used here only to start the
                        // login flow.
                        twAsyncTask.tweet(null);
                    }

                } else {
                    //Logout
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Blank strings, not removed keys, mark the Twitter token and secret as
                    // cleared, and the flag is set false in the same commit.
                    editor.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
                    editor.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
                    editor.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
                    editor.commit();

                    // Resets the stored request token so the next login starts a new request step.
                    TwitterUtil.getInstance().resetRequestToken();
                    CookieSyncManager.createInstance(this.getActivity());
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();

                    MediaPlayerActivity.isTwitterLoggedIn = false;
                }
                break;

            default:
                break;
        }

        // Runs after every case, so the list is refreshed even when a login is still pending.
        notifyDataSetChanged();


    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager only exists once a Facebook login was started
        if (callbackManager != null) {
            // Without this hand-off the Facebook SDK never receives the login result started in
            // the toggle handler.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void onAction(Actions.ActionEvent event) {
        // Only the account-status event refreshes the list; other events and null are ignored.
        if (event != null && event == Actions.ActionEvent.ACCOUNT_STATUS_CHANGED) {
            if (settingsAdapter != null) {
                settingsAdapter.notifyDataSetChanged();
            }
        }
    }


    public void notifyDataSetChanged() {
        // Has no null check, so callers must run after onCreateView has built the adapter.
        settingsAdapter.notifyDataSetChanged();
    }


    public void twitterActivityResult(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // A missing verifier parameter still reaches the task as null, and the task then
                // skips the exchange.
                String verifier = uri.getQueryParameter(ConstantValues.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
                new TwitterGetAccessTokenTask().execute(verifier);
            }
        }
        // Hidden whether or not the intent carried data, so a cancelled login does not leave the
        // spinner showing.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Trades the stored request token and the browser verifier for a Twitter access token off the
     * main thread, then updates the flag and the list on the main thread.
     */
    class TwitterGetAccessTokenTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            Twitter twitter = TwitterUtil.getInstance().getTwitter();
            RequestToken requestToken = TwitterUtil.getInstance().getRequestToken();
            // A null or empty verifier skips the network call and stores nothing.
            if (params[0] != null && params[0].length() > 0) {
                try {
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);
                    // Uses the application context, so the write does not depend on the fragment
                    // still being attached.
                    SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(mApp);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, accessToken.getToken());
                    editor.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, accessToken.getTokenSecret());
                    editor.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true);
                    editor.commit();
                } catch (TwitterException e) {
                    // A failed exchange is only printed and stores no token.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, so the static flag and the adapter are
            // changed there rather than in the background.
            MediaPlayerActivity.isTwitterLoggedIn = true;
            notifyDataSetChanged();
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
            Log.e(TAG, "finished logging");
        }
    }

    /**
     * Builds a Flickr OAuth object from the token fields read in onCreateView and the stored user
     * name and id, and returns null when both token fields are null.
     */
    public OAuth getOauth() {
        OAuth oath = null;
        if (oauthTokenString != null || tokenSecret != null) {
            oath = new OAuth();
            String userName = sp.getString("flickrj-android-userName", null);
            String userId = sp.getString("flickrj-android-userId", null);
            // A user is attached only when a user id was saved, so the caller treats a missing id
            // as not logged in and starts a new OAuthTask.
            if (userId != null) {
                User user = new User();
                user.setUsername(userName);
                user.setId(userId);
                oath.setUser(user);
            }
            OAuthToken oauthToken = new OAuthToken();
            oath.setToken(oauthToken);
            oauthToken.setOauthToken(oauthTokenString);
            oauthToken.setOauthTokenSecret(tokenSecret);
        }
        return oath;
    }

    @Override
    public void refreshViews() {

    }
}
