package happy.view;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Caches wheel item views removed from the layout. Views for valid positions (any position when
 * cyclic) go in one list, views past the adapter's range in another.
 */
public class WheelRecycler {
    // Cached items
    private List<View> inRangeViews;
    private List<View> outOfRangeViews;

    // Wheel view
    private WheelView wheel;

    /**
     * Constructor
     */
    public WheelRecycler(WheelView wheel) {
        this.wheel = wheel;
    }

    /**
     * Recycles items from specified layout. There are saved only items not included to specified range. All the cached
     * items are removed from original layout.
     *
     * @param layout       the layout containing items to be cached
     * @param firstItem    the number of first item in layout
     */
    public int recycle(LinearLayout layout, int firstItem, IndexRange range) {
        int index = firstItem;
        // i advances only when a child is kept, because removeViewAt shifts later children down;
        // index advances every pass.
        for (int i = 0; i < layout.getChildCount(); ) {
            if (!range.contains(index)) {
                recycleItem(layout.getChildAt(i), index);
                layout.removeViewAt(i);
                // Only removals at the head move firstItem. firstItem 3, range 5..9, children 3,
                // 4, 5: items 3 and 4 are removed and 5 is returned.
                if (i == 0) { // first item
                    firstItem++;
                }
            } else {
                i++; // go to next item
            }
            index++;
        }
        return firstItem;
    }

    /**
     * Gets item view
     *
     * @return the cached view
     */
    public View getOutOfRangeView() {
        return pollView(outOfRangeViews);
    }

    /**
     * Gets item view
     *
     * @return the cached view
     */
    public View getInRangeView() {
        return pollView(inRangeViews);
    }

    /**
     * Clears all views
     */
    public void clear() {
        if (inRangeViews != null) {
            inRangeViews.clear();
        }
        if (outOfRangeViews != null) {
            outOfRangeViews.clear();
        }
    }

    /**
     * Adds view to specified cache. Creates a cache list if it is null.
     *
     * @param view  the view to be cached
     * @param cache the cache list
     * @return the cache list
     */
    private List<View> addToList(View view, List<View> cache) {
        // Lists are created on first use; clear() empties them but keeps them.
        if (cache == null) {
            cache = new LinkedList<View>();
        }

        cache.add(view);
        return cache;
    }

    /**
     * Caches view
     *
     * @param view the view to be cached
     * @param index the index of view
     */
    private void recycleItem(View view, int index) {
        int count = wheel.getViewAdapter().getItemsCount();
        // A cyclic wheel treats every index as in range.
        if ((index < 0 || index >= count) && !wheel.isCyclic()) {
            // out of range
            outOfRangeViews = addToList(view, outOfRangeViews);
        } else {
            while (index < 0) {
                index = count + index;
            }
            int modelIndex = index % count;
            inRangeViews = addToList(view, inRangeViews);
        }
    }

    /**
     * Extracts view from specified cache
     *
     * @param cache the cache
     * @return the first view in cache
     */
    private View pollView(List<View> cache) {
        // Returns the oldest cached view, or null when the cache is empty or was never created.
        if (cache != null && cache.size() > 0) {
            View view = cache.get(0);
            cache.remove(0);
            return view;
        }
        return null;
    }

}
