/*
 * Owns the GridLayoutManager and the spacing decoration of a RecyclerHost list. setSpanCount
 * rebuilds the layout manager only when the normalized count changes. setSpacing swaps in a single
 * decoration chosen from the current span count, so callers must call setSpacing again after a
 * span change, as GridConfig does. The decorations compute per-item offsets from adapter position,
 * span index and row group. findCenterPosition binary-searches the laid-out children for the one
 * that crosses the container's midpoint.
 */
package com.lormetix.adn.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lormetix.adn.component.ViewFactory;
import com.lormetix.adn.list.RecyclerHost;
import com.lormetix.adn.list.RecyclerLayoutHelper;

public class GridSpacingHelper extends RecyclerLayoutHelper {


    /**
     * The decoration this helper last added, kept so the next setSpacing can remove it before
     * adding another.
     */
    public RecyclerView.ItemDecoration itemDecoration; //分割布局
    /**
     * Starts at 1, so a first setSpanCount(1) reports no change and builds no layout manager.
     */
    public int spanCount = 1;

    public GridSpacingHelper(ViewFactory container, RecyclerHost host) {
        super(container, host);
    }

    public final void applySpanSizeLookup(GridLayoutManager layoutManager) {
        // The default lookup gives every item one span. Caching span and group indexes helps
        // because getItemOffsets queries them for each child.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.DefaultSpanSizeLookup();
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        spanSizeLookup.setSpanGroupIndexCacheEnabled(true);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
    }

    public void setSpacing(int start, int top, int end, int bottom) {
        start  = Math.max(0, start);
        top    = Math.max(0, top);
        end    = Math.max(0, end);
        bottom = Math.max(0, bottom);



        // Without a view nothing is applied or stored here; GridConfig keeps the values for a
        // later call.
        if (view == null) return;

        if (itemDecoration != null) {
            ((RecyclerHost) view).removeItemDecoration(itemDecoration);
            itemDecoration = null;
        }

        // 四个值都为 0 时不添加 ItemDecoration
        if (start == 0 && top == 0 && end == 0 && bottom == 0) { }
        else {
            //根据 spanCount 是否大于 1, 来选择相应的 Decoration(装饰)
            if (spanCount > 1) {
                // Grid mapping: start is the gap between columns and top the gap between rows. end
                // becomes the leading edge of the first row and bottom the trailing edge of the
                // last row.
                itemDecoration = new GridSpacingDecoration(start, top, end, bottom);
            } else {
                // Linear mapping: top becomes the gap before every item after the first, end the
                // leading edge of the first item, and bottom the trailing edge of the last. start
                // is not used.
                itemDecoration = new LinearSpacingDecoration(top, end, bottom);
            }
            ((RecyclerHost)view).addItemDecoration(itemDecoration);
        }
        // 刷新 ItemDecoration
        ((RecyclerHost)view).invalidateItemDecorations();
    }

    public boolean setSpanCount(int spanCount) {
        // Any value below 2, such as 0 or -3, becomes 1. Requires a non-null view, because its
        // context builds the new manager.
        spanCount = spanCount < 2 ? 1 : spanCount;
        if (spanCount == this.spanCount) return false;

        // update spanCount and layout mange
        GridLayoutManager layoutManager = new GridLayoutManager(((RecyclerHost)view).getContext(), spanCount, getLayoutOrientation(), false);
        // The new manager keeps the helper's current orientation, is not reversed, and gets a
        // caching lookup before it is installed.
        applySpanSizeLookup(layoutManager);
        applyLayoutManager(layoutManager);
        this.spanCount = spanCount;
        return true;
    }



    @Override
    public int findCenterPosition() {
        // Returns a child index within the host, not an adapter position, or NO_POSITION when
        // nothing is laid out.
        int childCount = ((RecyclerHost)view).getChildCount();
        if (childCount == 0) return RecyclerView.NO_POSITION;

        final boolean layoutVertical = getLayoutOrientation() == OrientationHelper.VERTICAL;
        final int containerCenter = (layoutVertical ? ((RecyclerHost)view).getHeight() : ((RecyclerHost)view).getWidth()) / 2;
        Rect rect = new Rect();

        int low = 0;int high = childCount - 1;
        int centerPosition = RecyclerView.NO_POSITION;

        // Finds the first child whose trailing edge reaches the midpoint, assuming children are
        // ordered along the axis. Example: height 1000 (center 500) with bottoms 300, 600 and 900.
        // mid 1 has 600 >= 500, so it is kept and high becomes 0. mid 0 has 300 < 500, so low
        // becomes 1 and the loop returns 1.
        while (low <= high) {
            int mid = (low + high) >>> 1; // 除以2
            int boundary = getItemBoundary(((RecyclerHost)view).getChildAt(mid), layoutVertical, rect);
            if (boundary >= containerCenter) {
                high = mid - 1;
                centerPosition = mid;
            } else {
                low = mid + 1;
            }
        }
        return centerPosition;
    }

    public int getSpanCount() {
        return spanCount;
    }


    public final int getItemBoundary(View child, boolean layoutVertical, Rect rect) {
        ((RecyclerHost)view).getDecoratedBoundsWithMargins(child, rect);
        return layoutVertical ? rect.bottom : rect.right;
    }



