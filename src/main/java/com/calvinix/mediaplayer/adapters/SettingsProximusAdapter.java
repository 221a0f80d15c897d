/*
 * Lists account names in a settings screen and binds the first row to the sign-in state of a
 * Proximus client created with the adapter. Each row's image and toggle are set from that state
 * during getView. A click on the toggle either logs out at once and turns the row red and
 * unchecked, or starts an asynchronous login. That login's success or failure calls
 * notifyDataSetChanged, so getView reads the sign-in state again. Rows past position 0 get no
 * state from the switch.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.config.Reason;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.requests.ApiRequest;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.interfaces.SettingsInterface;

import java.util.ArrayList;

public class SettingsProximusAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<String> variousAccounts;
	public final boolean isChecked = true;
	TextView accountTitleTxt;
	SettingsInterface settingsInterface;
	Proximus proximus;

	private String TAG = SettingsProximusAdapter.class.getName();

	public SettingsProximusAdapter(Context context,
			ArrayList<String> variousAccounts) {
		this.mContext = context;
		this.variousAccounts = variousAccounts;
		// One client per adapter; the sign-in checks during binding and the click handler both go
		// through it.
		proximus = new Proximus(mContext);
	}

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

			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.settings_page_account_items, null);
		}

		accountTitleTxt = (TextView) convertView
				.findViewById(R.id.Account_title_txt);

		final ImageView imageView = (ImageView) convertView
				.findViewById(R.id.green_button);

		final ToggleButton toggleButton = (ToggleButton) convertView
				.findViewById(R.id.toggle_button);

		loginAndLogout(position, toggleButton, imageView);

		// A click listener rather than a checked-change listener, so the setChecked calls made
		// during binding never start a login or logout. The ToggleButton flips its own checked
		// state on click before this runs; on the login path that state stays until the list is
		// redrawn.
		toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks sign-in with no service argument, while binding checks two named
				// services; both ask the same client.
				if (proximus.isSignedIn()) {
					proximus.logOut();
					imageView.setImageResource(R.drawable.red_button);
					toggleButton.setChecked(false);
				} else {
					logintoProximus();
				}
			}
		});

		accountTitleTxt.setText(variousAccounts.get(position));

		return convertView;

	}

	private void logintoProximus() {
		// Both outcomes only trigger a redraw; the row then gets its green or red state from
		// loginAndLogout reading the client again.
		proximus.excecute(ApiRequest.LOGIN, null, new RequestResult() {

			@Override
			public void onSuccess(Object data) {
				notifyDataSetChanged();

			}

			@Override
			public void onLoading() {

			}

			@Override
			public void onFailiure(Reason reason) {
				notifyDataSetChanged();

			}
		});
		proximus.setApiRequest(ApiRequest.LOGIN);

	}

	private void loginAndLogout(int position, ToggleButton toggleButton,
			ImageView imageView) {

		switch (position) {
		case 0:
			// Check whether signed in to MYPROXIMUS or PROXIMUS_CLOUD
			if (proximus.isSignedIn(Proximus.Service.MYPROXIMUS)
					|| proximus.isSignedIn(Proximus.Service.PROXIMUS_CLOUD)) {
				imageView.setImageResource(R.drawable.green_button);
				toggleButton.setChecked(true);
			} else {
				imageView.setImageResource(R.drawable.red_button);
				toggleButton.setChecked(false);
			}

			break;

		// Positions other than 0 keep whatever image and toggle state the recycled row already
		// had.
		default:
			break;
		}
	}
}
