/*
 * Advances a Gallery by one item every delayMillis and turns each fling into a single-item step.
 * Each constructor starts a short-lived thread that schedules a TimerTask on the shared Timer. The
 * task only posts message 1 to handler, which moves the selection through onKeyDown on the
 * handler's thread. destroy cancels the task and the timer, which ends the automatic paging for
 * this instance.
 */
package happy.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

public class GuideGallery extends Gallery {

	private int delayMillis = 4000;
	private Thread scrollThread;
	private final Timer timer = new Timer();

	private TimerTask timerTask = null;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the view.
	 */
	private final Handler handler = new Handler() {// 定时翻页的消息处理
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int pos = getSelectedItemPosition();
				int total = getCount();
				// At the last item it sends a left step instead of a right one.
				if (pos >= total - 1) {// 当滑动到最后一页的时候
					onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				} else {
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
				break;
			default:
				break;
			}
		}
	};

	public GuideGallery(Context context) {
		super(context);
		scrollThread = new Thread() {
			@Override
			public void run() {
				timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
					}
				};
				// The first tick comes after 4000 ms, then one every 4000 ms.
				timer.schedule(timerTask, delayMillis, delayMillis);
			}
		};
		scrollThread.start();
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollThread = new Thread() {
			@Override
			public void run() {
				timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
					}
				};
				timer.schedule(timerTask, delayMillis, delayMillis);
			}
		};
		scrollThread.start();
	}

	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scrollThread = new Thread() {
			@Override
			public void run() {
				timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
					}
				};
				timer.schedule(timerTask, delayMillis, delayMillis);
			}
		};
		scrollThread.start();
	}

	private boolean isMovingRight(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	public void destroy() {
		// timerTask stays null until the scheduling thread has run. A cancelled Timer cannot
		// accept new tasks.
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		if (scrollThread != null) {
			scrollThread = null;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A rightward swipe sends DPAD_LEFT to show the previous item. Returning true replaces the
		// default fling, so each fling moves one item.
		boolean movingRight = isMovingRight(e1, e2);
		onKeyDown(movingRight ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

}
