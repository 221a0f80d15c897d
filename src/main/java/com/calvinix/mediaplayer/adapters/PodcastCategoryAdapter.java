/*
 * Lists podcast categories by name and marks the one whose id equals the selected id with white
 * text and a highlight background. Other rows get dark text on a transparent background on tablets
 * or white on phones.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.PodcastCategory;

import java.util.ArrayList;

public class PodcastCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private MediaPlayerActivity mActivity;
	ArrayList<PodcastCategory> podcastItems;
	/**
	 * null means no category is highlighted. setSelectedId does not refresh the list, so callers
	 * must notify for the change to show.
	 */
	private String selectedId = null;
	TextView podcastCatgeory;

	public PodcastCategoryAdapter(Context context, ArrayList<PodcastCategory> podcastItems) {
		mContext = context;
		mActivity = (MediaPlayerActivity) mContext;
		this.podcastItems = podcastItems;
	}

	public void setSelectedId(String id){
		this.selectedId = id;
	}

	@Override
	public int getCount() {
		return podcastItems.size();
	}

	@Override
	public Object getItem(int position) {
		return podcastItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.podcast_category_items, null);
		// The field is overwritten on every call, so it refers only to the most recently bound
		// row.
		podcastCatgeory = (TextView) convertView.findViewById(R.id.podcast_category_txt);
		podcastCatgeory.setText(podcastItems.get(position).name);
		// Ids are compared with equals, and a null selectedId skips the comparison entirely.
		if(selectedId != null && selectedId.equals(podcastItems.get(position).id)){
			podcastCatgeory.setTextColor(Color.WHITE);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.listViewSelected));
		} else {
			podcastCatgeory.setTextColor(mContext.getResources().getColor(R.color.textDarkTitle));
			convertView.setBackgroundColor(mActivity.isTablet() ? mContext.getResources().getColor(R.color.transparent) : mContext.getResources().getColor(R.color.white));
		}
		return convertView;
	}
}
