/*
 * Shows the launch splash, locks orientation, and after the root view's first layout stores the
 * longer screen side in CommonFunctions.windowHeight before waiting SPLASH_DURATION and routing
 * on. onStart sends a device-info analytics event and, while the first-time language flag is set,
 * matches the device locale against the supported languages to store a language code and index,
 * then clears the flag. onSplashEnd opens StartUpActivity with the tutorial enabled when
 * pref_start_up is set, otherwise MediaPlayerActivity, and finishes. onDestroy removes pending
 * handler callbacks so the delayed routing cannot fire after teardown.
 */
package com.calvinix.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.calvinix.mediaplayer.google_analytics.GoogleAnalyticsHelper;
import com.calvinix.mediaplayer.model.LanguageItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.Locale;

public class SplashScreenActivity extends Activity {
    private static final String TAG = "SplashScreenActivity";
    /**
     * Delay in milliseconds between the first layout and onSplashEnd.
     */
    private static final long SPLASH_DURATION = 1500;
    private CountDownTimer countDownTimer = null;
    private Handler handler = null;
    private PreferenceManager preferenceManager;

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.header_bg_grad);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(
                    isTablet() ? getResources().getColor(android.R.color.black) : getResources()
                            .getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        // Tablets follow the sensor within landscape, while phones are fixed to portrait.
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        preferenceManager = PreferenceManager.getPrefs(this);
        rootView = findViewById(R.id.splash_rootview);

        if (rootView != null)
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            int width = rootView.getWidth();
                            int height = rootView.getHeight();
                            // Records the longer side whatever the orientation, so a 1080x1920
                            // view stores 1920 either way.
                            if (height > width)
                                CommonFunctions.windowHeight = height;
                            else
                                CommonFunctions.windowHeight = width;

                            // The listener is removed because global layout fires repeatedly and
                            // the delayed routing must be posted only once; the newer removal
                            // method exists from Jelly Bean on, and older versions use the older
                            // method name.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            // The splash delay starts after the first layout, not in onCreate, so
                            // the window size is known before the next screen opens.
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onSplashEnd();
                                }
                            }, SPLASH_DURATION);
                        }
                    });
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendAnalytics();

        if (preferenceManager.getFirstTimeLanguageCheck()) {
            ArrayList<String> languages = new ArrayList<String>();
            String language_code = Locale.getDefault().getLanguage();
            ArrayList<LanguageItem> languageCodes = LanguageItem.getLanguages(this);

            // A matching locale stores its upper-case code and an index, for example "nl" gives NL
            // and 1, "fr" gives FR and 0, and any other supported language gives 2; with no match
            // the language preferences are left untouched.
            for (int i = 0; i < languageCodes.size(); i++) {
                LanguageItem item = LanguageItem.getLanguages(this).get(i);
                if (item.getLanguage().equalsIgnoreCase(language_code)) {

                    preferenceManager.setLanguage(language_code.toUpperCase());
                    Log.d(TAG, "Local Language =" + language_code.toUpperCase());

                    if ((language_code.toUpperCase()).equals("NL")) {
                        preferenceManager.setAppLanguage(1);
                    } else if (language_code.toUpperCase().equals("FR")) {
                        preferenceManager.setAppLanguage(0);
                    } else {
                        preferenceManager.setAppLanguage(2);
                    }

                }
                Log.d(TAG, "Local Language::" + language_code.toUpperCase());
            }

            // Cleared whether or not a match was found, so the detection runs only while the flag
            // is still set.
            preferenceManager.setFirstTimeLanguageCheck(false);
        }

    }

    private void onSplashEnd() {

        if (preferenceManager.getBoolPref("pref_start_up")) {

            Intent intent = new Intent(SplashScreenActivity.this, StartUpActivity.class);
            intent.putExtra("enable_tutorial", true);

            startActivity(intent);
        } else {

            Intent intent = new Intent(SplashScreenActivity.this, MediaPlayerActivity.class);
            intent.putExtra("SHOW_TUTORIAL", false);

            startActivity(intent);
        }

        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Send Analytics Event for Open app
     */
    private void sendAnalytics() {
        String category = GoogleAnalyticsHelper.Categories.DEVICE_INFO.getValue();
        // Builds text such as "Android Phone and OS " followed by the value from
        // CommonFunctions.getAndroidVersion().
        String action =
                isTablet() ? "Android Tablet and OS " + CommonFunctions.getAndroidVersion()
                        : "Android Phone and OS " + CommonFunctions.getAndroidVersion();
        String label = CommonFunctions.getDayTime();

        sendAnalytics(category, action, label);
    }

    public void sendAnalytics(String category, String action, String label) {
        // Relies on the application object being a MediaPlayerApplication, otherwise the cast
        // throws.
        MediaPlayerApplication application = (MediaPlayerApplication) getApplication();
        application.sendAnalytics(category, action, label);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (handler != null) {
            // A null token removes every pending callback, including the delayed onSplashEnd.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /** Check whether current device is tablet */
    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }
}
