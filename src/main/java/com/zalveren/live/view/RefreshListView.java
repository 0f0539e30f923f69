/*
 * Pull-to-refresh list that wraps a ListView created in setupContentView. It answers the base
 * class's isTop and isBottom hooks with the same visible-child edge checks the grid uses. Its
 * other methods pass header, footer, divider, empty-view and scrolling calls to the list, and each
 * one skips the call while the list is null.
 */
package com.zalveren.live.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class RefreshListView extends RefreshAdaterView<ListView> {

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Once a header or footer is added, ListView.getAdapter returns a wrapper whose count includes
     * those views. This raises the counts used by isBottom and isListViewReachBottomEdge.
     */
    public void addFooterView(View view) {
        if (mContentView != null) {
            mContentView.addFooterView(view);
        }
    }

    public void addHeaderView(View view) {
        if (mContentView != null) {
            mContentView.addHeaderView(view);
        }
    }

    @Override
    protected boolean isBottom() {
        // The count includes any header and footer views. One data item plus one footer therefore
        // already passes the two-item test.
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
        // With a footer added, the last index is the footer's index. Bottom is reached only once
        // the footer itself is visible.
        if (mContentView.getCount() > 0 && mContentView.getLastVisiblePosition() == mContentView.getAdapter().getCount() - 1) {
            View bottomChildView = mContentView.getChildAt(mContentView.getLastVisiblePosition() - mContentView.getFirstVisiblePosition());
            // A last child that extends past the list's height leaves the result false, so a
            // partly visible final row is not yet the bottom.
            if (bottomChildView != null && mContentView.getHeight() >= bottomChildView.getBottom()) {
                result = true;
            }
        }
        return result;
    }

    public boolean isListViewReachTopEdge() {
        boolean result = false;
        // An empty list counts as being at the top when its first visible position is 0. Otherwise
        // the first child's top must be exactly 0.
        if (mContentView.getCount() > 0) {
            if (mContentView.getFirstVisiblePosition() == 0) {
                View topChildView = mContentView.getChildAt(0);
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
        // Requires the layout's own scroll to be within the header's measured height, as well as
        // the list showing its first position flush at the top.
        return mContentView.getFirstVisiblePosition() == 0 && getScrollY() <= mHeaderView.getMeasuredHeight() && isListViewReachTopEdge();
    }

    public void removeFooterView(View view) {
        if (mContentView != null) {
            mContentView.removeFooterView(view);
        }
    }

    /**
     * The height is set after the divider because ListView.setDivider resets the divider height to
     * the drawable's intrinsic height. Reversing the two calls would lose the given height.
     */
    public void setDiver(Drawable divider, int height) {
        if (mContentView != null) {
            mContentView.setDivider(divider);
            mContentView.setDividerHeight(height);
        }
    }

    /**
     * ListView shows this view in place of the list while the adapter is empty or absent.
     */
    public void setEmpty(View view) {
        if (mContentView != null) {
            mContentView.setEmptyView(view);
        }
    }

    /**
     * 关闭FooterDividers（参数未使用）
     */
    public void setFooterDividersEnabled(boolean enabled) {
        if (mContentView != null) {
            mContentView.setFooterDividersEnabled(false);
        }
    }

    /**
     * 关闭HeaderDividers（参数未使用）
     */
    public void setHeadDividersEnabled(boolean enabled) {
        if (mContentView != null) {
            mContentView.setHeaderDividersEnabled(false);
        }
    }

    /**
     * Jumps to the position at once, with no animation, unlike smoothScrollToPosition.
     */
    public void setSelection(int position) {
        if (mContentView != null) {
            mContentView.setSelection(position);
        }
    }

    @Override
    protected void setupContentView(Context context) {
        // No layout params are set here, unlike the grid version, so the list keeps its default
        // sizing.
        mContentView = new ListView(context);
        mContentView.setOnScrollListener(this);
        mContentView.setVerticalScrollBarEnabled(false);
    }

    /**
     * 平滑滚动到指定位置
     */
    public void smoothScrollToPosition(int position) {
        // Skipped while the list has not been created.
        if (mContentView != null) {
            mContentView.smoothScrollToPosition(position);
        }
    }

}
