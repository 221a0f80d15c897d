/*
 * Shows the rows of a Cursor as RecyclerView items, one per row in cursor order. swapCursor is
 * where the cursor changes: it moves the observers from the old cursor to the new one, records the
 * "_id" column and the valid flag, and asks the list to redraw. getItemCount, getItemId and
 * onBindViewHolder all read that flag and cursor, and the data-set observer flips the flag when
 * the cursor reports a change or invalidation.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: one item per row. Subclasses bind a row through
 * onBindViewHolder(holder, cursor), with the cursor already moved to that row. With
 * FLAG_REGISTER_CONTENT_OBSERVER, a change in the cursor's content calls onContentChanged.
 */
public abstract class CursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int FLAG_REGISTER_CONTENT_OBSERVER = 0x02;

    protected Context mContext;
    protected Cursor mCursor;
    /**
     * False while there is no cursor or after the cursor reports it was invalidated; while false
     * the list has no items and binding throws.
     */
    protected boolean mDataValid;
    /**
     * Index of "_id" in the current cursor, or -1 when there is no cursor or no such column, in
     * which case getItemId answers NO_ID.
     */
    protected int mRowIDColumn;
    private final ChangeObserver mChangeObserver;
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
            notifyDataSetChanged();
        }
    };

    public CursorAdapter(Context context, Cursor c, int flags) {
        mContext = context;
        // Must be set before the swapCursor below, which registers it on the first cursor only
        // when it is non-null.
        mChangeObserver = (flags & FLAG_REGISTER_CONTENT_OBSERVER) != 0 ? new ChangeObserver() : null;
        swapCursor(c);
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getItemCount() {
        return mDataValid && mCursor != null ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (mDataValid && mCursor != null && mRowIDColumn >= 0 && mCursor.moveToPosition(position))
            return mCursor.getLong(mRowIDColumn);
        return RecyclerView.NO_ID;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!mDataValid || mCursor == null)
            throw new IllegalStateException("this should only be called when the cursor is valid");
        if (!mCursor.moveToPosition(position))
            throw new IllegalStateException("couldn't move cursor to position " + position);
        onBindViewHolder(holder, mCursor);
    }

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);

    /**
     * Changes the cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null)
            old.close();
    }

    /**
     * Changes the cursor and returns the old one, unclosed; the same cursor again returns null.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Returning null here keeps changeCursor from closing the cursor still in use when the
        // same one is passed in again.
        if (newCursor == mCursor)
            return null;
        Cursor oldCursor = mCursor;
        // Observers come off the old cursor first, so its later changes no longer reach this
        // adapter.
        if (oldCursor != null) {
            if (mChangeObserver != null)
                oldCursor.unregisterContentObserver(mChangeObserver);
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (mChangeObserver != null)
                newCursor.registerContentObserver(mChangeObserver);
            newCursor.registerDataSetObserver(mDataSetObserver);
            mRowIDColumn = newCursor.getColumnIndex("_id");
            mDataValid = true;
        } else {
            mRowIDColumn = -1;
            mDataValid = false;
        }
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Called when the content behind the cursor changes (FLAG_REGISTER_CONTENT_OBSERVER only).
     */
    protected abstract void onContentChanged();

    private class ChangeObserver extends ContentObserver {
        ChangeObserver() {
            // The no-argument Handler binds to the constructing thread's Looper, so an adapter
            // made with the flag must be built on a thread that has one, and onChange runs there.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }
}
