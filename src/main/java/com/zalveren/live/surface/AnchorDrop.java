/*
 * Shows an overlay animation while the anchor is away. drop makes the overlay visible and starts a
 * handler loop that swaps its image every 300 ms. resume clears isDrop and hides the overlay, so
 * the loop stops at its next message.
 */
package com.zalveren.live.surface;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveren.live.R;

class AnchorDrop {

	Drawable[] backDrawable;
	boolean isDrop;
	ImageView ivBack;
	Handler handler;
	int count;
	final LiveShow show;
	private RelativeLayout view;

	public AnchorDrop(LiveShow show) {
		this.show = show;
		isDrop = false;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isDrop) {
					// count modulo 2 alternates the frames: count 0 shows anim_1, count 1 shows
					// anim_2, and count 2 shows anim_1 again.
					ivBack.setImageDrawable(backDrawable[count % backDrawable.length]);
					count++;
					sendEmptyMessageDelayed(1, 300);
				}
			}
		};
		initView();
	}

	public void drop() {
		isDrop = true;
		this.view.setVisibility(View.VISIBLE);
		// Pending messages are removed first, so repeated drop calls never run two loops side by
		// side, which would swap frames twice as often.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 300);
	}

	void initView() {
		this.view = (RelativeLayout) show.findViewById(R.id.author_anim);
		ivBack = (ImageView) show.findViewById(R.id.author_anim_imag);
		backDrawable = new Drawable[2];
		backDrawable[0] = show.getResources().getDrawable(R.drawable.anim_1);
		backDrawable[1] = show.getResources().getDrawable(R.drawable.anim_2);

	}

	public void resume() {
		isDrop = false;
		this.view.setVisibility(View.GONE);
	}
}
