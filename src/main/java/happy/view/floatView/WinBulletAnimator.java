/*
 * Scrolls a big-win banner once across the screen from right to left at linear speed. init records
 * the screen width and genertAnimator builds the translation from it. updateAnimator extends the
 * range and duration to the bound banner's width. bindData sizes the container to the banner, so
 * containers must sit in a FrameLayout.
 */
package happy.view.floatView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.entity.BigGiftShowBean;
import happy.view.CircularImage;
import happy.view.floatView.bullet.WinBulletScreen;

public class WinBulletAnimator extends BaseBulletAnimator<BigGiftShowBean> {


    private View rootView;
    private TextView tv_content_head;
    private TextView tv_family;
    private ImageView iv_multiple;
    private CircularImage head;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private int roomIDX;

    private int screenWidth;
    private int v_width;

    public WinBulletAnimator(Context context, View... views) {
        super(context, views);
    }

    @Override
    protected Animator genertAnimator(View f_view) {
        //自己动画的实现。
        Animator animator = ObjectAnimator.ofFloat(f_view, "translationX", screenWidth, -screenWidth);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(screenWidth);
        return animator;
    }

    @Override
    protected void init() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    @Override
    protected void updateAnimator(Animator animator, float view_width) {
        v_width = (int) view_width;
        if (animator instanceof ObjectAnimator) {
            ((ObjectAnimator) animator).setFloatValues(screenWidth, -screenWidth - view_width);
            // Ends once the banner has left on the left, timed at 6 ms per pixel of screen plus
            // banner width: 1080 + 600 gives 10080 ms for 2760 px of travel.
            animator.setDuration((long) ((screenWidth + view_width) * 6));
        }
    }

    @Override
    protected View bindData(ViewGroup father, BigGiftShowBean rs) {
        WinBulletScreen tv = new WinBulletScreen(context);
        tv.bindData(rs);
        // The cast needs the container to be a FrameLayout child, or it throws ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) father.getLayoutParams();
        // Sets the container to the banner's measured width so a long banner is not clipped.
        lp.width = (int) measureWeight(tv);
        father.setLayoutParams(lp);
        return tv;
    }


}
