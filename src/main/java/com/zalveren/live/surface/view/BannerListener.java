package com.zalveren.live.surface.view;

/**
 * Told by SlideShowView after each load whether it has any banner to show.
 */
public interface BannerListener {
	void onListener(Boolean b);
}
