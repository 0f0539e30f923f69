/*
 * Pull-to-refresh grid. setupContentView builds a three-column GridView that reports its scrolling
 * back to this layout, and isTop and isBottom override the base class's edge hooks. Both hooks
 * answer by checking the first or last visible child against the grid's own bounds. getTopScrollY
 * estimates the grid's scroll offset from the first visible row.
 */
package com.zalveren.live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import happy.util.DeviceInfo;


public class RefreshGridView extends RefreshAdaterView<GridView> {

    private String TAG = RefreshGridView.class.getSimpleName();

    public RefreshGridView(Context context) {
        this(context, null);
    }

    public RefreshGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取第一个条目距离顶部偏移量
     */
    public int getTopScrollY() {
        // Index 0 is the first visible child, not adapter position 0. It is null when nothing is
        // laid out yet, so the offset is taken as 0.
        View childAt = mContentView.getChildAt(0);
        if (childAt == null) {
            return 0;
        } else {
            int firstViewPosition = mContentView.getFirstVisiblePosition();// 第一个显示位置
            int firstTop = childAt.getTop(); // 第一个条目的顶部
            int firstHeight = childAt.getHeight(); // 第一个条目的高度
            // This estimate assumes every row is as tall as the first visible item plus the vertical
            // spacing. Position 6 (row 2), height 100, spacing 10 and top -30 give 30 + 220 = 250.
            int firstRow = firstViewPosition / mContentView.getNumColumns();
            return -firstTop + (firstHeight + mContentView.getVerticalSpacing()) * firstRow;
        }
    }

    @Override
    protected boolean isBottom() {

        // Fewer than two adapter items, or no adapter, never counts as bottom, even when every
        // item fits on screen.
        if (mContentView != null && mContentView.getAdapter() != null) {
            if (mContentView.getAdapter().getCount() >= 2) {
                if (isListViewReachBottomEdge()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isListViewReachBottomEdge() {
        boolean result = false;
        // The last visible position must be the last adapter index. Child views are indexed from
        // the first visible position, so first 6 and last 14 select child 8.
        if (mContentView.getCount() > 0 && mContentView.getLastVisiblePosition() == mContentView.getAdapter().getCount() - 1) {
            View bottomChildView = mContentView.getChildAt(mContentView.getLastVisiblePosition() - mContentView.getFirstVisiblePosition());
            // The last child must end at or above the grid's height. A row cut off at the bottom
            // keeps the result false.
            if (bottomChildView != null && mContentView.getHeight() >= bottomChildView.getBottom()) {
                result = true;
            }
        }
        return result;
    }

    public boolean isListViewReachTopEdge() {
        boolean result = false;
        // An empty grid counts as being at the top whenever its first visible position is 0.
        if (mContentView.getCount() > 0) {
            if (mContentView.getFirstVisiblePosition() == 0) {
                View topChildView = mContentView.getChildAt(0);
                // The first child's top must be exactly 0. Any top padding or partial scroll gives
                // a different value and fails.
                if (topChildView != null && topChildView.getTop() == 0) {
                    result = true;
                }
            }
        } else {
            if (mContentView.getFirstVisiblePosition() == 0) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected boolean isTop() {
        // getScrollY here is this layout's own scroll, not the grid's. It must not exceed the
        // header's measured height, and the grid itself must sit flush at its top.
        return mContentView.getFirstVisiblePosition() == 0 && getScrollY() <= mHeaderView.getMeasuredHeight() && isListViewReachTopEdge();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mContentView.setOnItemClickListener(l);
    }

    @Override
    protected void setupContentView(Context context) {
        // Each setting below is applied to the new grid before it is used.
        mContentView = new GridView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView.setLayoutParams(params);
        // A transparent selector hides the pressed-item highlight.
        mContentView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mContentView.setNumColumns(3);
        // Horizontal and vertical spacing use the same value. getTopScrollY reads the vertical
        // spacing when it estimates the offset.
        mContentView.setHorizontalSpacing(DeviceInfo.dpToPx(5.0F));
        mContentView.setVerticalSpacing(DeviceInfo.dpToPx(5.0F));
        mContentView.setVerticalScrollBarEnabled(false);
        // Passing this means the layout receives the grid's scroll events as an
        // AbsListView.OnScrollListener.
        mContentView.setOnScrollListener(this);
    }

    /**
     * 平滑滚动到指定位置
     */
    public void smoothScrollToPosition(int position) {
        // Does nothing if the grid has not been created yet.
        if (mContentView != null) {
            mContentView.smoothScrollToPosition(position);
        }
    }
}
