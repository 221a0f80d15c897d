/*
 * Builds the rows of a language list: each row shows a LanguageItem's name and icon, and at most
 * one row is marked selected. The selected row comes from the saved video-language position in
 * PreferenceManager, not from the ListView's own state. Each time getView draws a row, it writes
 * that saved position into the ListView's checked item and into the selected flag of the
 * LanguageItem it draws, so the model flags follow the stored preference.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.LanguageItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;

import java.util.ArrayList;

public class DrawerListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<LanguageItem> languageItems;
	private ListView mListView;
	PreferenceManager pref;

	public DrawerListAdapter(Context context, ArrayList<LanguageItem> items,
			ListView listView, PreferenceManager pref) {
		this.languageItems = items;
		this.mContext = context;
		this.mListView = listView;
		// The context must be an Activity, because any other Context makes this cast throw
		// ClassCastException.
		this.mInflater = ((Activity) mContext).getLayoutInflater();
		this.pref = pref;
	}

	@Override
	public int getCount() {

		return languageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return languageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up only once; after that, recycled rows
		// reuse the ViewHolder kept in the row's tag.
		if (row == null) {
			row = this.mInflater.inflate(R.layout.drawer_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.txtLanguage = (TextView) row.findViewById(R.id.txtLanguage);
			holder.chkLanguage = row.findViewById(R.id.chkLanguage);
			holder.imgLangIcon = (ImageView) row.findViewById(R.id.imgLangIcon);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		LanguageItem memberItem = (LanguageItem) getItem(position);

		// Update the status of the item
		int selectedPosition = getCheckedPos();
		// With a saved position of 2, item 2 gets true and every other drawn item gets false,
		// which also clears a flag left on an item from an earlier selection.
		if (position == selectedPosition) {
			memberItem.setSelected(true);
		} else {
			memberItem.setSelected(false);
		}

		holder.chkLanguage.setSelected(memberItem.isSelected());
		holder.txtLanguage.setText(memberItem.getLanguageName());
		holder.imgLangIcon.setImageDrawable(getDrawable(memberItem
				.getLangDrawableId()));

		return row;
	}

	/**
	 * Get the saved language position and mark it checked in the listview
	 * 
	 * @return int
	 */
	private int getCheckedPos() {
		int mSelectedCheckBoxPosition = mListView.getCheckedItemPosition();
		mSelectedCheckBoxPosition = pref.getVideoLangSelection();
		// Checking the saved position here, while rows are drawn, keeps the ListView's checked
		// item in line with the preference.
		mListView.setItemChecked(mSelectedCheckBoxPosition, true);
		return mSelectedCheckBoxPosition;
	}

	/**
	 * To get a drawable from the resources
	 * 
	 * @param id
	 *            integer
	 * @return {@link Drawable}
	 */
	private Drawable getDrawable(int id) {
		return mContext.getResources().getDrawable(id);
	}

	private static class ViewHolder {
		private TextView txtLanguage;
		private View chkLanguage;
		private ImageView imgLangIcon;
	}
}
