/*
 * A View that takes its size straight from its layout parameters rather than from any content, and
 * records the uptime of its first draw in startTime.
 */
package com.zalveren.live.surface.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("HandlerLeak")
public class MGifView extends View
{
	public MGifView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MGifView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private long startTime = 0;

	@Override
	protected void onDraw(Canvas canvas)
	{
		long now = SystemClock.uptimeMillis();

		// startTime is set only while it is still 0, so only the first draw sets it.
		if (startTime == 0)
		{
			startTime = now;
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		boolean isExactlyW = false;// 宽是否是精确的值，虽然用处不大。
		boolean isExactlyH = false;
		boolean isWrapContentW = false;
		boolean isWrapContentH = false;
		// Measuring reads the view's own layout params, so they must already be assigned by a
		// parent.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT)
			isExactlyW = true;
		if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT)
			isExactlyH = true;
		if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)
			isWrapContentW = true;
		if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
			isWrapContentH = true;
		// When both dimensions are match_parent the parent's specs are used as given.
		if (isExactlyW && isExactlyH) // 如果宽高都是精确的值
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else
		{
			int width = 0;
			int height = 0;
			if (isExactlyW)
			{
				width = View.MeasureSpec.getSize(widthMeasureSpec);
			}
			else
			{
				if (isWrapContentW) // 如果宽是wrap_content
				{
					// wrap_content measures as 0, because no content size is computed.
					width = 0;
				}
				else
				{
					// A fixed layout size, already in pixels, is used directly and the parent's
					// spec is ignored.
					width = layoutParams.width;
				}
			}
			if (isExactlyH)
			{
				height = MeasureSpec.getSize(heightMeasureSpec);
			}
			else
			{
				if (isWrapContentH)
				{
					height = 0;
				}
				else
				{
					height = layoutParams.height;
				}
			}
			setMeasuredDimension(width, height);
		}
	}

}
