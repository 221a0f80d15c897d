/*
 * Adapts a list of labels to single-text rows and gives the chosen row the darker background, the
 * reverse of HListAdapter. It also pairs each row position with an int from slideshowValues. The
 * two lookup methods convert between a row position and its value, so a stored value can be turned
 * back into the row to highlight. The label list and the value array are separate and are matched
 * only by index.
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

public  class HrListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> indexedItems;
	Context context;
	private int selectedIndex = 0;
	private int[] slideshowValues;

	public HrListAdapter(Context context, ArrayList<String> hListIndexedItems, int[] slideshowValues) {
		this.context = context; 
		this.indexedItems = hListIndexedItems;
		this.mInflater = ((Activity) context).getLayoutInflater();
		this.slideshowValues = slideshowValues;
	}

	@Override
	public int getCount() {
		return indexedItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
	
	/**
	 * Return slideshow value, or 10 if the position is out of range
	 * @param selectedPosition
	 * @return
	 */
	public int getSlideshowValue(int selectedPosition){
		// Only the upper bound is checked, so a negative position throws. With values {5, 10, 15},
		// position 1 gives 10 and position 3 falls back to 10.
		if(slideshowValues.length>selectedPosition)
			return slideshowValues[selectedPosition];
		else
			return 10;
	}
	
	/**
	 * get the index of the item in slideshow values, or -1 if not found
	 * @param val
	 * @return
	 */
	public int getIndexForValue(int val){
		// This is a linear scan that returns the first match, so with {5, 10, 10} the value 10
		// gives index 1.
		for(int i = 0;i<slideshowValues.length;i++)
		{
			if(slideshowValues[i] ==val)
				return i;
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder holder;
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

		holder.txtListItem.setText(indexedItems.get(position));
		
		if(position == selectedIndex){
			row.setBackgroundColor(context.getResources().getColor(R.color.proximus_dark_purple));
		}else{
			row.setBackgroundColor(context.getResources().getColor(R.color.proximus_lighter_dark_purple));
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
