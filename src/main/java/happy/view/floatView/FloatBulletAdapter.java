/*
 * Supplies BulletLayout with floating banners for FloatBean items. Each item's type picks a banner
 * view built from its data. Each container gets a 10-second slide along translationX, from the
 * screen's right edge to past its left edge. updateAnimator stretches the end point to the bound
 * view's width, and INVISIBLE is the state BulletLayout uses to hide finished containers.
 */
package happy.view.floatView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import happy.entity.BigGiftShowBean;
import happy.entity.FloatBean;
import happy.entity.RedInfo;
import happy.socket.SessionState;
import happy.util.Utility;
import happy.view.floatView.bullet.NewHornBulletScreen;
import happy.view.floatView.bullet.RedBulletScreen;
import happy.view.floatView.bullet.StarBulletScreen;
import happy.view.floatView.bullet.WinBulletScreen;
import happy.util.ScreenUtil;

/**
 * 动画时间10s
 */
public class FloatBulletAdapter extends BulletAdapter<FloatBean> {
    private float screenWidth;
    private Context context;
    private float startValue;
    private float endValue;
    private boolean isRTL;

    public FloatBulletAdapter(Context context) {
        this.context = context;
        screenWidth = ScreenUtil.getScreenWidth(context);
        isRTL = Utility.isArabicLanguage();
        // Before any width is known, the slide runs from +screen width to -screen width, e.g. 1080
        // to -1080.
        startValue = screenWidth;
        endValue = -startValue;
    }


    //根据该类型产生相应的view
    private View getBulletSreen(FloatBean rs) {

        WinBulletScreen winBulletSreen;
        StarBulletScreen starBulletScreen;
        RedBulletScreen redBulletScreen;
        NewHornBulletScreen newHornBulletScreen;
        // A type 1 SessionState with priority -100 that is active yields no view, and so do
        // unknown types, so BulletLayout does not start an animation for them; rs.data must match
        // the type or the cast throws ClassCastException.
        switch (rs.type) {
            case 1:
                SessionState state = (SessionState) rs.data;
                if (state.priority == -100) {
                    if (state.active) {
                        return null;
                    }
                    starBulletScreen = new StarBulletScreen(context);
                    starBulletScreen.bindData(state);
                    return starBulletScreen;
                }

                newHornBulletScreen = new NewHornBulletScreen(context);
                newHornBulletScreen.bindData(state);
                return newHornBulletScreen;
            case 2:
                BigGiftShowBean bean = (BigGiftShowBean) rs.data;
                winBulletSreen = new WinBulletScreen(context);
                winBulletSreen.bindData(bean);
                return winBulletSreen;
            case 3:
                RedInfo redInfo = (RedInfo) rs.data;
                redBulletScreen = new RedBulletScreen(context);
                redBulletScreen.bindData(redInfo);
                return redBulletScreen;
        }
        return null;
    }


    @Override
    public Animator genertAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", startValue, endValue);
        // The duration is fixed, so wider content covers more pixels in the same 10 s and moves
        // faster.
        animator.setDuration(10000);
        return animator;
    }


    @Override
    public void updateAnimator(Animator animator, float view_width) {
        if (animator instanceof ObjectAnimator) {
            // Ends once the view's right edge has left the screen: with a 1080 px screen and a 600
            // px view it runs from 1080 to -1680, which is 2760 px.
            endValue = -view_width - screenWidth;
            ((ObjectAnimator) animator).setFloatValues(startValue, endValue);
        }

    }

    @Override
    protected View bindData(FloatBean rs) {
        return getBulletSreen(rs);
    }

    @Override
    public int getVisibleType() {
        // INVISIBLE rather than GONE, so hidden rows keep their height in BulletLayout's vertical
        // stack.
        return View.INVISIBLE;
    }

}
