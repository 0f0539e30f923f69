/*
 * Shows a centred, non-cancelable dialog that plays the frame animation in its layout's countdown
 * image. It then dismisses itself by posting dismiss after the summed duration of all frames, so
 * callers learn the countdown ended through its dismiss listener.
 */
package happy.view.redPackRain;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalveren.live.R;

import happy.ui.base.BaseDialogFragment;

public class RedPacketCountdownDialog extends BaseDialogFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_red_packet;
    }

    @Override
    public void onStart() {
        super.onStart();
        setWindowAttr(Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sums the duration of each frame in milliseconds; three 1000 ms frames give 3000.
     */
    public int getTotalDuration(AnimationDrawable animationDrawable) {
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            duration += animationDrawable.getDuration(i);
        }
        return duration;
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        ImageView ivCountdown = view.findViewById(R.id.iv_countdown);
        AnimationDrawable animationDrawable = (AnimationDrawable) ivCountdown.getDrawable();
        animationDrawable.start();
        // The Handler posts to the looper of the calling thread, so dismiss runs there once the
        // frames' total time has passed.
        new Handler().postDelayed(this::dismiss, getTotalDuration(animationDrawable));
    }
}
