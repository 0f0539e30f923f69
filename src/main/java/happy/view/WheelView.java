/*
 * Draws everything in its own onDraw. The internal LinearLayout is never added as a child; it is
 * measured, laid out and drawn by hand, translated so currentItem's row sits centred and shifted
 * by scrollingOffset. Touch moves and Scroller frames both feed doScroll, which adds to
 * scrollingOffset and turns each whole row of it into a change of currentItem. rebuildItems then
 * recycles rows through the WheelRecycler and fills the index range that is needed. When a drag or
 * fling ends, justify animates away the leftover offset and finishScrolling clears it. The
 * justifying flag tells computeScroll which of the two to call.
 */
package happy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

import happy.util.PixValue;

/**
 * 滚轮选择控件。
 * Item views come from a WheelAdapter and are stacked in an internal vertical LinearLayout that is
 * drawn shifted by the drag offset; rows leaving the visible range go to a WheelRecycler. Dragging
 * or flinging moves the current item, and when the motion stops the wheel settles on the nearest
 * row. Changing listeners hear every change of the current item; state listeners hear when a
 * scroll starts and when it has settled.
 */
public class WheelView extends View {

    /**
     * Rows shown when the height is not fixed; also the divisor that estimates row height before
     * any row exists.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int SCROLLING_DURATION = 400;
    /**
     * Offsets below this many pixels count as settled.
     */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Cached row height, 0 while unknown. onMeasure sets it from the first row's measured height,
     * or getItemHeight from its laid-out height. setViewAdapter clears it.
     */
    private int itemHeight = 0;
    private boolean cyclic = false;
    /**
     * Horizontal inset on each side of the rows, applied as a canvas translation and subtracted
     * from the layout width.
     */
    private final int padding = PixValue.dip.valueOf(10);

    private WheelAdapter viewAdapter;
    private LinearLayout itemsLayout;
    /**
     * Adapter position of the first row in itemsLayout. It can be below 0 or past the count,
     * because blank rows fill the ends and cyclic wheels wrap.
     */
    private int firstItem;
    private final WheelRecycler recycler = new WheelRecycler(this);

