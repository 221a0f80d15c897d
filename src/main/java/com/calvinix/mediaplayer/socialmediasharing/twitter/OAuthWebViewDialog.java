package com.calvinix.mediaplayer.socialmediasharing.twitter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's sign-in page given in the STRING_EXTRA_AUTHENCATION_URL extra. When the page
 * sends the browser to TWITTER_CALLBACK_URL, the activity ends with RESULT_OK and that callback
 * address (which carries the verifier) as the result's data. Back ends it with RESULT_CANCELED.
 */
public class OAuthWebViewDialog extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(ConstantValues.STRING_EXTRA_AUTHENCATION_URL);
		if (TextUtils.isEmpty(url)) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return finishOnCallback(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!finishOnCallback(url)) {
					super.onPageStarted(view, url, favicon);
				}
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}

	private boolean finishOnCallback(String url) {
		if (url == null || !url.startsWith(ConstantValues.TWITTER_CALLBACK_URL)) {
			return false;
		}
		if (!isFinishing()) {
			Intent data = new Intent();
			data.setData(Uri.parse(url));
			setResult(RESULT_OK, data);
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}
