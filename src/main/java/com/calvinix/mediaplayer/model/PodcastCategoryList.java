/*
 * Holds a list of podcast categories and supplies the two built-in default categories.
 */
package com.calvinix.mediaplayer.model;

import android.app.Activity;

import com.calvinix.mediaplayer.R;

import java.util.ArrayList;

public class PodcastCategoryList {
	
	public ArrayList<PodcastCategory> podcastcategory =new ArrayList<PodcastCategory>();

	/**
	 * Builds two entries in fixed order: favourites with id "-1", then all audio podcasts with id
	 * "-2". If the resource lookup throws, both ids are still set but the names stay null, and
	 * locale and channels keep their defaults.
	 */
	public static ArrayList<PodcastCategory> getDefaultCategories(Activity context){
		ArrayList<PodcastCategory> podcastCategories = new ArrayList<PodcastCategory>();
		PodcastCategory favCat=new PodcastCategory();
		PodcastCategory allCat=new PodcastCategory();
		favCat.id = "-1";
		try {
			favCat.name = context.getResources().getString(R.string.favorites);
			allCat.name = context.getResources().getString(R.string.all_audio_podcasts);
		}catch (Exception e){

		}
		allCat.id = "-2";
		podcastCategories.add(favCat);
		podcastCategories.add(allCat);
		return podcastCategories;
	}

}