    /**
     * Pixels the rows are shifted from the rest position of currentItem (positive is down).
     */
    private int scrollingOffset;
    /**
     * True between onScrollStart and the matching onScrollEnd, so each scroll notifies state
     * listeners once at each end.
     */
    private boolean isScrollingPerformed;
    /**
     * True while justify's settle animation runs; computeScroll then ends the scroll instead of
     * justifying again.
     */
    private boolean justifying;
    /**
     * The Scroller's position at the previous frame. Both fling and justify start the Scroller at
     * 0, so they reset this to 0.
     */
    private int lastScrollY;
    private float lastTouchedY;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fades drawn over the top and bottom rows, each 1.5 rows tall.
     */
    private final GradientDrawable topShadow = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xEEFFFFFF, 0x00FFFFFF});
    private final GradientDrawable bottomShadow = new GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xEEFFFFFF, 0x00FFFFFF});

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelStateListener> scrollingListeners = new LinkedList<OnWheelStateListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                justifying = false;
                // The fling starts at 0 with the velocity negated. A downward fling therefore
                // moves currY negative, and computeScroll's lastScrollY - currY comes out
                // positive, moving the rows down just as a downward drag does.
                scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0,
                        -0x7FFFFFFF, 0x7FFFFFFF);
                postInvalidateOnAnimation();
                return true;
            }
        });
        // With long press on, a press held still before a fling would keep GestureDetector from
        // reporting the fling on release.
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(Color.parseColor("#D8D8D8"));
        linePaint.setStrokeWidth(PixValue.dip.valueOf(1));
    }

    public void setVisibleItems(int count) {
        // No layout is requested here; the new count takes effect at the next measure.
        visibleItems = count;
    }

    public WheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Rows and the cached height from the previous adapter are dropped, so the next measure
        // builds fresh rows.
        recycler.clear();
        if (itemsLayout != null) {
            itemsLayout.removeAllViews();
        }
        scrollingOffset = 0;
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or an empty list the call is ignored and no listener hears it.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Cyclic wrap: with 10 items, -3 becomes 7 and 23 becomes 3.
            while (index < 0) {
                index += count;
            }
            index %= count;
        }
        if (index != currentItem) {
            // The offset is cleared so the new item is drawn centred; doScroll saves its offset
            // before calling here and restores it afterwards.
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            // Listeners run synchronously, after currentItem already holds the new value.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelStateListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        // Fallback order: the cached value, then the first row's laid-out height, then an even
        // share of the view, such as 500 / 5 = 100.
        if (itemsLayout != null && itemsLayout.getChildAt(0) != null) {
            itemHeight = itemsLayout.getChildAt(0).getHeight();
            return itemHeight;
        }
        return getHeight() / visibleItems;
    }

    private boolean isValidItemIndex(int index) {
        // On a cyclic wheel every index is valid as long as the list is not empty.
        return viewAdapter != null && viewAdapter.getItemsCount() > 0
                && (cyclic || index >= 0 && index < viewAdapter.getItemsCount());
    }

    private View getItemView(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return null;
        }
        int count = viewAdapter.getItemsCount();
        if (!isValidItemIndex(index)) {
            // Positions outside the list still ask for a row from the out-of-range pool, so blank
            // rows before the first item and after the last keep the rows aligned.
            return viewAdapter.getEmptyItem(recycler.getOutOfRangeView(), itemsLayout);
        }
        // Wraps in-range requests into the list, such as -1 with 10 items becoming 9.
        while (index < 0) {
            index += count;
        }
        index %= count;
        return viewAdapter.getItem(index, recycler.getInRangeView(), itemsLayout);
    }

    private boolean addViewItem(int index, boolean first) {
        View view = getItemView(index);
        if (view == null) {
            return false;
        }
        if (first) {
            // Prepending lets callers build upward while keeping rows in index order.
            itemsLayout.addView(view, 0);
        } else {
            itemsLayout.addView(view);
        }
        return true;
    }

    private void createItemsLayout() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * The rows that must exist to fill the height around currentItem, plus the rows the offset
     * has brought in.
     */
    private IndexRange getItemsRange() {
        int height = getItemHeight();
        if (height == 0) {
            return null;
        }
        // Grows the range two rows at a time, one above and one below, until it covers the height.
        // With height 500 and rows of 100, count goes 1, 3, 5 and stops at 5, so first =
        // currentItem - 2.
        int first = currentItem;
        int count = 1;
        while (count * height < getHeight()) {
            first--;
            count += 2;
        }
        // An offset adds one row on the side it opens, plus one per whole row of offset. With
        // offset +250 and rows of 100, first drops by 1 and then by 2 more, and count grows by 3.
        if (scrollingOffset != 0) {
            if (scrollingOffset > 0) {
                first--;
            }
            count++;
            int emptyItems = scrollingOffset / height;
            first -= emptyItems;
            count += Math.abs(emptyItems);
        }
        return new IndexRange(first, count);
    }

    /**
     * Brings the item rows in line with getItemsRange; true when they changed.
     */
    private boolean rebuildItems() {
        boolean updated;
        IndexRange range = getItemsRange();
        if (range == null) {
            return false;
        }
        if (itemsLayout != null) {
            // The first index left after recycling becomes firstItem; a different value from
            // before counts as a change.
            int first = recycler.recycle(itemsLayout, firstItem, range);
            updated = firstItem != first;
            firstItem = first;
        } else {
            createItemsLayout();
            updated = true;
        }
        if (!updated) {
            // Even with an unchanged first index, a first or row count that differs from the range
            // means rows must be added.
            updated = firstItem != range.getFirst() || itemsLayout.getChildCount() != range.getCount();
        }
        // If the kept rows start inside the range, the missing rows above are prepended one by one
        // down to the range start. Otherwise filling starts at the range start.
        if (firstItem > range.getFirst() && firstItem <= range.getLast()) {
            for (int i = firstItem - 1; i >= range.getFirst(); i--) {
                if (!addViewItem(i, true)) {
                    break;
                }
                firstItem = i;
            }
        } else {
            firstItem = range.getFirst();
        }
        int first = firstItem;
        // Fills the remaining rows downward. A failed add while the layout is still empty moves
        // first on, so firstItem names the first row that actually exists.
        for (int i = itemsLayout.getChildCount(); i < range.getCount(); i++) {
            if (!addViewItem(firstItem + i, false) && itemsLayout.getChildCount() == 0) {
                first++;
            }
        }
        firstItem = first;
        return updated;
    }

    private int calculateLayoutWidth(int widthSize, int mode) {
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The first pass measures unconstrained to learn the rows' natural width.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = itemsLayout.getMeasuredWidth();
        // EXACTLY takes the parent's size. Otherwise the width is the row width plus padding on
        // both sides, at least the minimum width and capped by AT_MOST.
        if (mode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width += 2 * padding;
            width = Math.max(width, getSuggestedMinimumWidth());
            if (mode == MeasureSpec.AT_MOST && widthSize < width) {
                width = widthSize;
            }
        }
        // The second pass fixes every row to the inner width, the view width minus both paddings.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width - 2 * padding, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Rows for the visible items around currentItem are built first to measure them.
        if (itemsLayout != null) {
            firstItem = recycler.recycle(itemsLayout, firstItem, new IndexRange());
        } else {
            createItemsLayout();
        }
        // Builds visibleItems / 2 rows on each side; 5 gives currentItem - 2 to currentItem + 2.
        // Rows are added bottom to top by prepending, so firstItem ends at the lowest index that
        // produced a row.
        int addItems = visibleItems / 2;
        for (int i = currentItem + addItems; i >= currentItem - addItems; i--) {
            if (addViewItem(i, true)) {
                firstItem = i;
            }
        }
        int width = calculateLayoutWidth(widthSize, widthMode);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Without an exact height, the height is the first row's measured height times
            // visibleItems, such as 5 × 100 = 500.
            View child = itemsLayout.getChildAt(0);
            if (child != null) {
                itemHeight = child.getMeasuredHeight();
            }
            height = Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems(r - l, b - t);
    }

    private void layoutItems(int width, int height) {
        // The layout is never attached; its x offset comes from the padding translation in
        // drawItems.
        itemsLayout.layout(0, 0, width - 2 * padding, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            // Rows are checked on every draw because scrolling only changes offsets and
            // invalidates. They are remeasured and laid out only when the set of rows changed.
            if (rebuildItems()) {
                calculateLayoutWidth(getWidth(), MeasureSpec.EXACTLY);
                layoutItems(getWidth(), getHeight());
            }
            drawItems(canvas);
            drawCenterLines(canvas);
        }
        drawShadows(canvas);
    }

    private void drawItems(Canvas canvas) {
        canvas.save();
        // top is the y inside itemsLayout that lands at the view's top, so currentItem's row is
        // centred. With currentItem 7, firstItem 5, rows of 100 and a 500 view: top = 200 + (100 -
        // 500) / 2 = 0, which puts row 7 at 200–300 around the centre 250.
        int top = (currentItem - firstItem) * getItemHeight() + (getItemHeight() - getHeight()) / 2;
        canvas.translate(padding, -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    private void drawCenterLines(Canvas canvas) {
        int center = getHeight() / 2;
        int half = getItemHeight() / 2;
        // The two lines bracket the centre row, marking the selection.
        canvas.drawLine(0, center - half, getWidth(), center - half, linePaint);
        canvas.drawLine(0, center + half, getWidth(), center + half, linePaint);
    }

    private void drawShadows(Canvas canvas) {
        int height = (int) (1.5 * getItemHeight());
        // Shadows are drawn last, even without an adapter, so they fade over the rows.
        topShadow.setBounds(0, 0, getWidth(), height);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - height, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed without scrolling when disabled or without an adapter.
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedY = event.getY();
                scroller.forceFinished(true);
                justifying = false;
                if (getParent() != null) {
                    // The parent cannot intercept during the gesture, so vertical drags inside a
                    // scrolling parent turn the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move applies the distance since the previous event, positive when dragging
                // down.
                int distanceY = (int) (event.getY() - lastTouchedY);
                if (distanceY != 0) {
                    startScrolling();
                    doScroll(distanceY);
                    lastTouchedY = event.getY();
                }
                break;
        }
        // An up with no fling settles at once; after a fling, computeScroll settles once the fling
        // ends.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int currY = scroller.getCurrY();
        // The delta is the negated Scroller step. Justify runs the Scroller from 0 to
        // scrollingOffset, so its deltas add up to minus the offset and bring it back to 0.
        int delta = lastScrollY - currY;
        lastScrollY = currY;
        if (delta != 0) {
            startScrolling();
            doScroll(delta);
        }
        // The Scroller is stopped once it is within MIN_DELTA_FOR_SCROLLING pixels of its final y.
        if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
            scroller.forceFinished(true);
        }
        // While running, the next frame is requested. A finished fling is followed by justify, and
        // a finished settle ends the scroll.
        if (!scroller.isFinished()) {
            postInvalidateOnAnimation();
        } else if (!justifying) {
            justify();
        } else {
            finishScrolling();
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            // Only the first call of a scroll notifies; finishScrolling clears the flag.
            isScrollingPerformed = true;
            for (OnWheelStateListener listener : scrollingListeners) {
                listener.onScrollStart(this);
            }
        }
    }

    /**
     * Settles on the nearest row, or ends the scroll when already there.
     */
    private void justify() {
        justifying = true;
        // Offsets of 1px or less count as settled and end the scroll immediately.
        if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, scrollingOffset, SCROLLING_DURATION);
            postInvalidateOnAnimation();
        } else {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        justifying = false;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelStateListener listener : scrollingListeners) {
                listener.onScrollEnd(this);
            }
        }
        // Any leftover offset is dropped, so the current row is drawn exactly centred.
        scrollingOffset = 0;
        invalidate();
    }

    /**
     * Shifts the rows by delta pixels; each whole row passed moves currentItem by one, clamped to
     * the list when the wheel is not cyclic.
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int itemHeight = getItemHeight();
        if (itemHeight == 0) {
            return;
        }
        // With rows of 100 and offset 250, count is 2 and the remainder 50 is at most half a row,
        // leaving an offset of 50. With offset 260 the remainder 60 is over half, so the next row
        // becomes current and the offset ends at 260 - 300 = -40.
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();
        int fixPos = scrollingOffset % itemHeight;
        if (Math.abs(fixPos) <= itemHeight / 2) {
            fixPos = 0;
        }
        if (cyclic && itemCount > 0) {
            if (fixPos > 0) {
                pos--;
                count++;
            } else if (fixPos < 0) {
                pos++;
                count--;
            }
            while (pos < 0) {
                pos += itemCount;
            }
            pos %= itemCount;
        } else {
            // Non-cyclic clamp: count is cut to the rows actually available, so the rest stays in
            // the offset and justify pulls it back. With currentItem 1, offset 350 and rows of
            // 100, pos 0 and count 1 leave an offset of 250.
            if (pos < 0) {
                count = currentItem;
                pos = 0;
            } else if (pos >= itemCount) {
                count = currentItem - itemCount + 1;
                pos = itemCount - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                count++;
            } else if (pos < itemCount - 1 && fixPos < 0) {
                pos++;
                count--;
            }
        }
        // Saved here because setCurrentItem clears scrollingOffset.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
        scrollingOffset = offset - count * itemHeight;
        // Only large positive offsets are folded, into the range from the height to twice the
        // height; with height 500, an offset of 1100 becomes 100 + 500 = 600.
        if (scrollingOffset > getHeight()) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
    }
}
