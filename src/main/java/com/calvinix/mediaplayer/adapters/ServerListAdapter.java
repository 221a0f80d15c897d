/*
 * Shows a mixed list of MediaFolder and MediaItem objects from a server Source as a grid or a
 * list. The layout style is read from PreferenceManager in the constructor and again on every
 * notifyDataSetChanged. getView inflates the grid or list row layout, caches its child views in a
 * ViewHolder, and passes each object to loadFolderView or loadItemView to set artwork, colours and
 * title. The folder whose id equals SmbBase.SMB_SHARE_FOLDER_URL is drawn as an add tile. The
 * Filter matches titles against a copy of the full list taken on the first filtering and replaces
 * albums with the result.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.samba.SmbBase;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MediaModule;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter implements Filterable {

	/**
	 * getCount and getItem read this field, which publishResults replaces with filtered results.
	 */
	private ArrayList<Object> albums;
	private Context mContext;
	private MediaModule mediaModule;

	public ServerListAdapter(Context context, ArrayList<Object> albums, Source source) {
		this.source = source;
		this.mContext = context;
		this.albums = albums;
		mediaModule = new MediaModule(context);
		this.viewStyle = PreferenceManager.getPrefs(mContext).getViewType();
	}


	/**
	 * Reads the view type again before rebinding, so a changed preference takes effect on the next
	 * draw.
	 */
	@Override
	public void notifyDataSetChanged() {
		this.viewStyle = PreferenceManager.getPrefs(mContext).getViewType();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position returns 0, so ids cannot tell rows apart.
		return 0;
	}

	private int viewStyle = 0;
	Source source;
	@Override
	public View getView(int x, View view, ViewGroup container) {
		// A view type of 0 selects the grid layout; any other value selects the list layout.
		boolean isGrid = viewStyle == 0;
		ViewHolder holder = null;
		if (view == null) {
			// This cast requires the adapter's Context to be an Activity.
			LayoutInflater mInflater = ((Activity)mContext).getLayoutInflater();
			view = mInflater.inflate(isGrid ? R.layout.server_grid_item : R.layout.server_list_item, null);

			holder = new ViewHolder();
			holder.txtAlbumTitle = (TextView) view.findViewById(R.id.txtAlbumTitle);
			holder.imgAlbumArt = (ImageView) view.findViewById(R.id.imgAlbumArt);
			holder.lytTitlesContainer = (LinearLayout) view.findViewById(R.id.lyt_player_parent_container);
			holder.containerParent = (RelativeLayout) view.findViewById(R.id.rlyt_parent_cell);
			view.setTag(holder);
		}
		else
			holder = (ViewHolder) view.getTag();

		// An object that is neither a MediaFolder nor a MediaItem leaves the row as it was last
		// bound.
		Object o = getItem(x);

		if(o instanceof MediaFolder) {
			MediaFolder item = (MediaFolder) o;
			loadFolderView(holder, item, x, isGrid);
		} else if(o instanceof MediaItem) {
			MediaItem item = (MediaItem) o;
			loadItemView(holder, item, x);
		}

		return view;
	}

	private void loadItemView(ViewHolder holder, MediaItem item, int x) {
		// Clears any padding a recycled add-share tile may have set.
		holder.imgAlbumArt.setPadding(0,0,0,0);
		// In grid mode the title sits on a dark translucent bar, so the text is switched to the
		// light colour.
		if (viewStyle == 0) {
			holder.lytTitlesContainer.setBackgroundColor(mContext.getResources().getColor(R.color.black_transparent_overlay));
			holder.txtAlbumTitle.setTextColor(mContext.getResources().getColor(R.color.textLightTitle));
		}
		// A white background replaces the curved drawable a recycled add-share tile may carry.
		holder.containerParent.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		ImageFactory.get(mContext).Load(holder.imgAlbumArt, item);
		holder.txtAlbumTitle.setText(item.getTitle());
	}

	private void loadFolderView(ViewHolder holder, MediaFolder item, int x, boolean isGrid) {
		// The folder with this id is drawn as the add-share tile, not as a real folder.
		if (item.getId().equals(SmbBase.SMB_SHARE_FOLDER_URL)) {
			ImageFactory.get(mContext).Load(holder.imgAlbumArt, R.drawable.add_category_tablet, R.drawable.add_category_tablet);
			holder.lytTitlesContainer.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));

			// View.setBackground exists only from API 16 (JELLY_BEAN), so older versions use
			// setBackgroundDrawable.
			if (FinalVariables.API < Build.VERSION_CODES.JELLY_BEAN) {
				holder.containerParent.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.menu_bg_curved_lighter_dark_purple));
			}
			else {
				holder.containerParent.setBackground(mContext.getResources().getDrawable(R.drawable.menu_bg_curved_lighter_dark_purple));
			}

			if (isGrid) {
				// Converts 50dp to pixels for the screen density; at density 2.0 that is 100px per
				// side, which shrinks the icon inside the grid cell. The list layout uses 6dp, or
				// 12px at that density.
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
				holder.imgAlbumArt.setPadding(padding, padding, padding, padding);
			}
			else {
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, mContext.getResources().getDisplayMetrics());
				holder.imgAlbumArt.setPadding(padding, padding, padding, padding);
			}
		}
		else {
			holder.imgAlbumArt.setPadding(0,0,0,0);

			// DLNA folders load their thumbnail from its URL through loadFromUrl; other sources
			// use LoadThumb. Both use the gallery placeholder.
			if (source == Source.DLNA) {
				ImageFactory.get(mContext).setPlaceholder(R.drawable.placeholder_gallery_2x).loadFromUrl(item.getThumbNailUri(), holder.imgAlbumArt, 1024);
			}
			else {
				ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, item.getThumbNailUri(), R.drawable.placeholder_gallery_2x);
			}

			if(isGrid) {
				holder.lytTitlesContainer.setBackgroundColor(mContext.getResources().getColor(R.color.black_transparent_overlay));
				holder.txtAlbumTitle.setTextColor(mContext.getResources().getColor(R.color.textLightTitle));
			} else {
				holder.txtAlbumTitle.setTextColor(mContext.getResources().getColor(R.color.textDarkTitle));
			}

			holder.containerParent.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}

		holder.txtAlbumTitle.setText(item.getTitle());
	}

	public int getContainerHeight() {
		// This cast requires the Context to be a MediaPlayerActivity, or it throws
		// ClassCastException.
		return ((MediaPlayerActivity)mContext).getContainerHeight();
	}

	static private class ViewHolder {
		public TextView txtAlbumTitle;
		public ImageView imgAlbumArt;
		public RelativeLayout containerParent;
		public LinearLayout lytTitlesContainer;
		public int position;
	}

	/**
	 * Stays null until performFiltering first runs; from then on it holds the unfiltered items.
	 */
	ArrayList<Object> orginalData;
	Filter filter = new Filter() {

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results.values != null) {
				albums = (ArrayList<Object>) results.values;
				notifyDataSetChanged();
			}

		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<Object> FilteredArrList = new ArrayList<Object>();
			// Filter runs performFiltering on a worker thread; the copy is taken from albums at
			// the first call.
			if (orginalData == null) {
				orginalData = new ArrayList<Object>(albums);
			}

			if (constraint == null || constraint.length() == 0) {

				// set the Original result to return
				results.count = orginalData.size();
				results.values = orginalData;
			} else {
				// Folders and items are both matched by lower-cased title, so "jazz" matches "Jazz
				// Live". Objects of any other type are left out of the result.
				constraint = constraint.toString().toLowerCase();
				for (Object object : orginalData) {
					if(object instanceof MediaFolder) {
						MediaFolder folder = (MediaFolder) object;
						if (folder.getTitle().toLowerCase().contains(constraint.toString())) {
							FilteredArrList.add(object);
						}
					}
					else if (object instanceof MediaItem) {
						MediaItem item = (MediaItem) object;
						if (item.getTitle().toLowerCase().contains(constraint.toString())) {
							FilteredArrList.add(object);
						}
					}
				}
				results.count = FilteredArrList.size();
				results.values = FilteredArrList;
			}
			return results;
		}
	};

	@Override
	public Filter getFilter() {
		return filter;
	}

}
