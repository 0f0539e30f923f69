/*
 * Callback passed a WheelView with its old and new value.
 */
package com.zalveren.live.surface.view;

import happy.view.WheelView;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
