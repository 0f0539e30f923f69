/*
 * Callbacks, each passed the WheelView, for scrolling start and finish.
 */
package com.zalveren.live.surface.view;

import happy.view.WheelView;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);

}
