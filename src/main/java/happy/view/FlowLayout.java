/*
 * Arranges children left to right and wraps to a new row when the next child, with its horizontal
 * margins, would pass the width inside the padding. onMeasure runs the wrapping pass over freshly
 * measured children to size the layout: the widest row by the sum of the row heights, unless the
 * parent gives an exact size. onLayout repeats the pass with the final width, then places each row
 * below the previous one. Children must carry MarginLayoutParams, which generateLayoutParams
 * supplies for inflated children.
 */
package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    // 记录 所有 行的 view.行view 的集合
    private List<List<View>> childLines = new ArrayList<List<View>>();

    // 记录 行的 高度
    private List<Integer> lineHeights = new ArrayList<Integer>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 让子 view 使用 MarginLayoutParams，以支持 margin
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Both onMeasure and onLayout cast every child's params to MarginLayoutParams, so children
        // inflated from XML depend on this override.
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * 负责摆放 child view
     */
    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        // childLines and lineHeights are rebuilt on every pass, with index i in one matching index
        // i in the other; clearing first keeps rows from an earlier pass from being laid out
        // again.
        childLines.clear();
        lineHeights.clear();

        // 表示 当前 ViewGroup 的宽度
        int sencondWidth = getWidth();

        // 记录当前 行的 宽度 高度
        int lineHeight = 0;
        int lineWidth = 0;

        // 记录当前行中 View的集合
        List<View> vLineViews = new ArrayList<View>();
        int cont = getChildCount();

        // 将子 view 按行分组
        for (int i = 0; i < cont; i++) {
            View lineView = getChildAt(i);

            MarginLayoutParams margin = (MarginLayoutParams) lineView.getLayoutParams();
            // Wrap test below, as a worked case: with 300 px inside the padding, a row already 250
            // px wide and 10 px margins on each side, a 30 px child gives 30+250+20 = 300, which
            // is not above 300, so it stays; a 31 px child starts a new row.
            int childLineWidth = lineView.getMeasuredWidth();
            int childLineHeight = lineView.getMeasuredHeight();

            // 考虑到margin
            if (childLineWidth + lineWidth + margin.leftMargin + margin.rightMargin > sencondWidth -
                    getPaddingLeft() - getPaddingRight()) {
                // 记录 这一行
                lineHeights.add(lineHeight);
                // A child wider than the whole row still gets a row; if it is the first child, an
                // empty row of height 0 is stored before it, which shifts nothing below.
                childLines.add(vLineViews);

                lineHeight = 0;
                lineWidth = 0;
                vLineViews = new ArrayList<View>();
            }

            // 将 view 加入当前行
            lineWidth = lineWidth + childLineWidth + margin.leftMargin + margin.rightMargin;
            lineHeight = Math.max(lineHeight, childLineHeight + margin.topMargin +
                    margin.bottomMargin);

            vLineViews.add(lineView);
        }

        // 记录最后一行
        lineHeights.add(lineHeight);
        // Runs even with no children, leaving one empty row of height 0.
        childLines.add(vLineViews);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // 行的个数
        int count = childLines.size();

        for (int i = 0; i < count; i++) {
            vLineViews = childLines.get(i);
            lineHeight = lineHeights.get(i);

            // 循环每行里面的view
            for (int j = 0; j < vLineViews.size(); j++) {
                View child = vLineViews.get(j);
                // GONE children are skipped here: they are not placed and do not advance left.
                if (child.getVisibility() == View.GONE)
                    continue;
                MarginLayoutParams margin = (MarginLayoutParams) child.getLayoutParams();
                // The child's box starts after its own left and top margins; its right margin only
                // moves the next child's left edge.
                int lc = left + margin.leftMargin;
                int tc = top + margin.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + margin.leftMargin + margin.rightMargin;
            }
            left = getPaddingLeft();
            // Each row steps down by its stored height, the tallest child in that row including
            // its vertical margins.
            top += lineHeight;
        }

    }

    /**
     * 测量大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);

        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // 计算 FlowLayout 的宽和高
        // 如果是 wrap_content 设置我们计算的值
        // 它的宽 是 所有行中最大的宽度， 它的高 是所有行 的高度之和
        // 记录每一行的宽度， width不断 取最大宽度
        int width = 0;
        int height = 0;

        // 每一行的宽度和高度
        int lineWidth = 0;
        int lineHeight = 0;

        // 得到内部元素的个数
        int count = getChildCount();

        // 循环里面的子
        for (int i = 0; i < count; i++) {
            // measureChild subtracts this layout's padding but not the child's margins, which is
            // why the margins are added to the measured size below.
            View child = getChildAt(i);
            // 测量子view 的宽高

            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // 得到子view 的lp
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin +
                    lp.rightMargin;
            // Unlike onLayout, the wrap test here uses the spec size, not the final width; a
            // wrapped child opens the new row with its own width and height rather than starting
            // from zero.
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // 超出宽度则换行
            if (lineWidth + childWidth > sizeWidth -
                    getPaddingLeft() - getPaddingRight()) {
                // 对比得到最大宽度
                width = Math.max(width, lineWidth);
                // 重新记录行宽
                lineWidth = childWidth;
                // 累加行高
                height += lineHeight;
                // 记录行高
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;// 叠加行宽
                lineHeight = Math.max(lineHeight, childHeight);// 得到最大高度
            }

            // 是最后一个
            if (i == count - 1) {
                // The last row is never closed by a wrap, so it is folded in here; with no
                // children this never runs and both totals stay 0, leaving only the padding.
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        // 得到父布局 设定值模式
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width + getPaddingLeft()
                        + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop() +
                        getPaddingBottom());
    }
}
