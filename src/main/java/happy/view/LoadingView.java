/*
 * Spins a fixed loading image by rotating the canvas about the view's centre before ImageView
 * draws it. A runnable advances the angle by 30 degrees and reposts itself every 83 ms while
 * attached is true. Attaching to a window starts the loop, and detaching clears the flag so the
 * next run does not repost.
 */
package happy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalveren.live.R;

/**
 * 加载中的转圈图片
 */
public class LoadingView extends ImageView {

    private int rotation;

    private int delayMillis;

    private Runnable rotateRunnable;

    private boolean attached;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRotation();
    }

    private void initRotation() {
        setImageResource(R.drawable.confirm_dialog_load);
        // 12 steps of 30 degrees at 83 ms each make one full turn in about 996 ms.
        delayMillis = 83;
        rotateRunnable = new Runnable() {
            @Override
            public void run() {
                rotation += 30;
                // Keeps the angle within 0 to 330: 330 + 30 gives 360, which wraps to 0.
                rotation = rotation < 360 ? rotation : (rotation - 360);
                invalidate();
                if (attached) {
                    postDelayed(this, delayMillis);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        post(rotateRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }
}
