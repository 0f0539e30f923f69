/*
 * Floats short-lived images up the layout. Each addFavor adds an ImageView with one of 18
 * drawables, moves it along a random Bezier curve from a point taken from LiveSettings to y 200
 * while fading it out, and removes it when the animation ends. Drawables, item size and the shared
 * layout params are loaded only by the two-argument constructor, which XML inflation uses.
 * addFavor needs a measured height above 100 px, since random.nextInt(viewHeight - 100) throws
 * otherwise.
 */
package happy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveren.live.R;

import happy.util.BezierEvaluator;
import happy.util.LiveSettings;

import java.util.Random;

/**
 * 心动动画
 */

public class Favorlayout extends RelativeLayout {

    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * One of the four interpolators is picked at random for each animation, so the pacing varies
     * from item to item.
     */
    private Interpolator[] interpolators;

    /**
     * Holds all 18 images: indexes 0 to 5, 6 to 11 and 12 to 17 are filled from the three groups
     * loaded below.
     */
    private Drawable[] drawables;
    private Drawable heart1, heart2, heart3, heart4,heart5,heart6;
    private Drawable cat1,cat2,cat3,cat4,cat5,cat6;
    private Drawable mouse1,mouse2,mouse3,mouse4,mouse5,mouse6;


    private RelativeLayout.LayoutParams layoutParams;
    private int itemWidth;
    private int itemHeight;
    private int viewHeight;

    private Random random = new Random();

    public Favorlayout(Context context) {
        super(context);
    }

    public Favorlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources();
    }

    private void loadResources() {
        drawables = new Drawable[18];
        heart1 = getResources().getDrawable(R.drawable.heart);
        heart2 = getResources().getDrawable(R.drawable.heart2);
        heart3 = getResources().getDrawable(R.drawable.heart3);
        heart4 = getResources().getDrawable(R.drawable.heart4);
        heart5 = getResources().getDrawable(R.drawable.heart5);
        heart6 = getResources().getDrawable(R.drawable.heart6);
        cat1 = getResources().getDrawable(R.drawable.cat1);
        cat2 = getResources().getDrawable(R.drawable.cat2);
        cat3 = getResources().getDrawable(R.drawable.cat3);
        cat4 = getResources().getDrawable(R.drawable.cat4);
        cat5 = getResources().getDrawable(R.drawable.cat5);
        cat6 = getResources().getDrawable(R.drawable.cat6);
        mouse1 = getResources().getDrawable(R.drawable.mouse1);
        mouse2 = getResources().getDrawable(R.drawable.mouse2);
        mouse3 = getResources().getDrawable(R.drawable.mouse3);
        mouse4 = getResources().getDrawable(R.drawable.mouse4);
        mouse5 = getResources().getDrawable(R.drawable.mouse5);
        mouse6 = getResources().getDrawable(R.drawable.mouse6);

        drawables[0] = heart1;
        drawables[1] = heart2;
        drawables[2] = heart3;
        drawables[3] = heart4;
        drawables[4] = heart5;
        drawables[5] = heart6;
        drawables[6] = cat1;
        drawables[7] = cat2;
        drawables[8] = cat3;
        drawables[9] = cat4;
        drawables[10] = cat5;
        drawables[11] = cat6;
        drawables[12] = mouse1;
        drawables[13] = mouse2;
        drawables[14] = mouse3;
        drawables[15] = mouse4;
        drawables[16] = mouse5;
        drawables[17] = mouse6;

        // Every item uses a box two thirds the size of the first heart image, taking its width
        // from the image's height and its height from the image's width. A 90 px image gives 60
        // px.
        itemWidth = heart1.getIntrinsicHeight() * 2 /3;
        itemHeight = heart1.getIntrinsicWidth() * 2 /3;
        // One LayoutParams object is shared by every added view. It places each view at the bottom
        // centre until the animator moves it.
        layoutParams = new LayoutParams(itemWidth,itemHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,TRUE);

        interpolators = new Interpolator[4];
        interpolators[0] = linearInterpolator;
        interpolators[1] = accelerateInterpolator;
        interpolators[2] = decelerateInterpolator;
        interpolators[3] = accelerateDecelerateInterpolator;
    }

    public void addFavor() {
        ImageView imageView = new ImageView(getContext());
        // nextInt(18) picks any of the 18 drawables with equal chance, so the same Drawable
        // instance can be shown by several views at once.
        imageView.setImageDrawable(drawables[random.nextInt(18)]);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);

        Animator animator = createFavorAnimator(imageView);
        animator.addListener(new RemoveViewListener(imageView));
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getMeasuredWidth();
        // viewHeight is refreshed on every measure pass and later bounds the random control
        // points.
        viewHeight = getMeasuredHeight();
    }

    private ValueAnimator createBezierAnimator(View target) {
        // createRandomPoint(2) halves the random y and createRandomPoint(1) does not. How the two
        // points shape the curve is up to BezierEvaluator.
        BezierEvaluator evaluator = new BezierEvaluator(createRandomPoint(2), createRandomPoint(1));
        int zanX = LiveSettings.getZanLayoutX();
        int zanY = LiveSettings.getZanLayoutY();
        // Starts 90 px above the LiveSettings position and ends at the same x with y 200, over
        // 3000 ms.
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, new PointF(zanX, zanY - 90),
                new PointF(zanX, 200));

        animator.addUpdateListener(new PointUpdateListener(target));
        animator.setTarget(target);
        animator.setDuration(3000);
        return animator;
    }

    private AnimatorSet createFadeSet(View target) {
        AnimatorSet fadeSet = new AnimatorSet();
        fadeSet.setDuration(500);
        fadeSet.setInterpolator(new LinearInterpolator());
        fadeSet.setTarget(target);
        return fadeSet;
    }

    private Animator createFavorAnimator(View target) {
        AnimatorSet favorAnimator = createFadeSet(target);
        ValueAnimator bezierAnimator = createBezierAnimator(target);
        AnimatorSet animatorSet = new AnimatorSet();

        // Plays fadeSet and then the Bezier move, in that order. The randomly chosen interpolator
        // is set on the outer set, which passes it on to its child animators.
        animatorSet.playSequentially(favorAnimator, bezierAnimator);
        animatorSet.setInterpolator(interpolators[random.nextInt(4)]);
        animatorSet.setTarget(target);

        return animatorSet;
    }

    private class PointUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View view;

        public PointUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The evaluated PointF is used as the absolute x and y within the parent. Alpha falls
            // from 1 to 0 with the animated fraction, which already reflects the chosen
            // interpolator.
            PointF pointF = (PointF) animation.getAnimatedValue();
            view.setX(pointF.x);
            view.setY(pointF.y);

            view.setAlpha(1 - animation.getAnimatedFraction());
        }
    }

    private class RemoveViewListener extends AnimatorListenerAdapter {
        private View view;

        public RemoveViewListener(View view) {
            this.view = view;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Removing the view when the animation ends keeps the child count from growing with
            // each addFavor.
            removeView(view);
        }
    }

    private PointF createRandomPoint(int i) {
        PointF pointF = new PointF();
        // x lies within 200 px either side of the LiveSettings x, since nextInt(400) gives 0 to
        // 399 and then 200 is subtracted. y runs from 0 to viewHeight - 101 and is divided by i in
        // integer arithmetic. For example, viewHeight 800 with i 2 gives y up to 349.
        pointF.x = random.nextInt(400) + LiveSettings.getZanLayoutX() - 200;
        pointF.y = random.nextInt(viewHeight - 100) / i;
        return pointF;
    }
}
