/*
 * Supplies a MagicIndicator title bar from a caller-chosen layout. setCustomView and setAdapter
 * must run before onAttachToMagicIndicator, which inflates the layout and fills it with the
 * adapter's titles and indicator. Each layout pass rebuilds one PositionData per title and hands
 * the list to the indicator, then re-applies the current selection. onPageSelected records that
 * selection and passes it to the title views and the indicator.
 */
package happy.view.indicator.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalveren.live.R;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * MagicIndicator navigator built from a custom layout (setCustomView) that holds a title_container
 * LinearLayout and an indicator_container FrameLayout. The adapter's titles share the width
 * equally; once they are laid out the indicator receives their positions, listed from the left
 * edge, and in a right-to-left layout measured from the right edge.
 */
public class CustomNavigator extends FrameLayout implements IPagerNavigator {

    private int customViewRes;
    private BaseTabAdapter adapter;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<PositionData> positionDataList = new ArrayList<PositionData>();
    private int currentIndex;

    public CustomNavigator(Context context) {
        super(context);
    }

    public void setCustomView(int layoutRes) {
        customViewRes = layoutRes;
    }

    public void setAdapter(BaseTabAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAttachToMagicIndicator() {
        // Clearing first keeps a repeated attach from stacking a second copy of the layout.
        removeAllViews();
        View root = LayoutInflater.from(getContext()).inflate(customViewRes, this, true);
        titleContainer = (LinearLayout) root.findViewById(R.id.title_container);
        ViewGroup indicatorContainer = (ViewGroup) root.findViewById(R.id.indicator_container);
        // With no adapter, the layout is shown without titles.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView title = adapter.createTitleView(getContext(), i, titleContainer);
            if (title instanceof View) {
                // Zero width with weight 1 gives each title an equal share of the container; a
                // title that is not a View is not added.
                titleContainer.addView((View) title,
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            }
        }
        // This is the indicator that onLayout later feeds positions to. If it is not a View, it
        // still receives positions and selection but is not shown.
        indicator = adapter.createIndicator(getContext(), indicatorContainer);
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator);
        }
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before an attach has created titles and an indicator, there is nothing to measure.
        if (titleContainer == null || indicator == null) {
            return;
        }
        preparePositionData();
        indicator.onPositionDataProvide(positionDataList);
        // Re-applying currentIndex lets a page chosen before the first layout reach the newly
        // positioned titles.
        onPageSelected(currentIndex);
    }

    private void preparePositionData() {
        positionDataList.clear();
        int count = titleContainer.getChildCount();
        boolean rtl = titleContainer.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int width = titleContainer.getWidth();
        for (int k = 0; k < count; k++) {
            // In a right-to-left layout, children are walked from the last index and every edge is
            // mirrored against the container width. With width 300 and three 100-wide titles, k 0
            // takes child 2 at 0..100 and records left 200 and right 300.
            View v = titleContainer.getChildAt(rtl ? count - 1 - k : k);
            PositionData data = new PositionData();
            data.mLeft = rtl ? width - v.getRight() : v.getLeft();
            data.mRight = rtl ? width - v.getLeft() : v.getRight();
            data.mTop = v.getTop();
            data.mBottom = v.getBottom();
            // Titles that report their content bounds give the indicator those bounds, mirrored
            // the same way; other titles use their whole extent as content.
            if (v instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView measurable = (IMeasurablePagerTitleView) v;
                int contentLeft = measurable.getContentLeft();
                int contentRight = measurable.getContentRight();
                data.mContentLeft = rtl ? width - contentRight : contentLeft;
                data.mContentRight = rtl ? width - contentLeft : contentRight;
                data.mContentTop = measurable.getContentTop();
                data.mContentBottom = measurable.getContentBottom();
            } else {
                data.mContentLeft = data.mLeft;
                data.mContentRight = data.mRight;
                data.mContentTop = data.mTop;
                data.mContentBottom = data.mBottom;
            }
            positionDataList.add(data);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // The index is kept even before attach, so the next layout can apply it.
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = titleContainer.getChildAt(i);
            if (child instanceof IPagerTitleView) {
                // Selection is matched by child index, and the title count is passed so each title
                // knows its place.
                if (i == position) {
                    ((IPagerTitleView) child).onSelected(i, count);
                } else {
                    ((IPagerTitleView) child).onDeselected(i, count);
                }
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }
}
