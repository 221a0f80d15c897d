/*
 * Binds rows of a media-folder cursor to grid or list cells, chosen by the saved view type, with a
 * Glide thumbnail, the bucket name, count and date, and click callbacks that report the row
 * position. Cursors from queries started through getQueryHandler replace the current one via
 * changeCursor, which closes the previous cursor. CursorAdapter here is the platform
 * android.widget class, because its single-type import takes precedence over the class of that
 * name in this package.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.DateUtils;

/**
 * Lists local media folders (MediaStore buckets), one row per bucket with its name, item count,
 * date and the thumbnail of one of its items. Rows come from the query that the caller starts
 * through getQueryHandler(); its cursor replaces the current one when it completes.
 */
public class MediaFoldersAdapter extends CursorAdapter {

    private int placeHolderId = R.drawable.placeholder_gallery_2x;
    private PreferenceManager prefs;
    private int viewStyle = 0; // 0 is the grid style, any other value the list style.
    private OnItemsClickListener listener;
    private QueryHandler mQueryHandler;

    public MediaFoldersAdapter(Context context, Cursor c) {
        // The platform's boolean constructor; true asks it to requery the cursor when its content
        // changes.
        super(context, c, true);
        prefs = PreferenceManager.getPrefs(context);
        viewStyle = prefs.getViewType();
        mQueryHandler = new QueryHandler(context.getContentResolver());
    }

    public QueryHandler getQueryHandler() {
        return mQueryHandler;
    }

    public void setOnItemsClickListener(OnItemsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetInvalidated() {
        // picks up a view style changed in the preferences
        viewStyle = prefs.getViewType();
        // newView reads viewStyle, so the re-read value only affects views inflated from here on.
        super.notifyDataSetInvalidated();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        boolean isGrid = (viewStyle == 0);
        View v = LayoutInflater.from(context).inflate(
                isGrid ? R.layout.picture_album_item : R.layout.picture_items_list_item, parent, false);
        // The holder looks up only the views for this style; the other style's fields stay null
        // and bindView skips them.
        v.setTag(new ViewHolder(v, isGrid));
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Captured at bind time, so both click callbacks report the row this view showed when it
        // was bound.
        final int position = cursor.getPosition();

        String id = getString(cursor, "_id");
        // A media_type of "3" selects the video content path; any other value, or no such column,
        // selects the images path, and both end in the row's "_id".
        boolean isVideo = "3".equals(getString(cursor, "media_type"));
        String thumbUri = (isVideo ? "content://media/external/video/media/"
                : "content://media/external/images/media/") + id;
        if (holder.imgAlbumArt != null) {
            // Glide shows placeHolderId while loading and also when the load fails.
            Glide.with(context).load(thumbUri).placeholder(placeHolderId).error(placeHolderId)
                    .centerCrop().into(holder.imgAlbumArt);
        }
        if (holder.txtAlbumTitle != null)
            holder.txtAlbumTitle.setText(getString(cursor, "bucket_display_name"));
        if (holder.txtAlbumSize != null)
            holder.txtAlbumSize.setText(getString(cursor, "num"));
        if (holder.txtKind != null)
            holder.txtKind.setText(context.getResources().getString(R.string.folder));
        if (holder.txtAlbumDate != null) {
            String date = getString(cursor, "datetaken");
            // The value goes through Long.parseLong, so it must be numeric text; a null value or a
            // missing column shows the dashes instead.
            holder.txtAlbumDate.setText(date != null ? DateUtils.getDateTaken(Long.parseLong(date)) : "--:--:--");
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(position, view);
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null)
                    listener.onItemLongClick(position, view);
                // Returns true only when a listener ran, which tells the view the long press was
                // handled.
                return listener != null;
            }
        });
    }

    // null when the column is not in the projection
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column not in the projection, which becomes null rather
        // than an exception.
        return index < 0 ? null : cursor.getString(index);
    }

    static class ViewHolder {
        TextView txtAlbumTitle, txtAlbumDate, txtAlbumSize, txtKind;
        ImageView imgAlbumArt;

        ViewHolder(View v, boolean isGrid) {
            txtAlbumTitle = (TextView) v.findViewById(R.id.txtAlbumTitle);
            txtAlbumDate = (TextView) v.findViewById(R.id.txtAlbumDate);
            imgAlbumArt = (ImageView) v.findViewById(R.id.imgAlbumArt);
            if (isGrid) {
                txtAlbumSize = (TextView) v.findViewById(R.id.txtAlbumSize);
            } else {
                txtKind = (TextView) v.findViewById(R.id.txtKind);
            }
        }
    }

    public interface OnItemsClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    public class QueryHandler extends AsyncQueryHandler {

        QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Runs on the thread that created this handler; changeCursor swaps in the new cursor
            // and closes the old one.
            MediaFoldersAdapter.this.changeCursor(cursor);
        }
    }
}
