/*
 * Calls a rising-number view takes: an int or float target, a duration, a start trigger and an end
 * listener.
 */
package com.zalveren.live.surface.view;

import happy.view.RiseNumberTextView;

public interface IRiseNumber {
	public void withNumber(int number);

	public void withNumber(float number);

	public void setDuration(long duration);

	public void start();
	
	public void setOnEndListener(RiseNumberTextView.OnEndListener callback);
}
