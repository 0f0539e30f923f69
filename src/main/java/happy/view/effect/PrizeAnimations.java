/*
 * Builds and starts the two coin flight paths used by the prize shower. createCurveAnimation
 * throws a coin up from the bottom near the centre to a random peak and lets it fall back to the
 * bottom edge. playDropAnimation flies a coin from a random low point through a random middle
 * point to a fixed spot near the bottom centre. Both run the path together with a scale change and
 * put the caller's listener only on the outer set, so the listener sees one start and one end per
 * coin.
 */
package happy.view.effect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import happy.util.PixValue;

import java.util.Random;

/**
 * @Classname PrizeAnimations
 */
public class PrizeAnimations {

    /**
     * Positions are random on each call and are in the parent's pixels. layoutHeight must be at
     * least 5 and layoutWidth at least 2, because Random.nextInt throws on a zero bound. The
     * returned set is already running.
     */
    public static Animator createCurveAnimation(final View iv, int layoutWidth, int layoutHeight, PrizeLayout.CoinAnimatorListener l) {
        // 随机 200以内 偏移 图标初始化x 坐标点
        Random random = new Random();
        int s_x = random.nextInt(200);
        // 中间控制点x 坐标
        int con_x = layoutWidth / 2;
        // 尾部 x点
        int tail_x = layoutWidth / 5 + random.nextInt(layoutWidth * 3 / 5);
        // 尾部y点
        int tail_y = 100 + random.nextInt(layoutHeight / 5);
        // The rise starts at the bottom edge, up to 100 px either side of the centre. With width
        // 1000 and height 2000, the start x is 400 to 599, the peak x is 200 to 799 and the peak y
        // is 100 to 499.
        PropertyValuesHolder phv_bezier_x = PropertyValuesHolder.ofFloat
                ("x", con_x + s_x - 100, tail_x);
        PropertyValuesHolder phv_bezier_y = PropertyValuesHolder.ofFloat
                ("y", layoutHeight, tail_y);

        ObjectAnimator animatorBezier = ObjectAnimator.ofPropertyValuesHolder
                (iv, phv_bezier_x, phv_bezier_y);
        animatorBezier.setDuration(800);
        // The fall drifts away from the centre. A peak left of centre lands anywhere from 0 to the
        // peak x; any other peak lands between the peak x and the right edge.
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat("x", tail_x, tail_x < (con_x) ?
                random.nextInt(tail_x + 1) : random.nextInt(layoutWidth - tail_x) + tail_x);
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat("y", tail_y, layoutHeight);
        ObjectAnimator animatorDrop = ObjectAnimator.ofPropertyValuesHolder(iv, x, y);
        animatorDrop.setDuration(1000);
        PropertyValuesHolder pScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.6f);
        PropertyValuesHolder pScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.6f);
        // Shrinks the coin to 60% in 100 ms, starting 400 ms into the 800 ms rise.
        ObjectAnimator opacityAnimator = ObjectAnimator.ofPropertyValuesHolder(iv, pScaleX, pScaleY);
        opacityAnimator.setDuration(100);
        opacityAnimator.setStartDelay(400);
        AnimatorSet set = new AnimatorSet();
        // 上升动画和下落动画 依次执行
        set.playSequentially(animatorBezier, animatorDrop);

        AnimatorSet set2 = new AnimatorSet();
        // 组合完 set 与缩放动画同时执行
        set2.playTogether(set, opacityAnimator);
        set2.addListener(l);
        set2.start();
        return set2;
    }

    /**
     * leftOrRightType 1 starts the coin on the left half and any other value starts it on the
     * right half. layoutWidth must be at least 42 so that both random bounds stay positive.
     */
    public static void playDropAnimation(View view,int leftOrRightType,int layoutWidth,int layoutHeight , PrizeLayout.CoinAnimatorListener l) {
        Random random = new Random();
        int start_x = 0;
        if (leftOrRightType==1){
            start_x = 20 + random.nextInt(layoutWidth/2-20);
        }else{
            start_x = layoutWidth/2+random.nextInt(layoutWidth/2-20);
        }
        // Starts in the lowest third of the layout; for a height of 2000, y is 1333 to 1999.
        int s_y = layoutHeight*2/3+random.nextInt(layoutHeight-layoutHeight*2/3);

        // The turning point lies within -200 to 199 px of the layout centre on each axis.
        int control_x = layoutWidth/2+random.nextInt(400)-200;
        int control_y = layoutHeight/2 + random.nextInt(400)-200;


        final View iv = view;
        ValueAnimator animator_x_pre = ValueAnimator.ofFloat(start_x, control_x);
        animator_x_pre.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iv.setX((Float) animation.getAnimatedValue());
            }
        });
        ValueAnimator animator_y_pre = ValueAnimator.ofFloat(s_y, control_y);
        animator_y_pre.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iv.setY((Float) animation.getAnimatedValue());
            }
        });
        AnimatorSet animatorSet_pre = new AnimatorSet();
        animatorSet_pre.playTogether(animator_x_pre, animator_y_pre);
        animatorSet_pre.setDuration(1600);

        // Every coin ends at the same spot: the bottom centre, moved left by half of 36 dp and up
        // by 40 dp.
        ValueAnimator animator_x = ValueAnimator.ofFloat(control_x, layoutWidth/2 - PixValue.dip.valueOf(36)/2 );
        animator_x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iv.setX((Float) animation.getAnimatedValue());
            }
        });
        ValueAnimator animator_y = ValueAnimator.ofFloat(control_y, layoutHeight - PixValue.dip.valueOf(5) - PixValue.dip.valueOf(35));
        animator_y.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iv.setY((Float) animation.getAnimatedValue());
            }
        });
        AnimatorSet animatorSet_end = new AnimatorSet();
        animatorSet_end.playTogether(animator_x, animator_y);
        animatorSet_end.setDuration(1600);

        // Shrinks the coin from 1.3 to 0.8 over 2000 ms while it flies.
        ObjectAnimator scaleChildAX = ObjectAnimator.ofFloat(iv, View.SCALE_X, new float[]{1.3f, 0.8f});
        ObjectAnimator scaleChildAY = ObjectAnimator.ofFloat(iv, View.SCALE_Y, new float[]{1.3f, 0.8f});
        scaleChildAX.setDuration(2000);
        scaleChildAY.setDuration(2000);
        AnimatorSet setA = new AnimatorSet();
        setA.playTogether(scaleChildAX, scaleChildAY);
        setA.setDuration(2000);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animatorSet_pre, animatorSet_end);
        // AnimatorSet.setDuration overrides the durations of its children. Each leg therefore runs
        // 1000 ms instead of 1600, and the whole path takes 2000 ms, which matches the scale
        // animation.
        set.setDuration(1000);
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(set, setA);
        set2.addListener(l);
        set2.start();

    }




}
