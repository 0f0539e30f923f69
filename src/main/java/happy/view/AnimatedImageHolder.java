/*
 * Plain data holder that groups, for one animated item, two image views, its show, hide and idle
 * animations, an icon and an x/y offset, so one object can be passed between the code that builds
 * the item and the code that animates it.
 */
package happy.view;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;

public class AnimatedImageHolder {
	
	private ImageView bottomImage; // 光点图像
	private ImageView topImage; // 礼物图像
	private Animation showAnim; // 出现动画
	private Animation hideAnim; // 退场动画
	private Animation idleAnim; // 闲置动画
	private Drawable icon; // 礼物图标资源
	private int offsetX; // X坐标偏移
	private int offsetY; // Y坐标偏移
	
	/**
	 * Accessors without a modifier are package-private, so only classes in happy.view can read or
	 * replace the views and animations.
	 */
	ImageView getBottomImage() {
		return bottomImage;
	}
	void setBottomImage(ImageView bottomImage) {
		this.bottomImage = bottomImage;
	}
	ImageView getTopImage() {
		return topImage;
	}
	void setTopImage(ImageView topImage) {
		this.topImage = topImage;
	}
	Animation getShowAnim() {
		return showAnim;
	}
	void setShowAnim(Animation showAnim) {
		this.showAnim = showAnim;
	}
	Animation getHideAnim() {
		return hideAnim;
	}
	void setHideAnim(Animation hideAnim) {
		this.hideAnim = hideAnim;
	}
	Animation getIdleAnim() {
		return idleAnim;
	}
	void setIdleAnim(Animation idleAnim) {
		this.idleAnim = idleAnim;
	}
	public Drawable getIcon() {
		return icon;
	}
	public int getOffsetX() {
		return offsetX;
	}
	void setOffsetX(int offsetX) {

	}
	public int getOffsetY() {
		return offsetY;
	}
	void setOffsetY(int offsetY) {

	}
}
