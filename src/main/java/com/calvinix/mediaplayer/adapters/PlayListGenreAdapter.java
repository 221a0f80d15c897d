/*
 * Binds a caller-supplied list of MediaFolder objects to RecyclerView rows, each showing the
 * folder title, a song-count label and a thumbnail. On tablets the row whose index equals
 * mSelected is drawn highlighted and all others in the normal colors. addItem, addItems and
 * removeItem change that same list and send the matching insert or remove notifications, so the
 * view animates only the affected rows.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.ContextManager;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MusicPlayer;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

public class PlayListGenreAdapter extends RecyclerView.Adapter<PlayListGenreAdapter.SimpleViewHolder> {

    /**
     * Index of the highlighted row, read only on tablets. Changing it sends no notification, so
     * rows repaint only when they are rebound.
     */
    public int mSelected = 0;
    ArrayList<MediaFolder> mediaFolders;
    private TwoWayView mListView;
    private Context mContext;
	private MediaPlayerActivity activity;
	private String key;
	private MediaPlayerApplication mApp;
	private PlaylistManager playlistManager;
	private ContextManager contextManager;
	private MusicPlayer musicPlayer;

	public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAlbumTitle,txtAlbumSubTitle;
        public ImageView imgAlbumArt;
        public SimpleViewHolder(View view) {
            super(view);
			txtAlbumTitle = (TextView) view.findViewById(R.id.title);
			txtAlbumSubTitle = (TextView) view.findViewById(R.id.number_songs);
			imgAlbumArt = (ImageView) view.findViewById(R.id.play_listmusic_AlbumArt);
        }
    }

       public PlayListGenreAdapter(Context context, TwoWayView mListView, ArrayList<MediaFolder> folders,String key) {
		mContext = context;
		// The context must be a MediaPlayerActivity, or construction throws.
		activity = (MediaPlayerActivity) mContext;
		// The list is kept by reference, so the caller and this adapter share it. Direct changes
		// by the caller need their own notify call.
		this.mediaFolders = folders;
		this.key = key;
		mApp = (MediaPlayerApplication) mContext.getApplicationContext();
		playlistManager = PlaylistManager.getInstance(mApp);
		contextManager = mApp.getContextManager();
		musicPlayer = MusicPlayer.getInstance(context);
		this.mListView = mListView;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.music_playlist_view_item, parent, false);
		return new SimpleViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
		MediaFolder model = mediaFolders.get(position);
		initVideoItem(holder, model, position);
    }

	private void initVideoItem(final SimpleViewHolder holder, final MediaFolder mediaFolder, int position) {
		View mConverView = holder.itemView;
		holder.txtAlbumTitle.setText(mediaFolder.getTitle());
		// Builds labels such as "1 Song" or "3 Songs". Any count of 1 or less takes the singular
		// word.
		holder.txtAlbumSubTitle.setText(mediaFolder.getItemCount() + " "
				+ (mediaFolder.getItemCount() > 1 ? "Songs" : "Song"));
		String albumArtUri = mediaFolder.getThumbNailUri();
		ImageFactory.get(mContext).Load(holder.imgAlbumArt,
				albumArtUri, R.drawable.placeholder_music_2x);
		// Both branches set background, selection and both text colors. This way a recycled holder
		// never keeps the highlight from the position it showed before.
		if (activity != null && activity.isTablet()) {
			if (position == mSelected) {
				mConverView.setSelected(true);
				mConverView.setBackgroundColor(mContext.getResources().getColor(R.color.listViewSelected));
				holder.txtAlbumSubTitle.setTextColor(mContext.getResources().getColor(R.color.white));
				holder.txtAlbumTitle.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				mConverView.setSelected(false);
				mConverView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				holder.txtAlbumSubTitle.setTextColor(mContext.getResources().getColor(R.color.textDarkSubTitle));
				holder.txtAlbumTitle.setTextColor(mContext.getResources().getColor(R.color.textDarkTitle));
			}
		}
	}

    @Override
    public int getItemCount() {
        return mediaFolders.size();
    }

    public void addItem(MediaFolder item, int pos) {
		// pos must be between 0 and the current size, or the list insert throws.
		this.mediaFolders.add(pos, item);
        notifyItemInserted(pos);
    }

    public void addItems(ArrayList<MediaFolder> items) {
        // The old size is taken before addAll, so the inserted range starts there. Example: 4 rows
        // plus 3 items notifies range start 4, count 3.
        final int length = getItemCount();
        int newLength = length + items.size();
        mediaFolders.addAll(items);
        notifyItemRangeInserted(length, newLength - length);
    }
    
    public void removeItem(int pos) {
		// pos must be an existing index. The row is removed from the shared list before the view
		// is told.
		this.mediaFolders.remove(pos);
        notifyItemRemoved(pos);
    }
}
