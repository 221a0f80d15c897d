/*
 * Shows language names as single-text rows and highlights the row chosen through setSelectedIndex,
 * starting with the first row. Both getItem and getItemId return the position itself.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;

import java.util.ArrayList;

public  class LanguageListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> languages_list;
	private int selectedIndex = 0;
	private String[] language_values;

	public LanguageListAdapter(Context context, ArrayList<String> languages_list, String[] language_values) {
		this.languages_list = languages_list;
		this.mInflater = ((Activity) context).getLayoutInflater();
		this.language_values = language_values;
	}

	@Override
	public int getCount() {
		return languages_list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder holder;
		// Uses the same row layout and text id as HrListAdapter; the text view is looked up once
		// per inflated row and cached in a ViewHolder tag.
		if (row == null) {
			row = this.mInflater.inflate(R.layout.adapter_hrlist_single_row,
					parent, false);
			holder = new ViewHolder();

			holder.txtListItem = (TextView) row
					.findViewById(R.id.txt_each_item);
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.txtListItem.setText(languages_list.get(position));
		
		if(position == selectedIndex){
			// The selected row gets an opaque color with alpha byte FF. Other rows get a color
			// whose alpha byte is zero, so their background is fully transparent.
			row.setBackgroundColor(0xFF009CFF);
		}else{
			row.setBackgroundColor(0x00009C22);
		}
		return row;
	}

	public void setSelectedIndex(int position) {
		this.selectedIndex = position;
	}

	private static class ViewHolder {
		private TextView txtListItem;

	}

}
