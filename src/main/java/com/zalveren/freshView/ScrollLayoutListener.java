package com.zalveren.freshView;

import android.view.ViewTreeObserver;

/**
 * Takes the header's laid-out height as the PullScrollView's resting header height (range) once,
 * then stops listening, since pulling changes the header height afterwards.
 */
public class ScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final PullScrollView scrollView;

	public ScrollLayoutListener(PullScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public void onGlobalLayout() {
		scrollView.rl_top.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		scrollView.range = scrollView.rl_top.getHeight();
	}
}
