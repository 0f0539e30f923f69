/*
 * Callback passed a WheelView and a clicked item index.
 */
package com.zalveren.live.surface.view;

import happy.view.WheelView;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);

}
