/*
 * Computes a lighter per-item gap for a RecyclerView decoration over a BaseLayoutManager. Spacings
 * are checked and rounded down to even values once, in the constructor. getItemOffsets asks the
 * layout manager for orientation and tests first and last row. It sets only main-axis gaps of a
 * quarter spacing and leaves the cross axis at zero, then writes each result to the verbose log.
 */
package org.lucasr.twowayview.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import org.lucasr.twowayview.TwoWayLayoutManager;

class PhoneItemSpaceOffsets {
    private final int mVerticalSpacing;
    private final int mHorizontalSpacing;
    private boolean mAddSpacingAtEnd;
    /**
     * Scratch result that each lane lookup overwrites.
     */
    private final Lanes.LaneInfo mTempLaneInfo = new Lanes.LaneInfo();
    private boolean isTablet = false;

    /**
     * Negative values throw; odd values are rounded down, so 9 becomes 8.
     */
    public PhoneItemSpaceOffsets(int verticalSpacing, int horizontalSpacing) {
        if (verticalSpacing < 0 || horizontalSpacing < 0) {
            throw new IllegalArgumentException("Spacings should be equal or greater than 0");
        }

        // Round odd spacings down to an even value
        if (verticalSpacing % 2 != 0) {
            verticalSpacing -= 1;
        }

        if (horizontalSpacing % 2 != 0) {
            horizontalSpacing -= 1;
        }

        mVerticalSpacing = verticalSpacing;
        mHorizontalSpacing = horizontalSpacing;
    }

    /**
     * Walks back past earlier items in this item's lane; true only when the first item in another
     * lane starts at lane 0 and its span ends at this lane.
     */
    private boolean isSecondLane(BaseLayoutManager layoutManager,
                                    int itemPosition, int lane) {
        if (lane == 0 || itemPosition == 0) {
            return false;
        }

        int startLane = -1;
        int new_pos = itemPosition - 1;
        while (new_pos >= 0) {
            layoutManager.getLaneForPosition(mTempLaneInfo, new_pos, TwoWayLayoutManager.Direction.END);
            startLane = mTempLaneInfo.startLane;

            if (startLane != lane) {
                break;
            }

            new_pos--;
        }
        int prevLaneSpan = layoutManager.getLaneSpanForPosition(new_pos);
        return (startLane == 0 && (lane == startLane + prevLaneSpan));
    }

    /**
     * True only in the first row: the position is below the lane count and earlier spans sum below
     * it, e.g. position 2 after two span-1 items in 3 lanes.
     */
    private static boolean isFirstChildInLane(BaseLayoutManager layoutManager,
                                              int itemPosition) {
        int laneCount = layoutManager.getLanes().getCount();
        if (itemPosition < laneCount) {
            int laneUsed = 0;
            for (int i = 0; i < itemPosition; i++) {
                laneUsed += layoutManager.getLaneSpanForPosition(i);
                if (laneUsed >= laneCount) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * The final row is the last laneCount positions; always false for spannable and staggered
     * grids.
     */
    private static boolean isLastChildInLane(BaseLayoutManager layoutManager,
                                             int itemPosition, int itemCount) {
        int laneCount = layoutManager.getLanes().getCount();

        // Note, for now this method only works for when each item spans only one position.
        return itemPosition >= itemCount - laneCount && !(layoutManager instanceof SpannableGridLayoutManager) && !(layoutManager instanceof StaggeredGridLayoutManager);
    }

    /**
     * Flag to decide whether spacing should be added at the end of the list or not.
     * @param addSpacingAtEnd boolean
     */
    public void setAddSpacingAtEnd(boolean addSpacingAtEnd) {
        mAddSpacingAtEnd = addSpacingAtEnd;
    }

    public void getItemOffsets(Rect outRect, int itemPosition,
                                  RecyclerView parent) {
        BaseLayoutManager layoutManager = (BaseLayoutManager) parent.getLayoutManager();

        layoutManager.getLaneForPosition(mTempLaneInfo, itemPosition,
                TwoWayLayoutManager.Direction.END);
        int startLane = mTempLaneInfo.startLane;

        final int span = layoutManager.getLaneSpanForPosition(itemPosition);
        final int laneCount = layoutManager.getLanes().getCount();
        final int itemCount = parent.getAdapter().getItemCount();
        final boolean isVertical = layoutManager.isVertical();
        final boolean isFirstInLane = isFirstChildInLane(layoutManager,
                itemPosition);
        // When spacing at the end is requested, the last row keeps its trailing quarter gap.
        final boolean isLastInLane = !mAddSpacingAtEnd &&
                isLastChildInLane(layoutManager, itemPosition, itemCount);

        final int spacing = (isVertical ? mHorizontalSpacing : mVerticalSpacing);

        // Only main-axis sides get spacing. With spacing 8, a vertical item gets top 2 and bottom
        // 2 (4 between neighbours), the first row no top, the last row no bottom, and left and
        // right stay 0; horizontal layouts mirror this.
        outRect.left = (isVertical || isFirstInLane) ? 0 : (int) (spacing * .25);
        outRect.top = (!isVertical || isFirstInLane) ? 0 : (int) (spacing * .25);
        outRect.right = (isVertical || isLastInLane) ? 0 : (int) (spacing * .25);
        outRect.bottom = (!isVertical || isLastInLane) ? 0 : (int) (spacing * .25);
        Log.v("TwoWayView", "ItemSpacingOffsets isHorizontal Position : " + itemPosition + " spacing " + mHorizontalSpacing + " : Left " + outRect.left + " Right : " + outRect.right +  " Top || laneOffsetStart : " + outRect.top + " Bottom || laneOffsetEnd: " + outRect.bottom);
    }
}
