// Stand-in for it.sephiroth.android.library.widget.HListView (sephiroth HListView library, not served by
// Maven Central). Written from the project's callers: a horizontal list of a ListAdapter's views with item
// clicks and single choice. A horizontal LinearLayoutManager of recyclerview-v7 lays the items out; each
// item's view sits in a cell that is reused by view type.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    private int mChoiceMode = AbsListView.CHOICE_MODE_NONE;
    private int mCheckedPosition = NO_POSITION;

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setAdapter(ListAdapter adapter) {
        mCheckedPosition = NO_POSITION;
        super.setAdapter(adapter == null ? null : new Bridge(adapter));
    }

    /** AbsListView.CHOICE_MODE_SINGLE keeps the last clicked item checked; other modes check none. */
    public void setChoiceMode(int choiceMode) {
        // Unlike the library's HListView, which follows the platform ListView and also keeps items
        // checked in CHOICE_MODE_MULTIPLE, this stub marks items only in single mode, so a
        // multiple-choice caller sees nothing checked.
        mChoiceMode = choiceMode;
        mCheckedPosition = NO_POSITION;
        refreshChecked();
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mChoiceMode == AbsListView.CHOICE_MODE_SINGLE) {
            mCheckedPosition = position;
            refreshChecked();
        }
        return super.performItemClick(view, position, id);
    }

    private void refreshChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            showChecked((ViewGroup) cell, getChildAdapterPosition(cell));
        }
    }

    private void showChecked(ViewGroup cell, int position) {
        if (cell.getChildCount() == 0) {
            return;
        }
        View view = cell.getChildAt(0);
        boolean checked = mChoiceMode == AbsListView.CHOICE_MODE_SINGLE && position == mCheckedPosition;
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        } else {
            view.setActivated(checked);
        }
    }

    /** Shows a ListAdapter through RecyclerView. */
    private class Bridge extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ListAdapter mWrapped;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        };

        Bridge(ListAdapter wrapped) {
            mWrapped = wrapped;
            setHasStableIds(wrapped.hasStableIds());
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mWrapped.registerDataSetObserver(mObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mWrapped.unregisterDataSetObserver(mObserver);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(cell) {
            };
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != NO_POSITION && mWrapped.isEnabled(position)) {
                        performItemClick(cell.getChildAt(0), position, mWrapped.getItemId(position));
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
            View view = mWrapped.getView(position,
                    mWrapped.getItemViewType(position) < 0 ? null : old, HListView.this);
            if (view != old || !(view.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                cell.removeAllViews();
                cell.addView(view);
            }
            showChecked(cell, position);
        }

        @Override
        public int getItemCount() {
            return mWrapped.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            int type = mWrapped.getItemViewType(position);
            return type < 0 ? Integer.MAX_VALUE : type;
        }

        @Override
        public long getItemId(int position) {
            return mWrapped.getItemId(position);
        }
    }
}
