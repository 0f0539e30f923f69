/*
 * Stacks a zoomable image view and the crop border view, both filling the layout, with the border
 * drawn on top. The same horizontal padding goes to both children so the square drawn matches the
 * area clipped. setImageBitmap and clip are passed straight to the image view.
 */
package happy.freshView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {
	private ClipZoomImageView zoomImageView;
	private ClipImageBorderView borderView;

	/**
	 * 这是图片距离屏幕边沿的距离，单位是DP
	 */
	private int horizontalPadding = 0;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		zoomImageView = new ClipZoomImageView(context);
		borderView = new ClipImageBorderView(context);

		android.view.ViewGroup.LayoutParams layoutPara=new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(zoomImageView, layoutPara);
		// Added second, so it draws above the image.
		this.addView(borderView, layoutPara);

		// With the default of 0 this gives 0px; only this initial value is converted from dp.
		horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources().getDisplayMetrics());
		zoomImageView.setHorizontalPadding(horizontalPadding);
		borderView.setHorizontalPadding(horizontalPadding);
	}

	/**
	 * 对外公布设置边距的方法
	 */
	public void setHorizontalPadding(int mHorizontalPadding) {
		// Stores the value and passes it on to both children.
		this.horizontalPadding = mHorizontalPadding;
		// Not converted from dp as in the constructor, so both children use the value as pixels.
		zoomImageView.setHorizontalPadding(horizontalPadding);
		borderView.setHorizontalPadding(horizontalPadding);
	}

	/**
	 * 裁剪图片
	 */
	public Bitmap clip() {
		return zoomImageView.clip();
	}

	/**
	 * 设置要裁剪的图片
	 */
	public void setImageBitmap(Bitmap bitmap) {
		zoomImageView.setImageBitmap(bitmap);
	}

}
