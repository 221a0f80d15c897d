/*
 * Binds RecyclerView rows straight from a MediaStore audio cursor. onCreateViewHolder inflates the
 * song row layout and caches its views in SimpleViewHolder. onBindViewHolder then reads title,
 * artist, duration, album and album id from the cursor's current row. Artwork is loaded through
 * ImageFactory from an album-art content URI built from the album id, and the music placeholder is
 * used when that load fails.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.TimeUtilities;

public class MusicSongsCursorAdapter extends CursorAdapter {
    static int imageSize = 0;

    /**
     * @param context The context
     * @param c       The cursor from which to get the data.
     * @param flags   Flags passed on to the base adapter.
     */
    public MusicSongsCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        SimpleViewHolder mHolder = (SimpleViewHolder) holder;
        // The cursor must carry the TITLE, ARTIST, DURATION, ALBUM and ALBUM_ID columns, because
        // getColumnIndex gives -1 for a missing column.
        mHolder.txtAlbumTitle.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        mHolder.txtArtistName.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
        String duration = "";
        // MediaStore stores duration in milliseconds, so integer division turns it into whole
        // seconds before formatting; for example, 215500 ms becomes 215 s.
        duration = TimeUtilities.seconds2DurationString(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000);
        mHolder.txtDuration.setText(duration);
        mHolder.txtAlbum.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
        Uri albArtUri = null;
        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");
        albArtUri = ContentUris.withAppendedId(sArtworkUri, cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ID)));
        // The same placeholder is set as the error image and passed to Load, so an album with no
        // artwork still shows the placeholder.
        ImageFactory.get(mContext).setErrorPlaceholder(R.drawable.placeholder_music_2x).Load(mHolder.imgAlbumArt, albArtUri.toString(), R.drawable.placeholder_music_2x);

    }

    private void initVideoItem(SimpleViewHolder holder, MusicItem musicItem, int position) {
        holder.txtAlbumTitle.setText(musicItem.getTitle());
        holder.txtArtistName.setText(musicItem.getArtistName());
        try {
            holder.txtDuration.setText(musicItem.getDurationString());
        } catch (Exception e) {
        }
        holder.txtAlbum.setText(musicItem.getAlbumName());
        ImageFactory.get(mContext).setErrorPlaceholder(R.drawable.placeholder_music_2x).Load(holder.imgAlbumArt, musicItem);
        Log.v("Music", "Thumbnail : " + musicItem.getThumbNailUri());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching the row to the RecyclerView.
        View v = inflater.inflate(R.layout.music_songs_views_item, parent, false);
        return new SimpleViewHolder(v);
    }

    /**
     * Empty body, so this class itself does nothing when the underlying content changes.
     */
    @Override
    protected void onContentChanged() {

    }

    /**
     * Looks up each row's views once, when the holder is created, so binding only has to set
     * values.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public TextView txtAlbumTitle;
        public ImageView imgAlbumArt;
        public RelativeLayout nowPlayingOverlay;
        public TextView txtArtistName, txtDuration, txtAlbum, txtOverlayTitle;
        public int position;

        public SimpleViewHolder(View view) {
            super(view);
            txtAlbumTitle = (TextView) view.findViewById(R.id.title);
            nowPlayingOverlay = (RelativeLayout) view.findViewById(R.id.container_music_overlay);
            imgAlbumArt = (ImageView) view.findViewById(R.id.music_songs_album_art_imageview);
            txtArtistName = (TextView) view.findViewById(R.id.music_songs_artist);
            txtDuration = (TextView) view.findViewById(R.id.music_songs_duration);
            txtAlbum = (TextView) view.findViewById(R.id.music_songs_albumname);
            txtOverlayTitle = (TextView) view.findViewById(R.id.music_title);
        }
    }


}
