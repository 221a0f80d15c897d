/*
 * Shows a dialog-style screen where the user writes a message and posts a media item to one
 * network, chosen by the "sharingkey" intent extra. onCreate copies the intent extras into a
 * ShareItems object, sets the header and privacy selector for that network, and sends the post
 * through ShareManager when the soft keyboard's done action fires. For the facebook key it also
 * creates a callback manager, logs in with read permission if needed, and fills the list that the
 * privacy selector dialog shows. ShareManager reports back through onSuccess, which closes the
 * screen with RESULT_OK, or onError, which hides the loading overlay so the user can retry.
 */
package com.calvinix.mediaplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.calvinix.mediaplayer.adapters.FaceBookPrivacyListAdapter;
import com.calvinix.mediaplayer.fbalbum.FacebookBase;
import com.calvinix.mediaplayer.listeners.OnShareListener;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.socialmediasharing.ShareItems;
import com.calvinix.mediaplayer.socialmediasharing.ShareManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.dortelix.sdk.CalviNixMediaItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialMediaShareActivity extends FragmentActivity implements
		OnShareListener {
	/**
	 * Network key from the sharingkey extra; compared against twitter, facebook and googleplus to
	 * pick the header, the privacy selector, the share call and which lifecycle calls reach
	 * ShareManager.
	 */
	String value = "";
	/**
	 * Replaced by the enclosingurl extra whenever extras are present; it is only logged here,
	 * while ShareItems gets the extra's value.
	 */
	String enclosingUrl = "http://static.guim.co.uk/sys-images/Guardian/Pix/pictures/2014/4/11/1397210130748/Spring-Lamb.-Image-shot-2-011.jpg";
	static Activity activity;
	String thumbnailUrl = "";
	String videoTitle = "";
	ShareItems shareItems = new ShareItems();
	ShareManager shareManager;
	CalviNixMediaItem.MediaType itemType;
	Source source;
	private EditText edtMessage;

    /**
     * Static so getCallbackManager can hand it out; created only for the facebook key, so it stays
     * null for the other networks.
     */
    static private CallbackManager callbackManager;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window styling calls that exist only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = getWindow();
			Drawable background = getResources().getDrawable(
					R.drawable.header_bg_grad);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(
					android.R.color.transparent));
			// Black navigation bar on tablets, transparent on phones.
			window.setNavigationBarColor(isTablet() ? getResources().getColor(
					android.R.color.black) : getResources().getColor(
					android.R.color.transparent));
			window.setBackgroundDrawable(background);
		}
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept so the later shareWithFacebook call can receive the bundle this activity was
        // created with.
        savedInstanceStateUiHelper =savedInstanceState;


		setContentView(R.layout.social_media_share);
		// Outside taps do not dismiss the screen; the close button is the only way out before a
		// share succeeds.
		setFinishOnTouchOutside(false);

		activity = this;

		Bundle extras = getIntent().getExtras();
		shareManager = new ShareManager(this);
		// Registers this activity so ShareManager's results arrive in onSuccess and onError.
		shareManager.setShareListener(this);

		if (extras != null) {
			value = extras.getString("sharingkey");
			enclosingUrl = extras.getString("enclosingurl");
			videoTitle = extras.getString("videotitle");
			thumbnailUrl = extras.getString("videothumbnailurl");
			itemType = (CalviNixMediaItem.MediaType) extras.getSerializable("itemType");
			source = (Source) extras.getSerializable("PictureSource");

			// A missing PictureSource extra falls back to WEB.
			if (source == null) {
				source = Source.WEB;
			}

			shareItems.setEnclosingUrl(enclosingUrl);
			shareItems.setTitle(videoTitle);
			shareItems.setThumbnailUrl(thumbnailUrl);
			shareItems.setItemType(itemType);
			shareItems.setPictureSource(source);
		}

		TextView title = (TextView) findViewById(R.id.title);
		fb_selected_privacy_textview = (TextView) findViewById(R.id.fb_selected_privacy_textview);
		fb_privacy_selector_button = (Button) findViewById(R.id.fb_privacy_selector_button);
		LinearLayout container_fb_privacy_selector = (LinearLayout) findViewById(R.id.container_fb_privacy_selector);
		edtMessage = (EditText) findViewById(R.id.edtMessage);
		edtMessage.setText("");
		// The raw text type together with IME_ACTION_DONE gives the keyboard a done key whose
		// action reaches the listener below.
		edtMessage.setRawInputType(InputType.TYPE_CLASS_TEXT);
		edtMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edtMessage.setOnEditorActionListener(new EditText.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft keyboard actions arrive with a null event, so only they share; hardware key
				// events skip the share but are still consumed by the return below.
				if (event == null) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// Capture soft enters in a singleLine EditText that is the last EditText.
						edtMessage.clearFocus();

		                // Hiding Soft Keyboard
		                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);


						Log.e("msg", "enclosing url:" + enclosingUrl);
						// The trimmed text is wrapped in newlines, so "  hi " becomes "\nhi\n".
						String msg = "\n" + edtMessage.getText().toString().trim() + "\n";
						shareItems.setMessage(msg);

						// With an empty key nothing is shared and the loading overlay stays
						// hidden.
						if (!value.equals("")) {

							if (value.equals("twitter")) {
								shareManager.shareWithTwitter(shareItems);
							}

							if (value.equals("facebook")) {
								// selectedPrivacy is null unless the user picked an entry in the
								// privacy dialog.
								shareManager.shareWithFacebook(shareItems,savedInstanceStateUiHelper, selectedPrivacy);
							}

							if (value.equals("googleplus")) {
								shareManager.shareWithGooglePlus(shareItems);
							}

							// The overlay stays visible until onError hides it or onSuccess
							// finishes the activity.
							findViewById(R.id.loadingContainer).setVisibility(View.VISIBLE);
						}
					}
				}
				return true;
			}

		});
		// Prefills the message for every network except facebook, whose field stays empty.
		setMessage();
		privacyList = new ArrayList<HashMap<String, String>>();
		// The adapter is built on this same list instance, so later addAll calls plus
		// notifyDataSetChanged show new entries without rebuilding it.
		faceBookPrivacyListAdapter = new FaceBookPrivacyListAdapter(this,privacyList);

		if (value.equals("twitter")) {
			title.setText(getResources().getString(R.string.twitter));
			container_fb_privacy_selector.setVisibility(View.GONE);
		}

		if (value.equals("facebook")) {
            // Created before the login call below, which receives it and depends on
            // onActivityResult forwarding results to it.
            callbackManager= CallbackManager.Factory.create();
			title.setText(getResources().getString(R.string.facebook));
			container_fb_privacy_selector.setVisibility(View.VISIBLE);
		}

		if (value.equals("googleplus")) {
			title.setText(getResources().getString(R.string.google_plus));
			container_fb_privacy_selector.setVisibility(View.GONE);
		}

		container_fb_privacy_selector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		findViewById(R.id.btn_close_share_detail_dialog).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

        if(value!=null && value.equals("facebook")){
            base = new FacebookBase();
            // Already logged in: fetch the friend list now; otherwise log in first and fetch it
            // from onLogin.
            if (base.isLoggedInWithReadPermission()) {
                base.requestFriendlist(new FacebookBase.FriendlistListener() {

                    @Override
                    public void onFriendlistCompleted(
                            ArrayList<HashMap<String, String>> friendList) {
                        // Friend entries are appended to the shared list and the adapter is told
                        // to redraw.
                        privacyList.addAll(friendList);
                        faceBookPrivacyListAdapter.notifyDataSetChanged();

                    }
                });
            } else {
                base.initLogInWithReadPermissions(this,new FacebookBase.FbLoginListener() {

                    @Override
                    public void onLoginError(FacebookException error) {

                    }

                    @Override
                    public void onLoginCancel() {

                    }

                    @Override
                    public void onLogin(LoginResult loginResult) {
                        base.requestFriendlist(new FacebookBase.FriendlistListener() {

                            @Override
                            public void onFriendlistCompleted(
                                    ArrayList<HashMap<String, String>> friendList) {
                                privacyList.addAll(friendList);
                                faceBookPrivacyListAdapter.notifyDataSetChanged();

                            }
                        });

                    }
                },callbackManager);
            }
        }

	}

	/** Check whether current device is tablet */
	public boolean isTablet() {
		// Boolean resource that can differ by device configuration.
		return getResources().getBoolean(R.bool.isTablet);
	}

	private void setMessage() {
		if (!value.equals("facebook")) {
			String message = getResources().getString(R.string.share_message);
			edtMessage.setText(message);
			// Moves the cursor to the end of the prefilled text.
			edtMessage.setSelection(message.length());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {

		// Any orientation other than landscape closes the share screen.
		if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			finish();
		}

		super.onConfigurationChanged(config);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle events reach ShareManager only for the facebook key.
		if (value.equals("facebook")) {
			shareManager.onResume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (value.equals("facebook")) {
			shareManager.onSaveInstanceState(outState);
		}
	}

	public void onPause() {
		super.onPause();
		if (value.equals("facebook")) {
			shareManager.onPause();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (value.equals("facebook")) {
			shareManager.onDestroy();
		}
	}

    static public CallbackManager getCallbackManager(){
        return callbackManager;
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ShareManager gets every result, while the callback manager gets them only for facebook
		// because it exists only then.
		shareManager.onActivityResult(requestCode, resultCode, data);
        if (value.equals("facebook")) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
	}

	@Override
	public void onSuccess() {
		Log.e(TAG,"sharemanager onSuccess");
        // Lets the caller know through onActivityResult that the share went through.
        setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onError() {
		Log.e(TAG,"sharemanager onError");
		Toast.makeText(SocialMediaShareActivity.this, "Sharing Failed", Toast.LENGTH_SHORT).show();
		// Hides the overlay shown when sharing started so the user can edit and try again.
		findViewById(R.id.loadingContainer).setVisibility(View.GONE);
	}

	Dialog dialog_facebook_privacy;
	Button fb_privacy_selector_button;
	public TextView fb_selected_privacy_textview;
	ProgressBar progressBar;

	FaceBookPrivacyListAdapter faceBookPrivacyListAdapter;

	private ArrayList<HashMap<String, String>> privacyList;

	/**
	 * Entry taken from privacyList when the user taps a row in the privacy dialog.
	 */
	private HashMap<String, String> selectedPrivacy;

	private FacebookBase base;

	Bundle savedInstanceStateUiHelper;
    private String friendListId=null;

    private String TAG = SocialMediaShareActivity.class.getName();

	/**
	 * Builds a fresh dialog on every tap of the privacy selector but reuses the same adapter and
	 * list, so friend entries loaded earlier are still there.
	 */
	private void showDialog() {
		dialog_facebook_privacy = new Dialog(this);
		dialog_facebook_privacy.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_facebook_privacy.setContentView(R.layout.dialog_facebook_privacy);
		dialog_facebook_privacy.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View rootView = dialog_facebook_privacy.findViewById(R.id.facebook_privacy_root_view);
		// Sizes the dialog relative to the screen through the shared helper.
		CommonFunctions.setDialogWidth(this, dialog_facebook_privacy, rootView, true);

		ListView listFacebookPrivacy = (ListView) dialog_facebook_privacy.findViewById(R.id.listFacebookPrivacy);
		listFacebookPrivacy.setAdapter(faceBookPrivacyListAdapter);
		ImageView facebook_privacy_cancel_button = (ImageView) dialog_facebook_privacy.findViewById(R.id.facebook_privacy_cancel_button);
		progressBar = (ProgressBar) dialog_facebook_privacy.findViewById(R.id.progressBar2);
		facebook_privacy_cancel_button.setOnClickListener(onDialogClickListener);
		listFacebookPrivacy.setOnItemClickListener(onItemClickListener);

		dialog_facebook_privacy.show();
		addLocalPrivacyDetails();
		getFacebookFriendsList();
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The position indexes privacyList directly, which matches the rows because the
			// adapter wraps that same list; each entry's "name" value is shown in both the label
			// and the button.
			selectedPrivacy =privacyList.get(position);
			fb_selected_privacy_textview.setText(selectedPrivacy.get("name"));
			fb_privacy_selector_button.setText(selectedPrivacy.get("name"));
			dialog_facebook_privacy.dismiss();
		}
	};

	View.OnClickListener onDialogClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Every view id falls into default, so any click on a registered view dismisses the
			// dialog.
			switch (v.getId()) {
			default:
				dialog_facebook_privacy.dismiss();
				break;
			}
		}
	};

	private void getFacebookFriendsList() {
		faceBookPrivacyListAdapter.notifyDataSetChanged();
	}

	/**
	 * progressBar is null until showDialog has run, hence the check.
	 */
	private void showLoading() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void dismissLoading() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void addLocalPrivacyDetails() {
		if (privacyList == null) {

		}
		faceBookPrivacyListAdapter.notifyDataSetChanged();
	}
}
