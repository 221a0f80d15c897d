/*
 * Shows a list of string maps as single-line text rows, taking each row's text from its "name"
 * entry and using the row position as its id.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per Facebook privacy choice, showing its "name" entry. The list is used as given, so
 * changes to it show after notifyDataSetChanged.
 */
public class FaceBookPrivacyListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<HashMap<String, String>> privacyList;

	public FaceBookPrivacyListAdapter(Context context, ArrayList<HashMap<String, String>> privacyList) {
		this.context = context;
		this.privacyList = privacyList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are not reached for it.
		return privacyList == null ? 0 : privacyList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return privacyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when the list offers none to reuse; text1 is rewritten on
			// every call either way.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(android.R.id.text1);
		name.setText(getItem(position).get("name"));
		return convertView;
	}
}
