/*
 * A ScrollView with a pull-down header: at the top, a drag more downward than sideways is
 * intercepted, scrolls above the top by a fifth of the drag and grows the header from setView to
 * range minus that offset. On release at the top, reset animates property "t" back to 0 through
 * setT. setView must precede any pull, as animatePull uses its header.
 */
package com.zalveren.freshView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class PullScrollView extends ScrollView {
	/**
	 * Touch point at ACTION_DOWN; the detal fields hold the drag from it, and detalY also sets
	 * where reset starts.
	 */
	private float lastY = -1;
	private float detalY = -1;
	private float detalX = -1;
	private float lastX = -1;
	private boolean isTouchOrRunning;
	private ObjectAnimator animator;
	int range;

	View rl_top;

	public PullScrollView(Context context) {
		super(context);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public PullScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouchOrRunning = true;
			lastY = ev.getY();
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			isTouchOrRunning = false;
			if (getScrollY() == 0) {
				reset();
			} else {
				View child = getChildAt(0);
				if (child.getMeasuredHeight() < getScrollY() + getHeight()) {
					child.getMeasuredHeight();
					getHeight();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isTouchOrRunning = true;
			if (getScrollY() == 0) {
				detalY = ev.getY() - lastY;
				detalX = ev.getX() - lastX;
				if (Math.abs(detalX) > Math.abs(detalY)) {
					// horizontal drag: do not intercept
					return false;
				} else {
					// A downward drag at the top is claimed here so onTouchEvent handles the pull.
					if (detalY > 0)
						return true;
				}
			} else {
				detalY = 0;
			}

			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true for an unconsumed DOWN still keeps this view receiving the gesture's
			// later events.
			if (super.onTouchEvent(ev)) {
				isTouchOrRunning = true;
				lastY = ev.getY();
				lastX = ev.getX();
			} else {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			isTouchOrRunning = false;
			if (getScrollY() == 0) {
				reset();
			} else {
				View child = getChildAt(0);
				if (child.getMeasuredHeight() < getScrollY() + getHeight()) {
					child.getMeasuredHeight();
					getHeight();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (super.onTouchEvent(ev)) {
				isTouchOrRunning = true;
				if (getScrollY() == 0) {
					detalY = ev.getY() - lastY;
					detalX = ev.getX() - lastX;
					if (Math.abs(detalX) > Math.abs(detalY))
						return super.onTouchEvent(ev);
				} else {
					detalY = 0;
				}
			} else {
				return true;
			}
			if (detalY > 0) {
				// The cast binds first: a 103.7 px drag gives (int)-103.7 = -103, then -103/5 =
				// -20, scrolling 20 px above the top and growing the header to range + 20.
				setT((int) -detalY / 5);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnRefreshListener(com.zalveren.live.callback.RefreshListener listener) {
	}

	private void reset() {
		if (animator == null || !animator.isRunning()) {
			// Starts at the last damped drag offset, or 0 if it was not downward, and is skipped
			// while an earlier animation still runs.
			animator = ObjectAnimator.ofInt(this, "t", (int) -Math.max(detalY, 0) / 5, 0);
			animator.setDuration(150);
			animator.start();
		}
	}

	private void animatePull(int top) {
		rl_top.getLayoutParams().height = range - top;
		rl_top.requestLayout();
	}

	public void setView(View top) {
		rl_top = top;
		this.setVerticalScrollBarEnabled(false);
		rl_top.getViewTreeObserver().addOnGlobalLayoutListener(
				new ScrollLayoutListener(this));
	}

	/**
	 * Only a y of 0 or less resizes the header; a positive y just scrolls.
	 */
	public void setT(int y) {
		scrollTo(0, y);
		if (y <= 0) {
			animatePull(y);
		}
	}

}
