/*
 * Adapts a list of strings to single-text rows and gives one row, chosen through setSelectedIndex,
 * a lighter background than the rest. Both getItem and getItemId return the position, so callers
 * read the text from their own list.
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

public  class HListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> indexedItems;
	Context context;
	/**
	 * Starts at 0, so the first row is highlighted until a caller picks another.
	 */
	private int selectedIndex = 0;

	public HListAdapter(Context context, ArrayList<String> hListIndexedItems) {
		this.context = context; 
		this.indexedItems = hListIndexedItems;
		this.mInflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public int getCount() {
		return indexedItems.size();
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
		// The text view is looked up once per inflated row, and recycled rows reuse the ViewHolder
		// from the tag.
		if (row == null) {
			row = this.mInflater.inflate(R.layout.adapter_hlist_single_row,
					parent, false);
			holder = new ViewHolder();

			holder.txtListItem = (TextView) row
					.findViewById(R.id.txt_each_item);
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.txtListItem.setText(indexedItems.get(position));
		
		if(position == selectedIndex){
			row.setBackgroundColor(context.getResources().getColor(R.color.proximus_lighter_dark_purple));
		}else{
			row.setBackgroundColor(context.getResources().getColor(R.color.proximus_dark_purple));
		}
		return row;
	}

	/**
	 * Set the position which should be in focus
	 * @param position
	 */
	public void setSelectedIndex(int position) {
		// Nothing is redrawn here; the new highlight appears only when rows are next bound through
		// getView.
		this.selectedIndex = position;
	}

	private static class ViewHolder {
		private TextView txtListItem;

	}

}
