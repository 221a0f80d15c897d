/*
 * Computes the gap a RecyclerView decoration leaves around each item laid out by a
 * BaseLayoutManager. Spacings are checked and rounded down to even values once, in the
 * constructor. getItemOffsets then asks the layout manager for lane, span and orientation, tests
 * whether the item is in the first or last row, and fills the rectangle. Main-axis gaps are half
 * the spacing, and cross-axis gaps follow a five-position pattern.
 */
package org.lucasr.twowayview.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.lucasr.twowayview.TwoWayLayoutManager;

class ItemSpaceOffsets {
    private final int mVerticalSpacing;
    private final int mHorizontalSpacing;
    private boolean isTablet = false;
    private boolean mAddSpacingAtEnd;
    /**
     * Scratch result that every lane lookup overwrites.
     */
    private final Lanes.LaneInfo mTempLaneInfo = new Lanes.LaneInfo();

    /**
     * Negative values throw; an odd value such as 9 becomes 8, so the half spacing (4) is a whole
     * number.
     */
    public ItemSpaceOffsets(int verticalSpacing, int horizontalSpacing) {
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
     * Walks back over earlier items that start in this item's lane. Returns true only if the first
     * item found in another lane starts in lane 0 and its span ends exactly at this lane. Lane 0
     * and position 0 return false at once.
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
     * First-row test: with 3 lanes, position 2 after two span-1 items sums to 2 and passes, but
     * position 1 after a span-3 item reaches 3 and fails.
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
     * Counts the last laneCount positions as the final row, e.g. positions 7 to 9 of 10 items in 3
     * lanes; always false for spannable and staggered grids.
     */
    private static boolean isLastChildInLane(BaseLayoutManager layoutManager,
                                             int itemPosition, int itemCount) {
        int laneCount = layoutManager.getLanes().getCount();

        // Note, for now this method only works for when each item spans only one position.
        return itemPosition >= itemCount - laneCount && !(layoutManager instanceof SpannableGridLayoutManager) && !(layoutManager instanceof StaggeredGridLayoutManager);
    }

    /**
     * Flag to decide whether spacing should be added at the end of the list or not.
     *
     * @param addSpacingAtEnd boolean
     */
    public void setAddSpacingAtEnd(boolean addSpacingAtEnd) {
        mAddSpacingAtEnd = addSpacingAtEnd;
    }

    public void getItemOffsets(Rect outRect, int itemPosition,
                               RecyclerView parent) {
        BaseLayoutManager layoutManager = (BaseLayoutManager) parent.getLayoutManager();

        // isTablet follows the rowSpan of the child at index itemPosition; with no such child or
        // no matching params it keeps its previous value.
        if (layoutManager instanceof SpannableGridLayoutManager) {
            View view = parent.getChildAt(itemPosition);
            if (view != null && parent.getChildAt(itemPosition).getLayoutParams() != null &&
                    (parent.getChildAt(itemPosition).getLayoutParams() instanceof SpannableGridLayoutManager.LayoutParams)) {
                SpannableGridLayoutManager.LayoutParams params = (SpannableGridLayoutManager.LayoutParams)
                        (parent.getChildAt(itemPosition)).getLayoutParams();
                if (params.rowSpan == 27 || params.rowSpan == 18) {
                    isTablet = true;
                } else {
                    isTablet = false;
                }
            }
        }
        // The lane is copied into a local before isSecondLane reuses mTempLaneInfo and overwrites
        // it.
        layoutManager.getLaneForPosition(mTempLaneInfo, itemPosition,
                TwoWayLayoutManager.Direction.END);
        int lane = mTempLaneInfo.startLane;

        final int span = layoutManager.getLaneSpanForPosition(itemPosition);
        final int laneCount = layoutManager.getLanes().getCount();
        final int itemCount = parent.getAdapter().getItemCount();
        final boolean isVertical = layoutManager.isVertical();
        final boolean isTwoLaneLandscapeVer = isSecondLane(layoutManager, itemPosition,
                lane);
        final boolean isFirstInLane = isFirstChildInLane(layoutManager,
                itemPosition);
        // When spacing at the end is requested, the last-row test is skipped, so trailing gaps
        // stay.
        final boolean isLastInLane = !mAddSpacingAtEnd &&
                isLastChildInLane(layoutManager, itemPosition, itemCount);

        final int spacing = (isVertical ? mHorizontalSpacing : mVerticalSpacing);
        int laneOffsetStart = 0; // Horizontal or Vertical lane offsetStart in pixel
        int laneOffsetEnd = 0; // Horizontal or Vertical lane offsetEnd in pixel

        // The pattern repeats every five positions; with spacing 8, position 0 gets end 2, 1 start
        // 2, 2 end 3, 3 both 3, and 4 start 3 (8 * .5 * .75 = 3).
        if ((itemPosition + 1) % 5 == 1) {
            laneOffsetStart = 0;
            laneOffsetEnd = (int) (spacing * .25);
        } else if ((itemPosition + 1) % 5 == 2) {
            laneOffsetStart = (int) (spacing * .25);
            laneOffsetEnd = 0;
        } else if ((itemPosition + 1) % 5 == 3) {
            laneOffsetStart = 0;
            laneOffsetEnd = (int) (spacing * .5 * .75);
        } else if ((itemPosition + 1) % 5 == 4) {
            laneOffsetStart = (int) (spacing * .5 * .75);
            laneOffsetEnd = (int) (spacing * .5 * .75);
        } else if ((itemPosition + 1) % 5 == 0) {
            laneOffsetStart = (int) (spacing * .5 * .75);
            laneOffsetEnd = 0;
        } else {
            laneOffsetStart = 0;
            laneOffsetEnd = 0;
        }

        // Neighbours each give half the spacing, 4 + 4 = 8; the first row has no leading gap and
        // the last row no trailing one.
        if (isVertical) {
            outRect.left = laneOffsetStart;
            outRect.top = (isFirstInLane ? 0 : (int) (spacing * .5));
            outRect.right = laneOffsetEnd;
            outRect.bottom = (isLastInLane ? 0 : (int) (spacing * .5));

        } else {
            outRect.left = (isFirstInLane ? 0 : (int) (spacing * .5));
            outRect.top = laneOffsetStart;
            outRect.right = (isLastInLane ? 0 : (int) (spacing * .5));
            outRect.bottom = laneOffsetEnd;
        }
    }
}
