/*
 * Describes one selectable language or region: a display name from string resources, an icon id,
 * and location and language codes that getLangCode joins into a "location-language" tag. Two
 * static factories build a fresh list on each call. One holds region filters whose icons depend on
 * whether the activity reports a tablet; the other holds plain languages without icons.
 */
package com.calvinix.mediaplayer.model;

import android.app.Activity;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;

import java.util.ArrayList;

public class LanguageItem {

	private String languageName;
	private String location;
	private int langDrawableId;
	private String language;
	/**
	 * False on every item the factories build; only setSelected changes it.
	 */
	private boolean isSelected = false;
	
	public LanguageItem(String name, int drawableId, String location, String language)
	{
		this.languageName = name;
		this.langDrawableId = drawableId;
		this.location = location;
		this.language = language;
	}

	public void setSelected(boolean isSelected)	{
		this.isSelected = isSelected;
	}
	
	public int getLangDrawableId() {
		return langDrawableId;
	}

	public String getLanguage() {
		return language;
	}

	public String getLocation() {
		return location;
	}

	public String getLanguageName() {
		return languageName;
	}

	public boolean isSelected() {
		return isSelected;
	}	
	
	/**
	 * Joins location and language with a hyphen: "BE" and "NL" give "BE-NL", and the filter-off
	 * entry, whose codes are both empty, gives just "-".
	 */
	public String getLangCode() {
		return location + "-" + language;
	}
	

	/**
	 * Builds nine region filters, with the filter-off entry first. The activity must be a
	 * MediaPlayerActivity or the cast throws ClassCastException; its isTablet result chooses
	 * between the tablet and phone drawables.
	 */
	public static ArrayList<LanguageItem> getLanguageFilters(Activity activity) {
		ArrayList<LanguageItem>listItems = new ArrayList<LanguageItem>();
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.filter_off),((MediaPlayerActivity) activity).isTablet() ? R.drawable.top_language_2x : R.drawable.m_top_language_2x, "", ""));
		// Both Belgian entries have location BE and differ only in language, NL here and FR on the
		// next line, so getLangCode tells them apart.
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.filter_belgie),((MediaPlayerActivity) activity).isTablet() ? R.drawable.top_flag_be_2x : R.drawable.m_top_flag_be_2x, "BE", "NL" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.filter_belgique),!((MediaPlayerActivity) activity).isTablet() ? R.drawable.m_top_flag_be_2x : R.drawable.top_flag_be_2x, "BE", "FR" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.filter_brasil),((MediaPlayerActivity) activity).isTablet() ? R.drawable.top_flag_br_2x : R.drawable.top_flag_br_2x, "BR", "PT" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.filter_deutsch),((MediaPlayerActivity) activity).isTablet() ? R.drawable.top_flag_de_2x : R.drawable.top_flag_de_2x, "DE", "DE" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.filter_france),((MediaPlayerActivity) activity).isTablet() ? R.drawable.top_flag_fr_2x : R.drawable.m_top_flag_fr_2x, "FR", "FR" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.filter_espana),((MediaPlayerActivity) activity).isTablet() ? R.drawable.top_flag_sp_2x : R.drawable.top_flag_sp_2x, "ES", "ES" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.filter_mexico),((MediaPlayerActivity) activity).isTablet() ? R.drawable.top_flag_mx_2x : R.drawable.top_flag_mx_2x, "MX", "ES" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.filter_nederland),((MediaPlayerActivity) activity).isTablet() ? R.drawable.top_flag_nl_2x : R.drawable.m_top_flag_nl_2x, "NL", "NL" ));
		return listItems;
	}
	

	/**
	 * Builds seven languages, each with drawable id 0, which Android never assigns to a resource,
	 * so these items have no icon; most use the same code twice, giving tags such as "EN-EN",
	 * while French and Dutch use location BE.
	 */
	public static ArrayList<LanguageItem> getLanguages(Activity activity) {
		ArrayList<LanguageItem>listItems = new ArrayList<LanguageItem>();
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.francias), 0, "BE", "FR" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.nederlands), 0, "BE", "NL" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.english),0, "EN", "EN" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.portuguese),0, "PT", "PT" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.spanish), 0, "ES", "ES" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.german),0, "DE", "DE" ));
		listItems.add(new LanguageItem(activity.getResources().getString(R.string.turkish),0, "TR", "TR" ));
		return listItems;
	}
}
