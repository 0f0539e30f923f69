/*
 * Single no-argument callback signalling that a scroll has finished.
 */
package com.zalveren.live.surface.view;

public interface ScrollCallBack {
	
	public void onScrollFinish();

}
