/*
 * Backs a list or grid of songs held in an in-memory list, inflating one row per song and reusing
 * rows through a holder cached on each row. For every row it asks which item is playing now. That
 * answer comes from the local player when the application runs in ANDROID device mode, and from
 * the playlist manager otherwise. A highlight overlay is shown when the playing item's URI matches
 * the row's. Title, artist, duration, album and artwork are then filled in only when the adapter's
 * source is LOCAL.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.interfaces.GridLastItemReachedListener;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.TimeUtilities;
import com.dortelix.sdk.model.MediaItem;

import java.util.ArrayList;

public class MusicSongsAdapter extends BaseAdapter {

    /**
     * Row data; getCount and getItem read this list directly, so positions follow its current
     * order and size.
     */
    ArrayList<MusicItem> musicItems;
    MusicItem.MusicCategory musicCategory;
    Context mContext;
    /**
     * Checked in loadViews to decide whether row fields get filled; only LOCAL is handled there.
     */
    Source source;
    GridLastItemReachedListener listener;

    public MusicSongsAdapter(GridLastItemReachedListener listener, Context context, Source source, MusicItem.MusicCategory musicCategory,
                             ArrayList<MusicItem> musicItems) {
        this.listener = listener;
        this.source = source;
        this.musicCategory = musicCategory;
        this.mContext = context;
        this.musicItems = musicItems;

    }

    @Override
    public int getCount() {
        return musicItems.size();
    }

    @Override
    public MusicItem getItem(int position) {
        return musicItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views cached in a holder tagged on the row; recycled rows reuse that holder and skip
        // findViewById.
        if (convertView == null) {
            // Requires mContext to be an Activity; any other Context fails this cast with a
            // ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.music_songs_views_item, null);
            mHolder = new ViewHolder();

            mHolder.txtAlbumTitle = (TextView) convertView.findViewById(R.id.title);
            mHolder.musicPlayoverlay_select = (RelativeLayout) convertView.findViewById(R.id.container_music_overlay);
            mHolder.musicPlayText = (TextView) convertView.findViewById(R.id.music_title);
            mHolder.imgAlbumArt = (ImageView) convertView.findViewById(R.id.music_songs_album_art_imageview);
            mHolder.txtArtistName = (TextView) convertView.findViewById(R.id.music_songs_artist);
            mHolder.txtDuration = (TextView) convertView.findViewById(R.id.music_songs_duration);
            mHolder.txtAlbum = (TextView) convertView.findViewById(R.id.music_songs_albumname);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        MusicItem musicItem = getItem(position);
        MediaItem currentItem = null;
        // The application context must be a MediaPlayerApplication, and its deviceMode picks which
        // component reports the playing item.
        if (((MediaPlayerApplication) mContext.getApplicationContext()).deviceMode == DeviceMode.ANDROID) {
            currentItem = MusicPlayer.getInstance(mContext).getCurrentMediaItem();
        } else {
            currentItem = PlaylistManager.getInstance((MediaPlayerApplication) mContext.getApplicationContext()).getCurrentItem();
        }
        // Rows are matched by URI equality. When nothing is playing, currentItem is null and the
        // row hides its overlay.
        if (currentItem != null && currentItem.getURI().equals(musicItems.get(position).getURI())) {
            mHolder.musicPlayoverlay_select.setVisibility(View.VISIBLE);
            mHolder.musicPlayText.setText(musicItem.getTitle());
        } else {
            // Hiding is needed because a recycled row may still show the overlay it had for an
            // earlier song.
            mHolder.musicPlayoverlay_select.setVisibility(View.GONE);
        }
        loadViews(mHolder, musicItem, position);
        return convertView;
    }

    private void loadViews(ViewHolder mHolder, MusicItem musicItem, int position) {

        // For any other source, a recycled row keeps the text and image from the song it showed
        // before.
        if (source == Source.LOCAL) {
            getViewMyDevice(mHolder, musicItem, position);
        }

    }

    private void getViewMyDevice(ViewHolder mHolder, MusicItem musicItem, int position) {
        mHolder.txtAlbumTitle.setText(musicItem.getTitle());
        mHolder.txtArtistName.setText(musicItem.getArtistName());
        // If the duration conversion throws, the row shows a --:-- placeholder instead of failing.
        try {
            mHolder.txtDuration.setText("" + TimeUtilities.seconds2DurationString(musicItem.getDuration()));
        } catch (Exception e) {
            mHolder.txtDuration.setText("--:--");
        }
        mHolder.txtAlbum.setText(musicItem.getAlbumName());
        // Without a thumbnail URI, the music placeholder drawable is passed for both image
        // arguments.
        if (musicItem.getThumbNailUri() != null) {
            ImageFactory.get(mContext).Load(mHolder.imgAlbumArt, musicItem);

        } else {
            ImageFactory.get(mContext).Load(mHolder.imgAlbumArt, R.drawable.placeholder_music_2x, R.drawable.placeholder_music_2x);
        }

    }

    private static class ViewHolder {
        public TextView txtAlbumTitle, txtAlbumSubTitle;
        public ImageView imgAlbumArt;
        public RelativeLayout musicPlayoverlay_select;
        public TextView musicPlayText, txtArtistName, txtDuration, txtAlbum;
        public int position;
    }
}
