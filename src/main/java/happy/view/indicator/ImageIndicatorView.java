/*
 * Shows an image indicator that plays a frame animation while it is attached to a window. It
 * slides horizontally so that its center sits under the selected tab. The navigator first hands it
 * tab positions through onPositionDataProvide, and onPageSelected then translates the view to the
 * chosen tab. The first placement is immediate and later ones are animated. In Arabic the tab
 * index is mirrored before the lookup.
 */
package happy.view.indicator;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import happy.util.Utility;
import happy.util.ViewUtil;

import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class ImageIndicatorView extends androidx.appcompat.widget.AppCompatImageView implements IPagerIndicator {

    /**
     * This stays null until the navigator provides positions, and selections are ignored until
     * then.
     */
    private List<PositionData> positionDataList;
    private AnimationDrawable animation;
    /**
     * A value of -1 means the view has not been placed yet. The first selection then jumps instead
     * of animating.
     */
    private int currentIndex = -1;

    public ImageIndicatorView(Context context) {
        super(context, null);
    }

    public ImageIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public ImageIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animation is null unless setAnimationResId was called.
        if (animation != null) {
            animation.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animation != null) {
            animation.stop();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the already-current position does nothing, which avoids restarting the
        // animation.
        if (positionDataList == null || positionDataList.isEmpty() || currentIndex == position) {
            return;
        }
        // With 5 tabs in Arabic, position 1 maps to 5 - 1 - 1 = 3.
        int index = Utility.isArabicLanguage() ? positionDataList.size() - position - 1 : position;
        PositionData imitativePositionData = FragmentContainerHelper.getImitativePositionData(positionDataList, index);
        if (currentIndex == -1) {
            // The offset centers this view on the tab. For example, a tab center of 200 px and a
            // width of 80 px give 160, which then passes through ViewUtil.negateIfRtl.
            setTranslationX(ViewUtil.negateIfRtl(imitativePositionData.horizontalCenter() - getWidth() / 2f));
        } else {
            // Later selections slide to the new tab over 300 ms.
            animate().setDuration(300).translationX(ViewUtil.negateIfRtl(imitativePositionData.horizontalCenter() - getWidth() / 2f)).start();
        }
        // The unmirrored pager position is stored, so the early-return check compares like with
        // like.
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPositionDataProvide(List<PositionData> list) {
        this.positionDataList = list;
    }

    public void setAnimationResId(@DrawableRes int animationResId) {
        setImageResource(animationResId);
        // The drawable must be an animation-list, or this cast fails. If it is set while already
        // attached, it will not start until the view is attached again.
        animation = (AnimationDrawable) getDrawable();
    }

}
