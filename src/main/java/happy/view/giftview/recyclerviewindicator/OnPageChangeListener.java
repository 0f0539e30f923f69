package happy.view.giftview.recyclerviewindicator;

/**
 * Page changes of a paged RecyclerView, as reported by a BasePageIndicator.
 */
public interface OnPageChangeListener {

    void onPageSelected(int position);

    /**
     * @param state a RecyclerView.SCROLL_STATE_* value
     */
    void onPageScrollStateChanged(int state);
}
