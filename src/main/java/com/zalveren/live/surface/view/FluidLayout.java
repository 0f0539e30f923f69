/*
 * Lays children out left to right and wraps them onto a new row when the next child would pass the
 * inner width. onMeasure measures each visible child, sums the row heights and takes the widest
 * row as the content width. onLayout repeats the row split against the actual width and stores
 * each row's views and height in lineViews and lineHeights. It then places the children row by
 * row. Within a row, vertical placement follows the child's own gravity if set, otherwise the
 * layout's gravity, which defaults to TOP. GONE children take no space.
 */
package com.zalveren.live.surface.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.zalveren.live.Styleables;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行布局
 */
public class FluidLayout extends ViewGroup {
    // 在ViewDebug的注解中,指定了flagMapping来实现标记获取功能.如果属性是&型标记的集合,则通过mask中的标记掩流获得mask包含的标记集合,再进行mapping中的比较,得到name.
    // 同时mapping的目的也是为输出指定的格式服务.
    @ViewDebug.ExportedProperty(category = "measurement", flagMapping = {
            @ViewDebug.FlagToString(mask = Gravity.TOP, equals = Gravity.TOP, name = "TOP"),
            @ViewDebug.FlagToString(mask = Gravity.BOTTOM, equals = Gravity.BOTTOM, name = "BOTTOM"),
            @ViewDebug.FlagToString(mask = Gravity.CENTER, equals = Gravity.CENTER, name = "CENTER") })
    private int gravity = Gravity.TOP;
    // 每行的view
    private List<List<View>> lineViews = new ArrayList<List<View>>();

    // 每行的高度
    private List<Integer> lineHeights = new ArrayList<Integer>();

    public FluidLayout(Context context) {
        this(context, null);
    }

    public FluidLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FluidLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.FLUID_LAYOUT);
        // A missing attribute yields -1 and leaves the default TOP in place; any non-negative
        // value goes through setGravity.
        final int index = a.getInt(0, -1);
        if (index >= 0) {
            setGravity(index);
        }
        a.recycle();
    }

    public final void setGravity(int newGravity) {
        // Relayout is requested only on a real change, so setting the same gravity again does
        // nothing.
        if (gravity != newGravity) {
            gravity = newGravity;
            // relayout
            requestLayout();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // That constructor ignores the sizes passed here. A child added without params therefore
        // gets WRAP_CONTENT, zero margins and unset gravity.
        return new FluidLayout$LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FluidLayout$LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new FluidLayout$LayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // When a child is added, returning false for other types makes ViewGroup convert its
        // params through generateLayoutParams(ViewGroup.LayoutParams). That is what lets onMeasure
        // and onLayout cast every child's params to FluidLayout$LayoutParams.
        return params instanceof FluidLayout$LayoutParams;
    }

    /**
     * 计算每行放置的view,和所需要的高度
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are rebuilt from scratch on every layout pass.
        lineViews.clear();
        lineHeights.clear();
        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> lineViewList = new ArrayList<View>();
        int cCount = getChildCount();
        View child;
        FluidLayout$LayoutParams lp;
        int childWidth;
        int childHeight;
        // 计算行里子view的个数,计算父viewgroup所需要的宽和高.
        // 如果childView的宽之和超过了父viewgroup的宽度,则换行.且父viewgroup所需要的高+=上一行的高,且上一行的高=行里出最高的childview高+其上下margin.
        // 如果childView的宽之和没有超过父viewgroup的宽度,则需要比较childList中最高的childview高+其上下margin和行高的大小,较大的为行高,并+=出childview高.
        for (int i = 0; i < cCount; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            lp = (FluidLayout$LayoutParams) child.getLayoutParams();
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
            // Wrap test: margins count toward the child's width, and the available width excludes
            // padding. If the first visible child is too wide, this records an empty row of height
            // 0 before it, which adds no vertical space.
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                lineHeights.add(lineHeight);
                lineViews.add(lineViewList);
                lineWidth = 0;
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViewList = new ArrayList<View>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            // A row's height is its tallest child plus that child's vertical margins.
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViewList.add(child);
        }
        // Flushes the last row. With no visible children, this adds one empty row of height 0.
        lineHeights.add(lineHeight);
        lineViews.add(lineViewList);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineNum = lineViews.size();
        for (int i = 0; i < lineNum; i++) {
            lineViewList = lineViews.get(i);
            lineHeight = lineHeights.get(i);
            int viewIndex = lineViewList.size();
            for (int j = 0; j < viewIndex; j++) {
                child = lineViewList.get(j);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                lp = (FluidLayout$LayoutParams) child.getLayoutParams();
                // A child gravity of 0 or more overrides the layout's gravity; -1 falls back to
                // it.
                int realGravity = lp.gravity >= 0 ? lp.gravity : gravity;
                int gravityTop = top;
                // Only exact CENTER or BOTTOM shift the child; any other value, including combined
                // flags, keeps it at the row top. Example: row height 30, child height 10, no
                // margins gives CENTER 10 below the row top and BOTTOM 20 below it.
                if (realGravity == Gravity.CENTER) {
                    gravityTop = top + (lineHeight - lp.topMargin - lp.bottomMargin - child.getMeasuredHeight()) / 2;
                } else if (realGravity == Gravity.BOTTOM) {
                    gravityTop = top + lineHeight - lp.topMargin - lp.bottomMargin - child.getMeasuredHeight();
                }
                // Margins are applied on placement, and the cursor advances by the full margin
                // box, matching the width summed in the first pass.
                int lc = left + lp.leftMargin;
                int tc = gravityTop + lp.topMargin;
                child.layout(lc, tc, lc + child.getMeasuredWidth(), tc + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Each new row starts again at the left padding, one row height lower.
            left = getPaddingLeft();
            top += lineHeight;
        }
    }

    /**
     * 计算viewgroup的所需宽度和高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // 测量出所需要的宽高 这里考虑了padding和子view的margin
        // 高:各行高度之和 宽:最宽一行的宽度
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();
        View child;
        int childWidth;
        int childHeight;
        FluidLayout$LayoutParams childParams;
        for (int i = 0; i < cCount; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild derives the child's specs from the parent's specs minus padding;
            // margins are added separately below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            childParams = (FluidLayout$LayoutParams) child.getLayoutParams();
            childWidth = child.getMeasuredWidth() + childParams.leftMargin + childParams.rightMargin;
            childHeight = child.getMeasuredHeight() + childParams.topMargin + childParams.bottomMargin;
            // Same wrap rule as onLayout, but checked against the spec's size. Example: inner
            // width 100 and children 60x20, 50x30 and 30x10 (margins included). The second child
            // wraps, giving rows of 60 by 20 and 80 by 30, so the content is 80 by 50 before
            // padding.
            if (lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // 处理最后一行
        width = Math.max(lineWidth, width);
        height += lineHeight;
        // Under EXACTLY the spec size wins. Under AT_MOST or UNSPECIFIED the content size plus
        // padding is used, with no clamping to an AT_MOST limit.
        width = widthMode == MeasureSpec.EXACTLY ? widthSize : getPaddingLeft() + width + getPaddingRight();
        height = heightMode == MeasureSpec.EXACTLY ? heightSize : getPaddingTop() + height + getPaddingBottom();
        setMeasuredDimension(width, height);
    }
}
