/*
 * Builds menu tiles from the picturesmenu_item layout for a list of MenuItem entries, setting each
 * tile's icon, title and background. getView recycles tiles through a ViewHolder kept in the view
 * tag. It then styles each tile from the device form factor, the activity's selected menu item and
 * the entry's isEnabled flag. The context must be a MediaPlayerActivity, since getView and
 * getContainerHeight both cast it to that class.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.SquareLayout;
import com.calvinix.mediaplayer.model.MenuItem;
import com.calvinix.mediaplayer.utils.FinalVariables;

import java.util.ArrayList;

public class PictureMenuAdapter extends BaseAdapter {

	public static final int ITEM_ID = 1000;
	private Context mContext;
	private ArrayList<MenuItem> menuItems;
	private int containerHeight = 0;

	public PictureMenuAdapter(Context context, ArrayList<MenuItem> menuItems,
			int containerHeight) {
		mContext = context;
		this.menuItems = menuItems;
		this.containerHeight = containerHeight;
	}

	public int getCount() {
		return menuItems.size();
	}

	public Object getItem(int position) {
		return menuItems.get(position);
	}

	public long getItemId(int position) {
		// Returns the entry's own itemId, so item click callbacks receive that value as the id
		// rather than the position.
		return menuItems.get(position).itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.picturesmenu_item, null);
			holder = new ViewHolder();

			holder.squareLayout = (SquareLayout) convertView
					.findViewById(R.id.lytBase);
			holder.menuTitle = (TextView) convertView
					.findViewById(R.id.txtMenu);
			holder.menuIcon = (ImageView) convertView
					.findViewById(R.id.imgICon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MenuItem menuItem = (MenuItem) getItem(position);
		// getDrawable may return null, which leaves the icon view empty.
		holder.menuIcon.setImageDrawable(getDrawable(menuItem.drawable));
		holder.menuTitle.setText(menuItem.name);
		// The title view carries the entry's id as its tag, so code holding only that view can
		// identify the entry.
		holder.menuTitle.setTag(menuItem.id);

		MediaPlayerActivity activity = (MediaPlayerActivity) mContext;

		if (activity != null) {
			if (activity.isTablet()) {
				holder.menuTitle.setTextColor(activity.getResources().getColor(
						R.color.menuItemTextColor));
				// The first tile is highlighted whenever the selected menu item's text equals
				// GalleryMenu (ignoring case), even if that entry is disabled.
				if (mContext != null
						&& ((MediaPlayerActivity) mContext)
								.getSelectedMenuItem().getText().toString()
								.equalsIgnoreCase("GalleryMenu")
						&& position == 0) {
					// setBackground exists only from API 16 (JELLY_BEAN), so older versions use
					// setBackgroundDrawable.
					if (FinalVariables.API < Build.VERSION_CODES.JELLY_BEAN) {
						holder.squareLayout
								.setBackgroundDrawable(mContext
										.getResources()
										.getDrawable(
												R.drawable.menu_bg_curved_lighter_dark_purple));
					} else {
						holder.squareLayout
								.setBackground(mContext
										.getResources()
										.getDrawable(
												R.drawable.menu_bg_curved_lighter_dark_purple));
					}

				} else if (menuItem.isEnabled) {
					if (FinalVariables.API < Build.VERSION_CODES.JELLY_BEAN) {
						holder.squareLayout
								.setBackgroundDrawable(mContext
										.getResources()
										.getDrawable(
												R.drawable.menu_bg_curved_lighter_dark_purple));
					} else {
						holder.squareLayout
								.setBackground(mContext
										.getResources()
										.getDrawable(
												R.drawable.menu_bg_curved_lighter_dark_purple));
					}
				} else {
					// Tablets mark disabled entries with a solid menuItemDisabled color instead of
					// dimming the tile.
					holder.squareLayout.setBackgroundColor(mContext
							.getResources().getColor(R.color.menuItemDisabled));
				}
			} else {
				holder.menuTitle.setTextColor(activity.getResources().getColor(
						R.color.menuItemTextColor));
				if (mContext != null
						&& ((MediaPlayerActivity) mContext)
								.getSelectedMenuItem().getText().toString()
								.equalsIgnoreCase("GalleryMenu")
						&& position == 0) {
					// Alpha is reset to 1 because a recycled tile may still be dimmed to 0.4 from
					// a disabled entry.
					holder.squareLayout.setAlpha(1);
					if (FinalVariables.API < Build.VERSION_CODES.JELLY_BEAN) {
						holder.squareLayout.setBackgroundDrawable(mContext
								.getResources().getDrawable(
										R.drawable.menu_bg_curved_purple));
					} else {
						holder.squareLayout.setBackground(mContext
								.getResources().getDrawable(
										R.drawable.menu_bg_curved_purple));
					}

				} else if (menuItem.isEnabled) {
					holder.squareLayout.setAlpha(1);
					if (FinalVariables.API < Build.VERSION_CODES.JELLY_BEAN) {
						holder.squareLayout.setBackgroundDrawable(mContext
								.getResources().getDrawable(
										R.drawable.menu_bg_curved_purple));
					} else {
						holder.squareLayout.setBackground(mContext
								.getResources().getDrawable(
										R.drawable.menu_bg_curved_purple));
					}
				} else {
					// On phones a disabled tile keeps its background but is dimmed to 40 percent
					// opacity.
					holder.squareLayout.setAlpha((float) 0.4);
				}

			}
		}

		return convertView;
	}

	/**
	 * Returns null instead of throwing when the resource is missing or loading runs out of memory.
	 * After an OutOfMemoryError it only requests garbage collection, and the caller then receives
	 * null.
	 */
	public Drawable getDrawable(int resourceId) {
		Drawable mDrawable = null;
		try {
			mDrawable = mContext.getResources().getDrawable(resourceId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		return mDrawable;
	}

	private static class ViewHolder {
		public int position;
		public SquareLayout squareLayout;
		public TextView menuTitle;
		public ImageView menuIcon;
	}

	/**
	 * Reads the height from the activity on each call, not the containerHeight given to the
	 * constructor.
	 */
	public int getContainerHeight() {
		return ((MediaPlayerActivity) mContext).getContainerHeight();
	}

}
