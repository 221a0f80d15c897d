/*
 * Runs the startup screen, which shows either a terms-and-conditions page in a WebView or a
 * swipeable pager with a row of indicator dots, depending on the stored "pref_start_up" flag.
 * onCreate styles the system bars, locks the orientation and inflates the layout, then calls
 * initView, initModel, initController and loadText in that order. That order matters because the
 * later steps use the views initView looks up. Page changes update the dots and are passed on to a
 * listener registered through setonPageChangeListner, and the accept button swaps the terms panel
 * for the pager panel.
 */
package com.calvinix.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvinix.mediaplayer.adapters.MyPagerAdapter;
import com.calvinix.mediaplayer.listeners.PagerChangeListner;
import com.calvinix.mediaplayer.model.LanguageItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.Locale;

public class StartUpActivity extends FragmentActivity {
    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * to access previous and next wizard steps.
     */
    private ViewPager mPager;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private MyPagerAdapter mPagerAdapter;
    private LinearLayout page_controller;

    private View lyt_first;
    private RelativeLayout lyt_second;
    private Button btn_accept_terms;
    PreferenceManager preferenceManager;
    public static final String ENABLE_TUTORIAL = "enable_tutorial";
    private boolean enableTutorialBtn = true;
    WebView termsAndConditionsView;
    PagerChangeListner pagerChangeListner;
    LinearLayout lytScrollChild;
    int currentPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status and navigation bar colours are set only from Lollipop on, because
        // Window.setStatusBarColor and setNavigationBarColor first appear at API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            Drawable background = getResources().getDrawable(R.drawable.header_bg_grad);
            // Lets the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.header_start));
            // Tablets get a black navigation bar, while phones get the gradient's end colour so
            // the bar continues the header background.
            window.setNavigationBarColor(isTablet() ? getResources().getColor(android.R.color.black): getResources().getColor(R.color.header_end));
            window.setBackgroundDrawable(background);
        }
        // With no extra in the launching intent this defaults to true, and initModel passes it to
        // the pager adapter.
        enableTutorialBtn = getIntent().getBooleanExtra(ENABLE_TUTORIAL, true);
        // Tablets are locked to landscape, either way round as the sensor decides, and phones are
        // locked to portrait.
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_start_up);
        initView();
        initModel();
        initController();
        loadText();
    }

    /**
     * Compares the device's default language with each entry from LanguageItem.getLanguages. On a
     * match it stores the upper-cased code and an app language index: "nl" gives 1, "fr" gives 0
     * and any other matched code gives 2. The stored language is applied through CommonFunctions
     * even when nothing matched, in which case the previously stored language is applied again.
     */
    private void checkForLanguageOnDevice() {
        ArrayList<String> parsedLanguages = new ArrayList<String>();

        String language_code = Locale.getDefault().getLanguage();
        ArrayList<LanguageItem> languageCodes = LanguageItem.getLanguages(this);
        for (int i = 0; i < languageCodes.size(); i++) {
            LanguageItem currentLang = LanguageItem.getLanguages(this).get(i);
            if (currentLang.getLanguage().equalsIgnoreCase(language_code)) {
                preferenceManager.setLanguage(language_code.toUpperCase());
                Log.e("Tag","Local Language::" + language_code.toUpperCase());
                if (language_code.toUpperCase().equals("NL")) {
                    preferenceManager.setAppLanguage(1);
                } else if (language_code.toUpperCase().equals("FR")) {
                    preferenceManager.setAppLanguage(0);
                } else {
                    preferenceManager.setAppLanguage(2);
                }
            }
        }
        CommonFunctions.changeLanguage(preferenceManager, StartUpActivity.this, preferenceManager.getLanguage());
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void loadText() {
        // JavaScript is enabled for the local terms page, and from Jelly Bean on, pages loaded
        // from file URLs may also reach other origins.
        termsAndConditionsView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            termsAndConditionsView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }


        Locale currentLocale = Locale.getDefault();
        String language = null;

        if (currentLocale != null) {
            language = currentLocale.getLanguage();
        }

        // English is the fallback for any language not listed below, so a device set to "it" loads
        // termsandconditions_en.html.
        String path = "file:///android_asset/TermsAndConditions/termsandconditions_en.html";

        if (language != null) {
            // The match ignores case, so "DE" and "de" both select the German asset.
            if (language.equalsIgnoreCase("de")) {
                path = "file:///android_asset/TermsAndConditions/termsandconditions_de.html";
            } else if (language.equalsIgnoreCase("es")) {
                path = "file:///android_asset/TermsAndConditions/termsandconditions_es.html";
            } else if (language.equalsIgnoreCase("fr")) {
                path = "file:///android_asset/TermsAndConditions/termsandconditions_fr.html";
            } else if (language.equalsIgnoreCase("nl")) {
                path = "file:///android_asset/TermsAndConditions/termsandconditions_nl.html";
            } else if (language.equalsIgnoreCase("pt")) {
                path = "file:///android_asset/TermsAndConditions/termsandconditions_pt.html";
            } else if (language.equalsIgnoreCase("tr")) {
                path = "file:///android_asset/TermsAndConditions/termsandconditions_tr.html";
            }
        }

        // http and https links are handed to an external app; every other scheme loads inside
        // the WebView because false is returned.
        termsAndConditionsView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Loading starts only after the client is attached, so links on the very first page are
        // already routed by shouldOverrideUrlLoading.
        termsAndConditionsView.loadUrl(path);
    }

    public boolean isTablet() {
        // The value comes from a boolean resource, so it follows whichever resource folder matches
        // the current device configuration.
        return this.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Looks up the views, marks the first indicator dot as selected and chooses the visible panel.
     * The terms panel (lyt_second) is shown by default, and the pager panel (lyt_first) replaces
     * it when the "pref_start_up" preference is false.
     */
    private void initView() {
        mPager = (ViewPager) findViewById(R.id.pager_start_up);
        page_controller = (LinearLayout) findViewById(R.id.page_controller);
        // The first dot is selected here so the indicator matches page 0 before any swipe has
        // happened.
        page_controller.getChildAt(0).setSelected(true);
        lyt_second = (RelativeLayout) findViewById(R.id.lyt_second);
        lyt_first = (RelativeLayout) findViewById(R.id.lyt_first);
        preferenceManager = PreferenceManager.getPrefs(StartUpActivity.this);

        lyt_first = findViewById(R.id.lyt_first);
        preferenceManager = PreferenceManager.getPrefs(StartUpActivity.this);
        btn_accept_terms = (Button) findViewById(R.id.btn_accept_terms);

        lyt_first.setVisibility(View.GONE);
        lyt_second.setVisibility(View.VISIBLE);
        termsAndConditionsView = (WebView) findViewById(R.id.terms_and_conditions_webview);

        // This local variable hides the field of the same name for the rest of the method.
        PreferenceManager preferenceManager = PreferenceManager.getPrefs(this);
        if (preferenceManager != null) {
            if (!preferenceManager.getBoolPref("pref_start_up")) {
                lyt_second.setVisibility(View.GONE);
                lyt_first.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Estimates the screen diagonal in whole inches, whatever the orientation. The shorter side is
     * treated as the width and the longer as the height, each is divided by densityDpi, and the
     * hypotenuse is truncated. For example, 1080x1920 at 480 dpi gives 2.25 and 4.0 inches,
     * sqrt(21.0625) is about 4.59, and the result is 4.
     */
    private int checkForScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = 0, y = 0;
        int density = dm.densityDpi;
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int realHeight;
        int realWidth;
        // Swapping the sides in landscape keeps x as the short side, so both orientations give the
        // same result.
        if (height > width) {
            realWidth = width;
            realHeight = height;
        } else {
            realWidth = height;
            realHeight = width;
        }

        y = realHeight / (double) density;
        x = realWidth / (double) density;

        double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // The cast truncates rather than rounds, so 6.9 inches returns 6.
        return (int) screenInches;
    }

    private void initModel() {
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // The tutorial flag from the intent is handed to the adapter before the adapter is
        // attached to the pager.
        mPagerAdapter.setEnableTutorial(enableTutorialBtn);
        mPager.setAdapter(mPagerAdapter);

    }

    private void initController() {
        // On each page change this records the position and notifies pagerChangeListner, which has
        // no null check here. So setonPageChangeListner must already have been called by the time
        // the user first changes page.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                pagerChangeListner.onPageChange(position);
                // Exactly one dot ends up selected: with three dots and position 1, child 1 is
                // selected and children 0 and 2 are cleared.
                for (int i = 0; i < page_controller.getChildCount(); i++) {
                    if (i == position) {
                        page_controller.getChildAt(i).setSelected(true);
                    } else {
                        page_controller.getChildAt(i).setSelected(false);
                    }
                }
            }
        });

        btn_accept_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting only swaps which panel is visible.
                lyt_second.setVisibility(View.GONE);
                lyt_first.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stores the single receiver of page-change events, and a later call replaces the earlier one.
     */
    public void setonPageChangeListner(PagerChangeListner pagerChangeListner) {
        this.pagerChangeListner = pagerChangeListner;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