    /**
     * Spreads the column gap so every item in a row has the same total inset while adjacent items
     * sum to the full gap. Span data comes from the parent's GridLayoutManager, not from the
     * helper's spanCount.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        public final int spacing; //基础间距
        public final int topSpacing;
        public final int topEdge;
        public final int bottomEdge;

        public GridSpacingDecoration(int spacing, int topSpacing, int topEdge, int bottomEdge) {
            this.spacing = spacing;
            this.topSpacing = topSpacing;
            this.topEdge = topEdge;
            this.bottomEdge = bottomEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0,0,0,0);
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) return;

            final boolean isVertical = getLayoutOrientation() == OrientationHelper.VERTICAL;

            // 只处理 GridLayoutManager
            RecyclerView.LayoutManager rawManager = parent.getLayoutManager();
            if (!(rawManager instanceof GridLayoutManager)) return;
            GridLayoutManager layoutManager = (GridLayoutManager) rawManager;


            // position 代表了GridLayoutManager布局中item的index,
            int spanCount = layoutManager.getSpanCount();
            if (spanCount <= 0) return;

            //*每一个view的 spanIndex和 groupIndex计算规则
            //在 spanCount对应的方向上成为 spanIndex;
            //在 垂直于 spanCount方向上成为 groupIndex
            GridLayoutManager.SpanSizeLookup sizeLookup = layoutManager.getSpanSizeLookup();
            int spanIndex = sizeLookup.getSpanIndex(position, spanCount);
            int spanGroupIndex = sizeLookup.getSpanGroupIndex(position, spanCount);


            final int itemCount = state.getItemCount();
            int groupIndexOfLast = -1;
            // 最后一个 item 所在的 groupIndex
            if (itemCount > 0 && Integer.MAX_VALUE != itemCount) {
                groupIndexOfLast = sizeLookup.getSpanGroupIndex(itemCount - 1, spanCount);
            }


            int spacing = this.spacing;
            int maxIndex = spanCount - 1;
            // 每个 item 分摊的间距总和
            float spacingPerItem = spacing * maxIndex / (float) spanCount;
            if (isVertical) {
                /**
                 * --> <- --> |
                 */
                if (spanIndex == 0) {
                    outRect.right = (int) spacingPerItem;
                } else if (spanIndex == maxIndex) {
                    outRect.left = (int) spacingPerItem;
                } else {
                    outRect.left = (int) (spanIndex * spacingPerItem / maxIndex);
                    outRect.right = (int) (spacingPerItem - outRect.left);
                }
                if (spanGroupIndex > 0) {
                    outRect.top = topSpacing;
                }
                // A single-row grid gets both topEdge here and bottomEdge below.
                if (spanGroupIndex == 0) {
                    outRect.top = topEdge;
                }
                if (groupIndexOfLast >= 0 && spanGroupIndex == groupIndexOfLast) {
                    outRect.bottom = bottomEdge; }
            } else {
                /**
                 *  |      ->
                 *  |      <-
                 *  |      --> .
                 */
                if (spanIndex == 0) {
                    // The horizontal case mirrors the vertical one: span offsets go to top and
                    // bottom, and row edges go to left and right.
                    outRect.bottom = (int) spacingPerItem;
                } else if (spanIndex == maxIndex) {
                    outRect.top = (int) spacingPerItem;
                } else {
                    outRect.top = (int) (spanIndex * spacingPerItem / maxIndex);
                    outRect.bottom = (int) (spacingPerItem - outRect.top);
                }
                if (spanGroupIndex > 0) {
                    outRect.left = topSpacing;
                }
                if (spanGroupIndex == 0) {
                    outRect.left = topEdge;
                }
                if (groupIndexOfLast >= 0 && spanGroupIndex == groupIndexOfLast) {
                    outRect.right = bottomEdge;
                }
            }
        }
    }

    /**
     * Offsets for single-column lists. Item 0 gets firstSpacing on its leading edge, every later
     * item gets middleSpacing before it, and the last item also gets lastSpacing after it, so a
     * one-item list gets both edges. GridLayoutManager extends LinearLayoutManager, so it passes
     * the type check as well.
     */
    public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {
        public final int middleSpacing;
        public final int firstSpacing;
        public final int lastSpacing;

        public LinearSpacingDecoration(int middleSpacing, int firstSpacing, int lastSpacing) {
            this.middleSpacing = middleSpacing;
            this.firstSpacing = firstSpacing;
            this.lastSpacing = lastSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, 0);
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) return;

            final boolean isVertical = getLayoutOrientation() == OrientationHelper.VERTICAL;
            RecyclerView.LayoutManager rawManager = parent.getLayoutManager();
            if (!(rawManager instanceof LinearLayoutManager)) return;

            final int itemCount = state.getItemCount();
            boolean isLastItem = false;
            if (itemCount > 0 && Integer.MAX_VALUE != itemCount && position == itemCount - 1) {
                isLastItem = true;
            }
            if (isVertical) {
                if (position == 0) {
                    outRect.top = firstSpacing;
                } else {
                    outRect.top = middleSpacing;
                }
                // 最后一项才有 lastSpacing
                if (isLastItem) {
                    outRect.bottom = lastSpacing;
                }
            } else {
                if (position == 0) {
                    outRect.left = firstSpacing;
                } else {
                    outRect.left = middleSpacing;
                }
                if (isLastItem) {
                    outRect.right = lastSpacing;
                }
            }
        }
    }

}
