/*
 * Fills a settings list with one row per account name, each row showing the name, a status image
 * and a toggle. For each row, getView first sets the toggle and image from login state kept
 * elsewhere: static flags on the media player activity, or the Facebook SDK's current access token
 * for position 3. It then attaches a listener that forwards later user toggles to the
 * SettingsInterface given through setToggleButton, and copies the new state into a static
 * application field. The account a row stands for comes only from its position, so the list passed
 * in must keep the order the switch in loginAndLogout expects.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.AccessToken;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.interfaces.SettingsInterface;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<String> variousAccounts;
	public final boolean isChecked = true;
	/**
	 * Reassigned on every getView call, so it holds the title view of whichever row was bound
	 * last, not of any one row.
	 */
	TextView accountTitleTxt;
	SettingsInterface settingsInterface;

	private String TAG = SettingsAdapter.class.getName();

	public SettingsAdapter(Context context, ArrayList<String> variousAccounts) {
		this.mContext = context;
		this.variousAccounts = variousAccounts;
	}

	/**
	 * Must be called before the user flips any toggle, because the listener calls
	 * settingsInterface without a null check.
	 */
	public void setToggleButton(SettingsInterface settingsInterface) {
		this.settingsInterface = settingsInterface;
	}

	@Override
	public int getCount() {
		return variousAccounts.size();
	}

	@Override
	public String getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			// Only a new row is inflated; a recycled row is reused and fully rebound by the steps
			// below.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.settings_page_account_items, null);
		}

		accountTitleTxt = (TextView) convertView
				.findViewById(R.id.Account_title_txt);

		final ImageView imageView = (ImageView) convertView
				.findViewById(R.id.green_button);

		final ToggleButton toggleButton = (ToggleButton) convertView
				.findViewById(R.id.toggle_button);

		// Runs before the listener below is attached (a reused row's listener is taken off first),
		// so setting the row's state reports no toggle to the interface.
		toggleButton.setOnCheckedChangeListener(null);
		loginAndLogout(position, toggleButton, imageView);

		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						Log.e(TAG, "from Facebook");

						// Reports the new checked state together with the row position, and the
						// receiver decides what to do with that account. The adapter does not
						// change the status image here.
						settingsInterface.ToggleButtonChangeListener(isChecked,
								position);

						// A single static field shared by all rows, so it ends up holding the
						// state of whichever toggle changed last, whatever its position.
						MediaPlayerApplication.isChecked = isChecked;

					}
				});

		// Position must be below variousAccounts.size(), as getCount guarantees for the list's own
		// calls.
		accountTitleTxt.setText(variousAccounts.get(position));

		return convertView;

	}

	/**
	 * Maps positions 0 to 4 to one login check each: logged in gives a green image and a checked
	 * toggle, otherwise red and unchecked. Any other position leaves a recycled row's previous
	 * image and toggle state as they were.
	 */
	private void loginAndLogout(int position, ToggleButton toggleButton,
			ImageView imageView) {

		switch (position) {
		case 0:
			// Picasa

			if (MediaPlayerActivity.isPicasaLogged) {
				toggleButton.setChecked(true);
				imageView.setImageResource(R.drawable.green_button);
			} else {
				imageView.setImageResource(R.drawable.red_button);
				toggleButton.setChecked(false);
			}

			break;
		case 1:
			// Flickr

			if (MediaPlayerActivity.isFlickrLoggedIn) {
				toggleButton.setChecked(true);
				imageView.setImageResource(R.drawable.green_button);
			} else {
				imageView.setImageResource(R.drawable.red_button);
				toggleButton.setChecked(false);
			}

			break;
		case 2:
			// Youtube

			if (MediaPlayerActivity.isYouTubeLoggedIn) {
				toggleButton.setChecked(true);
				imageView.setImageResource(R.drawable.green_button);
			} else {
				imageView.setImageResource(R.drawable.red_button);
				toggleButton.setChecked(false);
			}

			break;
		case 3:
			// Facebook

			if (AccessToken.getCurrentAccessToken() != null) {
				toggleButton.setChecked(true);
				imageView.setImageResource(R.drawable.green_button);
			} else {
				imageView.setImageResource(R.drawable.red_button);
				toggleButton.setChecked(false);
			}

			break;
		case 4:
			// Twitter

			if (MediaPlayerActivity.isTwitterLoggedIn) {
				toggleButton.setChecked(true);
				imageView.setImageResource(R.drawable.green_button);
			} else {
				imageView.setImageResource(R.drawable.red_button);
				toggleButton.setChecked(false);
			}

			break;
		default:
			break;
		}
	}
}
