/*
 * Shrinks an activity's root content view while the soft keyboard covers much of the screen, and
 * restores full height once it closes. installLayoutListener finds the content view and registers
 * a layout callback. Each layout pass recomputes the visible height, and resizeContent changes the
 * view's height only when that value has changed.
 */
package happy.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizer {
	private Activity activity;
	private View contentView;
	private int lastVisibleHeight = 0;
	private FrameLayout.LayoutParams contentParams;
	private static KeyboardResizer instance;

	public KeyboardResizer(Activity act) {
		super();
		this.activity = act;
	}

	private int computeVisibleHeight() {
		// 计算出可见屏幕的高度
		Rect rect = new Rect();
		contentView.getWindowVisibleDisplayFrame(rect);
		// 获取状态栏高度
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusbarHeight = 0;
		if (id > 0) {
			statusbarHeight = activity.getResources().getDimensionPixelSize(id);
		}

		// The status bar height is added back so that, with no keyboard, the result comes close to
		// the full root height.
		int visibleHeight = rect.bottom - rect.top + statusbarHeight;
		return visibleHeight;
	}

	private void resizeContent() {
		int visibleHeight = computeVisibleHeight();
		// Skipping unchanged heights avoids calling requestLayout from inside every layout pass.
		if (visibleHeight != lastVisibleHeight) {
			int screenHeight = contentView.getRootView().getHeight();
			int heightDifference = screenHeight - visibleHeight;
			// 高度差超过屏幕四分之一时视为键盘弹出
			boolean visible = heightDifference > screenHeight / 4;
			if (visible) {
				contentParams.height = screenHeight - heightDifference;
			} else {
				contentParams.height = screenHeight;
			}
			contentView.requestLayout();
			lastVisibleHeight = visibleHeight;
		}
	}

	public static KeyboardResizer attach(Activity act) {
		return new KeyboardResizer(act);
	}

	public void installLayoutListener() {
		contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeContent();
			}
		});
		// The callback dereferences contentParams, so it must be assigned before the first layout
		// pass runs the callback.
		contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}
}
