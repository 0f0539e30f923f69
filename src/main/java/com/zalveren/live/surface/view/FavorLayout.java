/*
 * Starts pooled FavorAnimation objects inside a RelativeLayout, with a cap on how many can start
 * between resets. loadResources fills package-visible fields with the pebble bitmaps, a
 * bottom-centred 35 by 30 dip layout params and four interpolators. onMeasure records the layout's
 * height in another field. addFavor reuses an item from the AnimationPool when obtain returns one;
 * otherwise it creates an item bound to this layout and adds it to the pool. reset clears the pool
 * and the cap counter.
 */
package com.zalveren.live.surface.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.zalveren.live.R;
import com.zalveren.live.anim.pool.AnimationPool;
import com.zalveren.live.anim.pool.PoolItem;
import com.zalveren.live.image.ImageLoader;
import happy.util.PixValue;

import java.util.Random;

public class FavorLayout extends RelativeLayout {
    private AnimationPool pool = new AnimationPool();

    RelativeLayout.LayoutParams itemParams;
    Bitmap[] bitmaps;
    Random random = new Random();

    /**
     * Counts the addFavor calls that passed the cap since the last reset.
     */
    int count = 0;

    public FavorLayout(Context context) {
        this(context, null);
    }

    public FavorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    Interpolator[] interpolators;
    int measuredHeight;

    /**
     * Call this before anything reads bitmaps, itemParams or interpolators, because they stay null
     * until then. Calling it again replaces them with new objects.
     */
    public final void loadResources() {
        int[] PEBBLE_RES = {R.drawable.pebble1, R.drawable.pebble2, R.drawable.pebble3, R.drawable.pebble4, R.drawable.pebble5, R.drawable.pebble6};
        bitmaps = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            bitmaps[i] = ImageLoader.loadBitmap(getContext(), PEBBLE_RES[i]);
        }
        int width = PixValue.dip.valueOf(35);
        int height = PixValue.dip.valueOf(30);
        itemParams = new RelativeLayout.LayoutParams(width, height);
        // Rules 14 and 12 are RelativeLayout.CENTER_HORIZONTAL and ALIGN_PARENT_BOTTOM, which
        // place items at the bottom centre.
        itemParams.addRule(14, RelativeLayout.TRUE);
        itemParams.addRule(12, RelativeLayout.TRUE);

        interpolators = new Interpolator[]{
                new LinearInterpolator(),
                new AccelerateInterpolator(),
                new DecelerateInterpolator(),
                new AccelerateDecelerateInterpolator()
        };
    }

    public final void addFavor() {
        // 限制飘出的数量,reset()后重新计数
        if (count <= 30) {
            // The check runs before the increment, so counts 0 through 30 pass. That allows 31
            // starts after a reset, and the 32nd call does nothing.
            count++;
            PoolItem poolItem = pool.obtain();
            FavorAnimation controller;
            // A null from obtain leads to a new animation bound to this layout, which is then
            // added to the pool.
            if (poolItem == null) {
                controller = new FavorAnimation(this);
                pool.add(controller);
            } else {
                // The pool is private to this layout and only ever receives FavorAnimation objects
                // here, which is why the cast holds.
                controller = (FavorAnimation) poolItem;
            }
            controller.start();
        }
    }

    public final void reset() {
        // Empties the pool and sets the counter back to zero, which reopens the 31-start
        // allowance.
        pool.clear();
        count = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = getMeasuredWidth();
        // Keeps the height from the RelativeLayout measure pass; it stays 0 until the first
        // measure.
        measuredHeight = getMeasuredHeight();
    }
}
