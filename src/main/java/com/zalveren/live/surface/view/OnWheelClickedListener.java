package com.zalveren.live.surface.view;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);

}
