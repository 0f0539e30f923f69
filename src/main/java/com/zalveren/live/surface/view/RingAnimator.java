package com.zalveren.live.surface.view;

/**
 * Drives the progress ring of a {@link RingView} from 0 up to the value given as animDuration:
 * animRepeat frames, one every animStep milliseconds, each a equal share of the way.
 * RingView starts it only when animMode and animDuration are both positive.
 */
class RingAnimator implements Runnable {
	private final RingView view;
	private int frame;

	RingAnimator(RingView view) {
		this.view = view;
	}

	public void start() {
		frame = 0;
		view.progress = 0;
		view.post(this);
	}

	@Override
	public void run() {
		frame++;
		int frames = Math.max(1, (int) view.animRepeat);
		view.progress = view.animDuration * Math.min(frame, frames) / frames;
		view.invalidate();
		if (frame < frames) {
			view.postDelayed(this, (long) view.animStep);
		}
	}
}
