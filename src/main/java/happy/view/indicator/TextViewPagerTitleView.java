/*
 * Provides a single-line tab title that switches between two text colors on selection. It also
 * sets the view's selected state, and it reports zero content bounds to the navigator.
 */
package happy.view.indicator;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class TextViewPagerTitleView extends AppCompatTextView implements IMeasurablePagerTitleView {
    /**
     * These hold color resource ids. The value -1 means unset, in which case selection leaves the
     * current text color alone.
     */
    public int mSelectedColor = -1;
    public int mNormalColor = -1;

    public TextViewPagerTitleView(Context context) {
        super(context, null);
    }

    public TextViewPagerTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public TextViewPagerTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Only this constructor applies the centered gravity, single line and end ellipsis.
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * onEnter and onLeave are empty, so the color does not blend while scrolling and changes only
     * on select or deselect.
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }

    @Override
    public void onLeave(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (mSelectedColor != -1) {
            setTextColor(ContextCompat.getColor(getContext(), mSelectedColor));
        }
        // Setting the selected state lets state-dependent backgrounds or colors follow the
        // selection.
        setSelected(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (mNormalColor != -1) {
            setTextColor(ContextCompat.getColor(getContext(), mNormalColor));
        }
        setSelected(false);
    }

    /**
     * All four content edges are reported as 0, so anything that positions by title content sees
     * zero instead of the text extent.
     */
    @Override
    public int getContentLeft() {
        return 0;
    }

    @Override
    public int getContentTop() {
        return 0;
    }

    @Override
    public int getContentRight() {
        return 0;
    }

    @Override
    public int getContentBottom() {
        return 0;
    }

    /**
     * This takes a color resource id such as R.color.send_normal_title, not an ARGB value.
     */
    public void setNormalColor(int normalColor) {
        this.mNormalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.mSelectedColor = selectedColor;
    }
}
