/*
 * Builds the view animations for items that fly between a centre and offset positions, plus
 * helpers that turn an angle and radius into those offsets. enterAnimation and exitAnimation each
 * return an AnimationSet whose start is staggered by the item index, so indexes 0, 1 and 2 start
 * 0, 30 and 60 ms apart. The rotate-left, rotate-right and click animations are loaded from XML
 * resources.
 */
package happy.view;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.zalveren.live.R;

public class AnimUtils {

	// 获得动画
	public static Animation enterAnimation(Context context, int index, long duration,
			int offX, int offY) {
		RotateAnimation rotate = new RotateAnimation(0,0,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(context, R.anim.sat_item_in_rotate_interpolator);
		rotate.setDuration(duration);

		// Moves from (offX, offY) back to the view's own position. The move starts at 250 ms, or
		// at a third of duration when duration is 250 or less, and lasts at least 400 ms. With
		// duration 1000 it runs from 250 to 1000 ms; with duration 300 it runs from 250 to 650 ms.
		TranslateAnimation translate = new TranslateAnimation(offX, 0, offY, 0);
		long translateDuration = 400;
		long translateStart = duration > 250 ? 250 : duration / 3;
		long tmp = duration - translateStart;
		if (tmp > translateDuration) {
			translateDuration = tmp;
		}
		translate.setDuration(translateDuration);
		translate.setStartOffset(translateStart);
		translate.setInterpolator(context, R.anim.sat_item_anticipate_interpolator);

		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		// The fade lasts 10 ms, or duration/10 when duration is under 10. Its offset makes it end
		// exactly when the move ends, so for duration 1000 it runs from 990 to 1000 ms.
		long alphaDuration = duration < 10 ? duration/10 : 10;
		alpha.setDuration(alphaDuration);
		alpha.setStartOffset(translateStart + translateDuration - alphaDuration);

		// Passing false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		animationSet.setFillBefore(true);
		animationSet.setFillEnabled(true);
		animationSet.addAnimation(alpha);
		animationSet.addAnimation(rotate);
		animationSet.addAnimation(translate);
		animationSet.setStartOffset(index*30);
		animationSet.start();
		animationSet.startNow();

		return animationSet;
	}

	public static Animation exitAnimation(Context context, int index, long duration,
										  int offX, int offY) {
		
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(duration < 60 ? duration/4 : 60);
		alpha.setStartOffset(0);
		// Moves from the view's position out to (offX, offY) over the whole duration. The set is
		// delayed by index*30 ms, as in enterAnimation.
		TranslateAnimation translate = new TranslateAnimation(0, offX, 0, offY);
		translate.setStartOffset(0);
		translate.setDuration(duration); // 获取运动时长
		translate.setInterpolator(context, R.anim.sat_item_overshoot_interpolator);

		RotateAnimation rotate = new RotateAnimation(0, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(context, R.anim.sat_item_out_rotate_interpolator);
		long rotateDelay = duration > 150 ? 100 : duration / 3;
		rotate.setDuration(duration - rotateDelay);
		rotate.setStartOffset(rotateDelay);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		animationSet.setFillBefore(true);
		animationSet.setFillEnabled(true);
		animationSet.addAnimation(translate);
		animationSet.setStartOffset(index*30);

		return animationSet;
	}
	
	public static Animation rotateRightAnimation(Context context) {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.sat_main_rotate_right);
		return animation;
	}
	
	public static Animation rotateLeftAnimation(Context context) {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.sat_main_rotate_left);
		return animation;
	}
	
	/**
	 * Returns -r·sin(angle), with angle in degrees, and intValue truncates the result toward zero;
	 * angle 90 with r 100 gives -100, and angle 0 gives 0.
	 */
	public static int sinOffset(float angle, int r) {
		double av4 = Math.toRadians(angle);
		return Double.valueOf(r * -1 * Math.sin(av4)).intValue();
	}

	/**
	 * Works like sinOffset but uses the cosine. Angle 0 with r 100 gives -100, and angle 90 gives
	 * 0 because the tiny non-zero double cosine truncates away.
	 */
	public static int cosOffset(float angle, int r) {
		double av4 = Math.toRadians(angle);
		return Double.valueOf(r * -1 * Math.cos(av4)).intValue();
	}
	
	public static Animation clickAnimation(Context context) {
		Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.sat_item_anim_click);
		return scaleAnimation;
	}
}
