/*
 * Holds 30 packet images that fall diagonally off the screen once startFalling is called. onLayout
 * places each packet just above the top edge at a random x on the right side of the screen and
 * records where it ends. A weakly held handler then starts one packet every 350 ms, and each
 * packet moves for four seconds. A tap plays the packet's frame animation and, once per packet,
 * reports the coin at its index in the list from setTotalCoin. The end of the last packet's move
 * calls the listener's dismiss2.
 */
package happy.view.redPackRain;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveren.live.R;

import happy.util.DeviceInfo;
import happy.util.RedPacketGenerator;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

public class RedPacketRainView extends RelativeLayout {
	private ImageView[] rainImages;
	private int packetCount = 30;
	private Random random;
	private RainHandler handler = new RainHandler(this);
	/**
	 * Boxed values, so createPackets sets each entry to false before any tap unboxes it.
	 */
	private Boolean[] clicked;
	/**
	 * End point of each packet: the x value is stored positive and used negated, and the y value
	 * is the end position.
	 */
	private int[] targetX;
	private float[] targetY;
	private int screenWidth;
	private Context context;
	private RedPacketRainCallback listener;
	private List<Integer> coinValues;

	public RedPacketRainView(Context context) {
		this(context, null);
	}

	public RedPacketRainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initArrays();
		createPackets();
	}

    private void animatePacket(Message msg) {
        int i = msg.what;
        invalidate();
        // Targets stay zero until onLayout runs, so fixed fallback values are used in that case.
        if (targetX[i] == 0 || targetY[i] == 0) {
            targetX[i] = 820;
            targetY[i] = 2500;
        }
        ViewPropertyAnimator viewPropertyAnimator =
                rainImages[i].animate().x(-targetX[i]).y(targetY[i]);
        viewPropertyAnimator.setDuration(4000);
        viewPropertyAnimator.setInterpolator(new LinearInterpolator());
        // Only the last packet, which starts last, gets an end listener, so dismiss2 fires once
        // when it finishes, 29 * 350 + 4000 = 14150 ms after startFalling.
        if (i == packetCount - 1) {
            viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.dismiss2();
                    }
                    RedPacketRainView.this.clearAnimation();
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    private void initArrays() {
        rainImages = new ImageView[packetCount];
        clicked = new Boolean[packetCount];
        targetX = new int[packetCount];
        targetY = new float[packetCount];
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        random = new Random();
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// init start and end position
		for (int index = 0; index < getChildCount(); index++) {
			View iv = getChildAt(index);
			if (iv instanceof ImageView) {
				// The start x is drawn from screenWidth / 2 to screenWidth + screenWidth / 6
				// inclusive; on a 1080px screen, nextInt(721) + 540 gives 540 to 1260.
				int imgStartX = random.nextInt(screenWidth + screenWidth / 6 - screenWidth / 2 + 1) + screenWidth / 2;

				// Child index serves as packet index, matching the order in which createPackets
				// adds them.
				targetX[index] = imgStartX + iv.getMeasuredWidth();
				// The end y grows with the start x; for example, start 600 and height 200 give 3.7
				// * 600 - 200 = 2020.
				targetY[index] = 3.7f * imgStartX - iv.getMeasuredHeight();
				// The packet is laid out with its bottom edge at 0 so it begins hidden above the
				// view.
				iv.layout(imgStartX, -iv.getMeasuredHeight(),
						imgStartX + iv.getMeasuredWidth(),
						0);
			}
		}
	}

	public void setRedPacketListener(RedPacketRainCallback listener) {
		this.listener = listener;
	}

	/**
	 * The generated list is read by packet index, so it needs one entry per packet.
	 */
	public void setTotalCoin(int coin) {
		coinValues = new RedPacketGenerator().generate(coin);
	}

	public void startFalling() {
		for (int index = 0; index < packetCount; index++) {
			// The message's what field is the packet index, and packet i starts after i * 350 ms.
			handler.sendEmptyMessageDelayed(index, index * 350);
		}
	}

	public void stopFalling() {
		for (int index = 0; index < packetCount; index++) {
			handler.removeMessages(index);
		}
		clearAnimation();
	}

	// statics
	private static class RainHandler extends Handler {
		// using weakreference to avoid memory leak
		private WeakReference<RedPacketRainView> viewRef;

		public RainHandler(RedPacketRainView v) {
			viewRef = new WeakReference<>(v);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RedPacketRainView activity = viewRef.get();
			if (activity != null) {
				activity.animatePacket(msg);
			}
		}
	}

	private void createPackets() {
		for (int index = 0; index < packetCount; index++) {
			ImageView packet = new ImageView(context);
			packet.setBackgroundResource(R.drawable.bomb);
			packet.setRotation(45);
			packet.setLayoutParams(new LayoutParams(DeviceInfo.dpToPx(70.0f), DeviceInfo.dpToPx(70.0f)));
			addView(packet);
			rainImages[index] = packet;
			clicked[index] = false;
			int finalIndex = index;
			packet.setOnClickListener((v) -> {
				// A packet pays out once; repeat taps are ignored after its coin was reported.
				if (clicked[finalIndex]) {
					return;
				}
				((AnimationDrawable) packet.getBackground()).start();
				// The frame animation plays even without a listener or coin list, but the packet
				// stays unclaimed so a later tap can still report it.
				if (listener == null) {
					return;
				}
				if (coinValues == null) {
					return;
				}
				int coin = coinValues.get(finalIndex);
				clicked[finalIndex] = true;
				listener.showPacketIcon(packet, coin);
			});
		}
	}
}
