/*
 * Shows Flickr sign-in pages in a full-screen WebView with a progress bar, and finishes once
 * navigation reaches a URL carrying an OAuth verifier. That URL is set as the result and also
 * passed to startActivity as intent data. Other links load inside the same WebView after their
 * .lang parameter is replaced with the user's chosen language. Leaving landscape orientation also
 * finishes the activity.
 */
package com.calvinix.mediaplayer.flickr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quadelix.proximus.utils.UriSplitter;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.persistance.PreferenceManager;

public class FlickrBrowser extends Activity{
	String URL;
    WebView browser;
    ProgressBar progressBar = null;
    private String TAG = FlickrBrowser.class.getName();
    private final String FLICKR_LANG_KEY = ".lang";
    private PreferenceManager preferenceManager = null;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.browser);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        preferenceManager = PreferenceManager.getPrefs(this);
        
        // Expects a flickr_url extra; getExtras returns null for an intent without extras, so this
        // line then throws.
        URL = getIntent().getExtras().getString("flickr_url");
        browser = (WebView)findViewById(R.id.mywebview);
        // A fixed tablet browser user agent string is sent with every page.
        browser.getSettings().setUserAgentString("Mozilla/5.0 (iPad; CPU OS 5_0 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3");
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        browser.loadUrl(URL);
        browser.getSettings().setLoadWithOverviewMode(true);
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @SuppressWarnings("deprecation")
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The verifier URL is not loaded here. It becomes this activity's result and the
                // data of an intent started for whatever handles that URI, and then the browser
                // closes.
                if (url.contains("oauth_verifier=")) {
                    Intent authenticationIntent = new Intent();

                    authenticationIntent.setData(Uri.parse(url));

                    setResult(Activity.RESULT_OK, authenticationIntent);
                    startActivity(authenticationIntent);

                    FlickrBrowser.this.finish();
                } else {
                    try{
                        // Replace the page's language parameter with the user's selected language
                        if(url.contains(FLICKR_LANG_KEY)) {
                            // Example: with .lang=en-us in the URL and a stored language of de-de,
                            // the text ".lang=en-us" becomes ".lang=de-de"; the old value comes
                            // from UriSplitter.getParam.
                            String region = FLICKR_LANG_KEY + "=" + UriSplitter.getParam(url, FLICKR_LANG_KEY);
                            String currentRegion = FLICKR_LANG_KEY + "=" + preferenceManager.getLanguage();
                            url = url.replace(region, currentRegion);
                        }

                        // Loading the possibly rewritten URL here and returning true keeps every
                        // navigation inside this WebView.
                        view.loadUrl(url);
                    } catch(Exception e) {
                        // A failed rewrite or load is only printed.
                        e.printStackTrace();
                    }
                }
                return true;
            }
        };

        browser.setWebViewClient(client);
        WebSettings webSettings = browser.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "on onConfigurationChanged social"+newConfig.orientation);

        // Any orientation other than landscape, including portrait, closes the browser.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            finish();
        }

        super.onConfigurationChanged(newConfig);
    }
}
