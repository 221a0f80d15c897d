/*
 * Shows a single-choice list of languages, reusing the account-row layout with the toggle hidden
 * and a check view shown instead. The selected row comes from the ListView's own checked position.
 * When the list has none yet, the saved language index from PreferenceManager is used and also
 * written back into the ListView, so later rows agree with it. Each bound row derives its
 * LanguageItem's selected flag, the check view's selected state and a green or red image from that
 * one position.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.LanguageItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;

import java.util.ArrayList;

public class SettingsLanguageAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<LanguageItem> variousAccounts;
	TextView accountTitleTxt;

	View checkLanguage;
	ToggleButton toggleButton;
	ImageView greenButton;
	/** Listview Object */
	ListView mListView;

	PreferenceManager pref;

	public SettingsLanguageAdapter(Context context,
			ArrayList<LanguageItem> variousAccounts, ListView mListView,
			PreferenceManager pref) {
		this.mContext = context;
		this.variousAccounts = variousAccounts;
		this.mListView = mListView;
		this.pref = pref;
	}

	@Override
	public int getCount() {
		return variousAccounts.size();
	}

	@Override
	public LanguageItem getItem(int position) {
		return variousAccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.settings_page_account_items, null);

		}

		accountTitleTxt = (TextView) convertView
				.findViewById(R.id.Account_title_txt);

		checkLanguage = convertView.findViewById(R.id.checkLanguage);

		toggleButton = (ToggleButton) convertView
				.findViewById(R.id.toggle_button);

		greenButton = (ImageView) convertView.findViewById(R.id.green_button);
		greenButton.setImageResource(R.drawable.red_button);

		// Hide toggle buttons
		toggleButton.setVisibility(View.GONE);

		// Show check language button
		checkLanguage.setVisibility(View.VISIBLE);

		LanguageItem pbi = getItem(position);

		// Posn of list item whose radio button was checked
		int checkedPos = getCheckedPos();

		// Check whether the current posn is the checked posn
		if (position == checkedPos) {
			// Each bind overwrites the item's flag, so every item drawn at another position is
			// cleared and at most the checked one stays true.
			pbi.setSelected(true);
		} else {
			pbi.setSelected(false);
		}

		checkLanguage.setSelected(pbi.isSelected());
		accountTitleTxt.setText(pbi.getLanguageName());

		if (pbi.isSelected()) {
			greenButton.setImageResource(R.drawable.green_button);
		} else {
			greenButton.setImageResource(R.drawable.red_button);
		}

		return convertView;

	}

	/** Get the position of the radio button which was checked */
	private int getCheckedPos() {

		// Returns AdapterView.INVALID_POSITION when nothing is checked, which the ListView also
		// reports when its choice mode is not single choice.
		int checkedItemPosition = mListView.getCheckedItemPosition();

		if (checkedItemPosition == AdapterView.INVALID_POSITION) {
			// Falls back to the stored selection. Calling setItemChecked lets later getView calls
			// find the position in the ListView instead of reading preferences again.
			checkedItemPosition = pref.getAppLangSelection();
			mListView.setItemChecked(checkedItemPosition, true);
		}

		return checkedItemPosition;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for rows to be
	 * redrawn from the new list.
	 */
	public void refreshLanguage(ArrayList<LanguageItem> languageList) {
		this.variousAccounts = languageList;
	}
}
