/*
 * Plays floating icon animations inside a RelativeLayout. Each playFavor call adds a new ImageView
 * holding one of 18 drawables at the bottom centre. The view then moves along a curve from a
 * stored start point to a point 200 pixels down, driven by a BezierEvaluator with two random
 * control points. A random one of four interpolators sets the pacing. FavorUpdateListener and
 * FavorAnimatorListener receive this layout and the view. The control points depend on height,
 * which onMeasure records, so playFavor needs a measured height above 100 pixels.
 */
package com.zalveren.live.surface.favor;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import happy.util.SpHelper;
import com.zalveren.live.R;
import happy.util.PixValue;

import java.util.Random;

public class Favorlayout extends RelativeLayout {
	/**
	 * Loaded in the two-argument constructor and copied into drawables in a fixed order: hearts,
	 * then cats, then mice.
	 */
	private Drawable heart1, heart2, heart3, heart4, heart5, heart6, cat1,
			cat2, cat3, cat4, cat5, cat6, mouse1, mouse2, mouse3, mouse4,
			mouse5, mouse6;

	/** 表情Drawables数组 */
	private Drawable[] drawables;

	/** 表情的尺寸 */
	private int iconWidth, iconHeight;

	/** 表情在directView中的参数 */
	private RelativeLayout.LayoutParams iconLayoutParams;

	private Interpolator linearInterpolator = new LinearInterpolator();
	private Interpolator accelerateInterpolator = new AccelerateInterpolator();
	private Interpolator decelerateInterpolator = new DecelerateInterpolator();
	private Interpolator[] interpolators;
	private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

	private Random random = new Random();
	private int height;

	public Favorlayout(Context context) {
		super(context);
	}

	public Favorlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The size 18 must match the random.nextInt(18) pick in playFavor, or indexes would fall
		// outside the array or leave icons unused.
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

		// 初始化directView中的板子的尺寸
		iconWidth = PixValue.dip.valueOf(30);
		// Width and height use the same value, so every icon is square.
		iconHeight = PixValue.dip.valueOf(30);
		iconLayoutParams = new RelativeLayout.LayoutParams(iconWidth,
				iconHeight);

		// Every icon shares this one LayoutParams object. It places each new view at the bottom
		// centre before the animation moves it.
		iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);

		// playFavor picks one of these four at random for each animation set.
		interpolators = new Interpolator[4];
		interpolators[0] = linearInterpolator;
		interpolators[1] = accelerateInterpolator;
		interpolators[2] = decelerateInterpolator;
		interpolators[3] = accelerateDecelerateInterpolator;
	}

	/**
	 * 生成一个随机的控制点
	 * 
	 * @param top
	 *            纵坐标随机值的除数
	 * @return 随机点
	 */
	private PointF createRandomPoint(int top) {
		PointF p2 = new PointF();
		// x spans 0 to 399, plus the stored live_zan_layout_x, minus 200. With a stored 300 it
		// lands from 100 to 499.
		p2.x = random.nextInt(400)
				+ SpHelper.getInt3("live_zan_layout_x", 0) - 200;
		// Random.nextInt needs a positive bound, so height must exceed 100. With height 1000 and
		// top 2, y ranges from 0 to 449 by integer division.
		p2.y = (random.nextInt(height - 100) / top);
		return p2;
	}

	public final void playFavor() {

		// 产生一个随机数以确定生成哪一类点赞效果，和顶峰位置
		ImageView ivImage = new ImageView(getContext());
		ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
		final ImageView imageView = ivImage;
		// Chooses evenly among all 18 icons, so hearts, cats and mice are equally likely.
		final Drawable image = drawables[random.nextInt(18)];
		imageView.setImageDrawable(image);
		imageView.setLayoutParams(iconLayoutParams);
		// The view joins this layout before any animation starts, so the animator moves a view
		// that is already on screen.
		addView(imageView);

		// 动画开始
		AnimatorSet firstPart = new AnimatorSet();
		firstPart.setDuration(500L);
		firstPart.setInterpolator(new LinearInterpolator());
		firstPart.setTarget(imageView);

		// The first control point uses top 2 and the second uses top 1. So the first point's y
		// stays in the upper half of the usable range, and the second's can span all of it.
		BezierEvaluator eva = new BezierEvaluator(
				createRandomPoint(2), createRandomPoint(1));

		int x = SpHelper.getInt3("live_zan_layout_x", 0);
		int y = SpHelper.getInt3("live_zan_layout_y", 0);
		// The start point sits 18 left of and 40 above the stored layout position, in the units
		// returned by PixValue.dip.valueOf.
		PointF start = new PointF(x - PixValue.dip.valueOf(18), y
				- PixValue.dip.valueOf(40));
		// The end keeps the stored x and uses a fixed y of 200 in this layout's pixels.
		PointF end = new PointF(x, 200);

		// The evaluator produces a PointF for each frame over 3000 ms. FavorUpdateListener
		// receives this layout and the view on every update.
		ValueAnimator vaSe = ValueAnimator.ofObject(eva, start, end);
		vaSe.addUpdateListener(new FavorUpdateListener(this, imageView));
		vaSe.setTarget(imageView);
		vaSe.setDuration(3000L);

		AnimatorSet treeAnim = new AnimatorSet();
		// firstPart runs to its end before vaSe starts.
		treeAnim.playSequentially(firstPart, vaSe);
		treeAnim.setInterpolator(interpolators[random.nextInt(4)]);
		treeAnim.setTarget(imageView);
		// FavorAnimatorListener gets this layout and the view, so it can act on both when the
		// whole set changes state.
		treeAnim.addListener(new FavorAnimatorListener(this, imageView));
		treeAnim.start();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getMeasuredWidth();
		// height is read only after super.onMeasure, because the measured size is set there. Until
		// the first measure it stays 0.
		height = getMeasuredHeight();

	}

}
