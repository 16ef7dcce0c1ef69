/*
 * Grid item decoration for a RecyclerView whose layout manager is a GridLayoutManager; any other
 * manager makes the casts throw ClassCastException. getItemOffsets reserves gaps of leftRight and
 * topBottom around items, and onDraw paints the inherited mDivider drawable into those gaps. Both
 * methods use an item's adapter position, span index and span size to decide whether it lies in
 * the first row and whether it ends at the last span. The vertical and horizontal branches mirror
 * each other with the axes swapped.
 */
package example.com.dayconvertcloud.utils.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridEntrust extends SpacesItemDecorationEntrust {


    public GridEntrust(int leftRight, int topBottom, int mColor) {
        super(leftRight, topBottom, mColor);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
        // Draws nothing when there is no divider drawable or no child is attached.
        if (mDivider != null && manager.getChildCount() != 0) {
            int spanCount = manager.getSpanCount();
            int childCount = parent.getChildCount();

            if (manager.getOrientation() == LinearLayoutManager.VERTICAL) {
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int childPosition = parent.getChildAdapterPosition(child);
                    int spanSize = spanSizeLookup.getSpanSize(childPosition);
                    int spanIndex = spanSizeLookup.getSpanIndex(childPosition, manager.getSpanCount());
                    // Both operands are ints, so the division truncates before the result becomes
                    // a float; with a left inset of 20 and leftRight of 10 this gives (20+1-10)/2
                    // = 5. If this is the only decoration, getItemOffsets makes the left inset
                    // equal leftRight, so the result is 1/2 = 0.
                    float leftCenter = (manager.getLeftDecorationWidth(child) + 1 - leftRight) / 2;
                    float topCenter = (manager.getBottomDecorationHeight(child) + 1 - topBottom) / 2;
                    // Example with spanCount 3: position 1 with span size 2 gives 3 <= 3, so it
                    // counts as first row; position 2 with span size 2 gives 4 > 3, so it does
                    // not.
                    boolean isFirstRaw = childPosition + spanSize <= manager.getSpanCount();
                    boolean isFirstColumn = spanIndex == 0;
                    boolean isLastColumn = spanIndex + spanSize == spanCount;
                    // Only the item at span index 0 of each row below the first draws the
                    // horizontal line, so each row gets a single full-width line, drawn in the
                    // topBottom-high band just above the child.
                    if (!isFirstRaw) {
                        if (isFirstColumn) {
                            int left = manager.getLeftDecorationWidth(child);
                            int right = parent.getWidth() - manager.getLeftDecorationWidth(child);
                            int top = (int) (child.getTop() - topCenter) - topBottom;
                            int bottom = top + topBottom;
                            mDivider.setBounds(left, top, right, bottom);
                            mDivider.draw(c);
                        }
                    }
                    // Every item that does not end at the last span draws a vertical line,
                    // leftRight wide, starting at its right edge plus leftCenter.
                    if (!isLastColumn) {
                        int left = (int) (child.getRight() + leftCenter);
                        int right = left + leftRight;
                        int top = child.getTop();
                        // Below the first row the line is stretched up by topCenter so it reaches
                        // the horizontal line above.
                        if (childPosition + spanSize - 1 >= spanCount) {
                            top = (int) (top - topCenter);
                        }
                        int bottom = (int) (child.getBottom() + topCenter);
                        mDivider.setBounds(left, top, right, bottom);
                        mDivider.draw(c);
                    }
                }
            } else {
                // Horizontal grids swap the axes: the first-row test now stands for the first
                // column, lines above become lines to the left, and right-side lines become lines
                // below.
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                            .getLayoutParams();
                    int childPosition = parent.getChildAdapterPosition(child);
                    int spanSize = spanSizeLookup.getSpanSize(childPosition);
                    int spanIndex = spanSizeLookup.getSpanIndex(childPosition, manager.getSpanCount());
                    float leftCenter = (manager.getRightDecorationWidth(child) + 1 - leftRight) / 2;
                    float topCenter = (manager.getTopDecorationHeight(child) + 1 - topBottom) / 2;
                    boolean isFirstRaw = childPosition + spanSize <= manager.getSpanCount();
                    boolean isFirstColumn = spanIndex == 0;
                    boolean isLastColumn = spanIndex + spanSize == spanCount;
                    if (!isFirstRaw) {
                        if (isFirstColumn) {
                            // The vertical line covers the full parent height minus the top inset
                            // at each end and sits in the leftRight-wide band left of the child.
                            int left = (int) (child.getLeft() - leftCenter) - leftRight;
                            int right = left + leftRight;
                            int top = manager.getTopDecorationHeight(child);
                            int bottom = parent.getHeight() - manager.getTopDecorationHeight(child);
                            mDivider.setBounds(left, top, right, bottom);
                            mDivider.draw(c);
                        }
                    }
                    if (!isLastColumn) {
                        int left = child.getLeft();
                        // Outside the first column the line is stretched left by leftCenter so it
                        // reaches the vertical line there.
                        if (childPosition + spanSize - 1 >= spanCount) {
                            left = (int) (left - leftCenter);
                        }
                        int top = (int) (child.getBottom() + topCenter);
                        int right = (int) (child.getRight() + leftCenter);
                        int bottom = top + topBottom;
                        mDivider.setBounds(left, top, right, bottom);
                        mDivider.draw(c);
                    }
                }
            }
        }
    }

    /**
     * Vertical grids give every item left and bottom insets, plus a top inset only in the first
     * row and a right inset only on items ending at the last span, so the outer edges match the
     * inner gaps. Example with spanCount 3 and span size 1: position 2 gives 1+2-1 = 2 < 3, so it
     * gets a top inset, and span index 2 gives 2+1 = 3, so it gets a right inset.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        // Span index and span size come from the layout params, not from the SpanSizeLookup that
        // onDraw uses.
        final GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        final int childPosition = parent.getChildAdapterPosition(view);
        final int spanCount = manager.getSpanCount();
        if (manager.getOrientation() == LinearLayoutManager.VERTICAL) {
            if (layoutParams.getSpanSize() + childPosition - 1 < spanCount)
                outRect.top = topBottom;
            if (layoutParams.getSpanIndex() + layoutParams.getSpanSize() == spanCount)
                outRect.right = leftRight;
            outRect.bottom = topBottom;
            outRect.left = leftRight;
        } else {
            // Horizontal mirror: the first column gets a left inset, items ending at the last span
            // get a bottom inset, and every item gets right and top insets.
            if (layoutParams.getSpanSize() + childPosition - 1 < spanCount)
                outRect.left = leftRight;
            if (layoutParams.getSpanIndex() + layoutParams.getSpanSize() == spanCount)
                outRect.bottom = topBottom;
            outRect.right = leftRight;
            outRect.top = topBottom;
        }
    }


}
