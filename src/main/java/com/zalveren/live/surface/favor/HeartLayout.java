/*
 * Sets up a RelativeLayout from XML attributes when it is inflated. The constructors read the
 * heart animation attributes and build an animator from a config object. They then load six pebble
 * bitmaps and one layout params object that places a 23 by 20 dip item at the bottom centre. All
 * setup runs once, inside the constructor, through initFromAttributes.
 */
package com.zalveren.live.surface.favor;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalveren.live.R;
import com.zalveren.live.Styleables;
import com.zalveren.live.image.ImageLoader;
import happy.util.PixValue;

import java.util.Random;

/**
 * 飘爱心
 */
public class HeartLayout extends RelativeLayout {
    private RelativeLayout.LayoutParams heartParams;
    private Bitmap[] bitmaps;
    private Random random = new Random();
    /**
     * Entry i of this array feeds bitmaps[i], so its six entries must stay in step with the loop
     * bound of 6 in initFromAttributes.
     */
    private static final int[] PEBBLE_RES = {R.drawable.pebble1, R.drawable.pebble2, R.drawable.pebble3,
            R.drawable.pebble4, R.drawable.pebble5, R.drawable.pebble6};

    /**
     * Only the XML-inflation constructors exist, and both pass their default style on to
     * initFromAttributes.
     */
    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, 0);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs, defStyle);
    }

    private void initFromAttributes(AttributeSet attrs, int defStyle) {
        // Each lookup below falls back to the matching app resource value when the attribute is
        // absent from the XML. The TypedArray may be recycled only after the last lookup, which is
        // why recycle comes after the animator is built.
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.HEART_LAYOUT, defStyle, 0);
        HeartAnimConfig config = new HeartAnimConfig();
        Resources resources = a.getResources();
        a.getDimension(0, resources.getDimensionPixelOffset(R.dimen.heart_anim_init_x));
        a.getDimension(1, resources.getDimensionPixelOffset(R.dimen.heart_anim_init_y));
        a.getDimension(2, resources.getDimensionPixelOffset(R.dimen.heart_anim_bezier_x_rand));
        a.getDimension(5, resources.getDimensionPixelOffset(R.dimen.heart_anim_length));
        a.getDimension(3, resources.getDimensionPixelOffset(R.dimen.heart_anim_length_rand));
        a.getInteger(8, resources.getInteger(R.integer.heart_anim_bezier_factor));
        a.getDimension(4, resources.getDimensionPixelOffset(R.dimen.heart_anim_x_point_factor));
        a.getDimension(6, resources.getDimensionPixelOffset(R.dimen.heart_size_width));
        a.getDimension(7, resources.getDimensionPixelOffset(R.dimen.heart_size_height));
        a.getInteger(9, resources.getInteger(R.integer.anim_duration));
        new HeartAnimator(config);
        a.recycle();

        bitmaps = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            bitmaps[i] = ImageLoader.loadBitmap(getContext(), PEBBLE_RES[i]);
        }
        // The item size is 23 by 20 dip, which PixValue converts to pixels.
        int heartWidth = PixValue.dip.valueOf(23);
        int heartHeight = PixValue.dip.valueOf(20);
        heartParams = new RelativeLayout.LayoutParams(heartWidth, heartHeight);
        // Rule 14 is RelativeLayout.CENTER_HORIZONTAL and rule 12 is ALIGN_PARENT_BOTTOM, so a
        // view given these params sits centred on the bottom edge.
        heartParams.addRule(14, RelativeLayout.TRUE);
        heartParams.addRule(12, RelativeLayout.TRUE);
    }
}
