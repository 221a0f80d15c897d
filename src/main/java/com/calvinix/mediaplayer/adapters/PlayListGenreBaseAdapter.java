/*
 * Shows MediaFolder entries in an AdapterView as either grid cells or list rows, following the
 * view type stored in preferences, where 0 means grid. The view type is read at construction and
 * again on every notifyDataSetChanged. A preference change therefore takes effect on the next
 * refresh, and recycled rows built for the other layout are re-inflated. On tablets the row at
 * mSelected gets highlight colors, with an extra title-bar color in grid mode.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.ContextManager;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MusicPlayer;

import java.util.ArrayList;

public class PlayListGenreBaseAdapter extends BaseAdapter {

    /**
     * Position to highlight on tablets. No refresh is sent when it changes.
     */
    public int mSelected = 0;
    ArrayList<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();
    private Context mContext;
	private MediaPlayerActivity activity;
	private PreferenceManager prefs;
	private String key;
	/**
	 * Cached preference value, kept in step by notifyDataSetChanged rather than read on every
	 * getView.
	 */
	private int viewStyle;
	private MediaPlayerApplication mApp;
	private PlaylistManager playlistManager;
	private ContextManager contextManager;
	private MusicPlayer musicPlayer;

	public static class SimpleViewHolder {
		public View itemView;
		public TextView txtAlbumTitle,txtAlbumSubTitle;
        public ImageView imgAlbumArt;
		public View titleContainer;
		/**
		 * Records which layout this holder's view came from, so getView can tell if a recycled
		 * view still fits.
		 */
		public boolean grid;
        public SimpleViewHolder(View view) {
			itemView = view;
			txtAlbumTitle = (TextView) view.findViewById(R.id.title);
			txtAlbumSubTitle = (TextView) view.findViewById(R.id.number_songs);
			imgAlbumArt = (ImageView) view.findViewById(R.id.play_listmusic_AlbumArt);
			// findViewById returns null when the layout has no such id, which is why the title
			// container is null-checked before use.
			titleContainer = (ViewGroup) view.findViewById(R.id.lyt_player_parent_container);
        }
    }

       public PlayListGenreBaseAdapter(Context context, ArrayList<MediaFolder> folders,String key) {
        mContext = context;
		activity = (MediaPlayerActivity) mContext;
		prefs = PreferenceManager.getPrefs(activity);
		this.mediaFolders = folders;
		this.key = key;
		viewStyle = prefs.getViewType();
		mApp = (MediaPlayerApplication) mContext.getApplicationContext();
		playlistManager = PlaylistManager.getInstance(mApp);
		contextManager = mApp.getContextManager();
		musicPlayer = MusicPlayer.getInstance(context);
    }

	@Override
	public int getCount() {
		return mediaFolders.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is built once per inflated view and kept as its tag. Later calls reuse it
		// while its layout still matches the current view type.
		if (convertView == null || ((SimpleViewHolder) convertView.getTag()).grid != isGrid()) {
			convertView = LayoutInflater.from(mContext).inflate(
					isGrid() ? R.layout.music_playlist_grid_item
							: R.layout.music_playlist_view_item, parent,
					false);
            SimpleViewHolder holder = new SimpleViewHolder(convertView);
            holder.grid = isGrid();
            convertView.setTag(holder);
		}
        // The holder is always read back from the tag, whether it was just created or the row was
        // recycled.
        SimpleViewHolder holder = (SimpleViewHolder)convertView.getTag();
		MediaFolder model = mediaFolders.get(position);
		initVideoItem(holder, model, position);
		return convertView;
	}

	private boolean isGrid() {
		return viewStyle == 0;
	}


	@Override
	public void notifyDataSetChanged() {
		// The style is refreshed before the superclass call so the getView calls it triggers use
		// the new layout.
		viewStyle = prefs.getViewType();
		super.notifyDataSetChanged();
	}

	private void initVideoItem(final SimpleViewHolder holder, final MediaFolder mediaFolder, int position) {
		View mConverView = holder.itemView;
		holder.txtAlbumTitle.setText(mediaFolder.getTitle());
		holder.txtAlbumSubTitle.setText(mediaFolder.getItemCount() + " "
				+ (mediaFolder.getItemCount() > 1 ? "Songs" : "Song"));
		String albumArtUri = mediaFolder.getThumbNailUri();
		ImageFactory.get(mContext).Load(holder.imgAlbumArt,
				albumArtUri, R.drawable.placeholder_music_2x);
		if (activity != null && activity.isTablet()) {
			if (position == mSelected) {
				mConverView.setSelected(true);
				mConverView.setBackgroundColor(mContext.getResources().getColor(R.color.listViewSelected));
				holder.txtAlbumSubTitle.setTextColor(mContext.getResources().getColor(R.color.white));
				holder.txtAlbumTitle.setTextColor(mContext.getResources().getColor(R.color.white));
				// In grid mode the title strip gets the highlight color too, so it matches the
				// cell background.
				if (holder.titleContainer != null && isGrid()) {
					holder.titleContainer.setBackgroundColor(mContext.getResources().getColor(R.color.listViewSelected));
				}
			} else {
				mConverView.setSelected(false);
				mConverView.setBackgroundColor(isGrid()? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.white));
				// Unselected text is white in grid mode, to sit on the translucent title overlay,
				// and black in list mode.
				holder.txtAlbumSubTitle.setTextColor(isGrid() ? mContext.getResources().getColor(R.color.white) :  mContext.getResources().getColor(R.color.black));
				holder.txtAlbumTitle.setTextColor(isGrid() ? mContext.getResources().getColor(R.color.white) :  mContext.getResources().getColor(R.color.black));
				if (holder.titleContainer != null && isGrid()) {
					holder.titleContainer.setBackgroundColor(mContext.getResources().getColor(R.color.black_transparent_overlay));
				}
			}
		}
	}
}
