/*
 * Drives a side menu made of two parts: a list of SlideMenuItem rows added with addMenu and shown
 * by build, plus a separate settings view wired in the constructor. The current choice lives in
 * PreferenceManager rather than in the adapter, so getView and notifyDataSetChanged read it on
 * every call to decide what is highlighted. A click on a row or on the settings view saves the new
 * choice, asks the host MediaPlayerActivity to switch screens through its menu view, sets the
 * activity title, closes the sliding pane and redraws. The context passed in must be that
 * activity, since it is cast to both Activity and MediaPlayerActivity.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.SlideMenuItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * SlideMenuAdapter - populates the slide menu
 */
public class SlideMenuAdapter extends BaseAdapter {

	private ArrayList<SlideMenuItem> menuItems = new ArrayList<SlideMenuItem>();
	private LayoutInflater mInflater;
	private int selectedIndex = 0;
	private Resources res;
	/**
	 * Height forced on every row in getView; it is 0 until setItemHeight is called, so callers set
	 * it before the list is drawn.
	 */
	private int itemHeight;
	private SlidingPaneLayout slidingPaneLayout;
	private PreferenceManager pref;
	private MediaPlayerActivity mediaPlayerActivity;
	private View settings;
	private ListView menuList;
	private TextView settingsTitle;

	public SlideMenuAdapter(Context context, SlidingPaneLayout layout,
			ListView menuList, View settings) {
		this.mInflater = ((Activity) context).getLayoutInflater();
		this.settings = settings;
		this.slidingPaneLayout = layout;
		this.menuList = menuList;
		this.pref = PreferenceManager.getPrefs(context);
		this.settingsTitle = (TextView) settings.findViewById(R.id.title);
		this.settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClicked(AppContext.SETTINGS);
			}
		});

		mediaPlayerActivity = (MediaPlayerActivity) context;
		res = context.getResources();
		menuItems.clear();

	}

	/**
	 * Returns this so calls can be chained; new rows appear only after build or another
	 * notifyDataSetChanged.
	 */
	public SlideMenuAdapter addMenu(SlideMenuItem menu) {
		menuItems.add(menu);
		return this;
	}

	private AppContext getAppContext() {
		return pref.getMenuSelection();
	}

	public void build() {
		notifyDataSetChanged();
	}

	private void addMenus(SlideMenuItem... menus) {
		menuItems.clear();
		menuItems.addAll(Arrays.asList(menus));
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {

		// The settings view sits outside the list, so its highlight is refreshed here, following
		// the stored choice the same way the list rows do.
		if (settings != null) {
			settings.setSelected(getAppContext() == AppContext.SETTINGS);
			if (settingsTitle != null) {
				// The title is reloaded from resources on each notify, so it follows the current
				// configuration's language.
				settingsTitle.setText(res.getString(R.string.menu_settings));
			}
		}

		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int i) {
		return menuItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id.
		return i;
	}

	private static class ViewHolder {
		private ImageView imgIcon;

		private TextView txtTitle;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		ViewHolder holder;

		// The ViewHolder stored in the row's tag caches both child views, so recycled rows skip
		// findViewById.
		if (view == null) {
			// Inflating against the parent without attaching gives the row layout params, which
			// the height assignment below needs.
			view = mInflater.inflate(R.layout.slide_menu_item, viewGroup, false);
			
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		view.getLayoutParams().height = itemHeight;

		final SlideMenuItem item = (SlideMenuItem) getItem(position);
		// The highlight compares the item's AppContext with the stored selection rather than a
		// position, so the order of addMenu calls does not matter.
		boolean isSelected = item.appContext == getAppContext();		

		if (isSelected) {
			view.setBackgroundColor(res.getColor(R.color.white));
			holder.imgIcon.setImageDrawable(res
					.getDrawable(item.iconSelsctedRes));
			holder.txtTitle.setTextColor(res
					.getColor(R.color.textAppColorTitle));
		} else {
			view.setBackgroundColor(res
					.getColor(android.R.color.transparent));
			holder.imgIcon.setImageDrawable(res.getDrawable(item.iconRes));
			holder.txtTitle.setTextColor(res.getColor(R.color.white));
		}

		view.setSelected(isSelected);
		Log.v("SlideMenu", "Item " + item.appContext + " Selected "
				+ getAppContext() + "isSelected " + isSelected);

		holder.txtTitle.setText(res.getString(item.titleRes));

		// A new listener on each bind captures this row's item, so a recycled view always reports
		// the item it currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClicked(item.appContext);

			}
		});

		return view;
	}

	public void setItemHeight(int height) {
		this.itemHeight = height;
	}

	/**
	 * The choice is saved first, so the notifyDataSetChanged at the end of performClick highlights
	 * the new row. An AppContext with no case here is saved but changes nothing else.
	 */
	public void onItemClicked(AppContext appContext) {
		pref.setMenuSelection(appContext);
		switch (appContext) {
		case VIDEO:
			/** Handle Video List */
			performClick(R.id.menu_video);
			updateTitle(R.string.title_video);
			break;
		case GALLERY:
			/** Handle Gallery List */
			performClick(R.id.menu_picture);
			updateTitle(R.string.title_gallery);
			break;
		case MUSIC:
			/** Handle Music List */
			performClick(R.id.menu_music);
			updateTitle(R.string.title_music);
			break;
		case REMOTE:
			/** Handle Remote */
			performClick(R.id.menu_remote);
			updateTitle(R.string.title_remote);
			break;
		case SETTINGS:
			/** Handle Settings List */
			performClick(R.id.menu_settings);
			updateTitle(R.string.title_settings);

			break;

		default:
			break;
		}
	}

	private void updateTitle(int title) {
		if (mediaPlayerActivity != null) {
			mediaPlayerActivity.setTitle(res.getString(title));
		}
	}

	/**
	 * Here res is a view id, and it hides the Resources field of the same name.
	 */
	public void performClick(int res) {
		if (mediaPlayerActivity != null) {
			// If the activity has no view with this id, nothing else happens: the pane stays open
			// and the list is not redrawn.
			View view = mediaPlayerActivity.findViewById(res);
			if (view != null) {				
				mediaPlayerActivity.onMenuClick(view);
				mediaPlayerActivity.showLanguageChooser(false);
				mediaPlayerActivity.hideRendererList();
				// The remote panel is hidden for every target except the remote entry itself.
				if(res != R.id.menu_remote){
					mediaPlayerActivity.hideRemoteIfShowing();
				}
			// The redraw happens only when a pane was given, and it picks up the choice saved in
			// onItemClicked.
			if (slidingPaneLayout != null) {
				slidingPaneLayout.closePane();
				notifyDataSetChanged();
				}
			}
		}
	}
}
