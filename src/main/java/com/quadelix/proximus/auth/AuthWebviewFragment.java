package com.quadelix.proximus.auth;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.config.Reason;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.AccessCode;

/**
 * Shows the OAuth authorization page in a WebView. When the page redirects to the redirect_uri
 * named in its URL, the "code" parameter goes to the listener's onSuccess as an AccessCode; an
 * "error" parameter, or closing the dialog before a code arrived, goes to onFailiure(CANCELLED).
 */
public class AuthWebviewFragment extends DialogFragment {

	private static final String TAG = "AuthWebviewFragment";
	private static final String ARG_URL = "url";
	private static final String ARG_DO_NOT_DISMISS = "do_not_dismiss";

	private RequestResult accessCodeListener;
	private WebView webView;
	private ProgressBar progressBar;
	private boolean loading = false;
	private boolean finished = false;

	/**
	 * With doNotDismiss the dialog stays open after the code arrives, until the caller dismisses
	 * it; otherwise it closes at once.
	 */
	public static AuthWebviewFragment showAuthDialog(FragmentManager fragmentManager, String url,
			boolean doNotDismiss) {
		AuthWebviewFragment fragment = new AuthWebviewFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		args.putBoolean(ARG_DO_NOT_DISMISS, doNotDismiss);
		fragment.setArguments(args);
		fragment.show(fragmentManager, TAG);
		return fragment;
	}

	public void setAccessCodeListener(RequestResult listener) {
		this.accessCodeListener = listener;
	}

	/** Hides the page behind a spinner while the code is being exchanged. */
	public void showLoading() {
		loading = true;
		updateViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AuthClient());
		root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(getActivity());
		root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		updateViews();
		webView.loadUrl(getArguments().getString(ARG_URL));
		return root;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (!finished) {
			finished = true;
			if (accessCodeListener != null)
				accessCodeListener.onFailiure(Reason.CANCELLED);
		}
	}

	private void updateViews() {
		if (webView != null)
			webView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		if (progressBar != null)
			progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns true when url is the redirect back to the app, which is then handled here and not
	 * loaded.
	 */
	private boolean handleRedirect(String url) {
		String redirectUri = Uri.parse(getArguments().getString(ARG_URL)).getQueryParameter("redirect_uri");
		if (url == null || redirectUri == null || !url.startsWith(redirectUri))
			return false;
		if (finished)
			return true;
		finished = true;
		Uri uri = Uri.parse(url);
		String code = uri.getQueryParameter("code");
		Log.v(TAG, "redirect received, code " + (code != null));
		if (code != null) {
			// The authorization page signs in through an identity-provider adapter for the
			// MyProximus account; without one it is the cloud's own sign-in.
			Proximus.Service service = Uri.parse(getArguments().getString(ARG_URL))
					.getQueryParameter("IdpAdapterId") != null ? Proximus.Service.MYPROXIMUS
					: Proximus.Service.PROXIMUS_CLOUD;
			if (accessCodeListener != null)
				accessCodeListener.onSuccess(new AccessCode(code, service));
			if (!getArguments().getBoolean(ARG_DO_NOT_DISMISS))
				dismissAllowingStateLoss();
		} else {
			if (accessCodeListener != null)
				accessCodeListener.onFailiure(Reason.CANCELLED);
			dismissAllowingStateLoss();
		}
		return true;
	}

	private class AuthClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleRedirect(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (handleRedirect(url)) {
				view.stopLoading();
				return;
			}
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			updateViews();
		}
	}
}
