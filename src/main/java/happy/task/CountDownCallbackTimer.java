/*
 * A CountDownTimer that ignores ticks and calls onResult(true) on its callback once the full
 * duration has elapsed.
 */
package happy.task;

import android.os.CountDownTimer;

public class CountDownCallbackTimer extends CountDownTimer {
	
	TimerCallback callback;

	public CountDownCallbackTimer(long millisInFuture, long countDownInterval, TimerCallback cb) {
		super(millisInFuture, countDownInterval);
		callback = cb;
	}

	@Override
	public void onFinish() {
		cancel();
		callback.onResult(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
