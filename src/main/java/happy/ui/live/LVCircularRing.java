/*
 * Animates and draws a loading ring. startAnim runs a ValueAnimator whose update listener writes
 * startAngle and calls invalidate, and onDraw reads startAngle to place the bright arc over the
 * faint full circle. stopAnim cancels that animator and puts the arc back at angle 0. Stroke width
 * and ring bounds are recomputed in every onDraw from the current view size, so the ring follows
 * size changes without extra code.
 */
package happy.ui.live;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading ring: a faint full circle with a short arc that turns around it while the animation
 * runs.
 */
public class LVCircularRing extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    /**
     * Null while no animation is running; startAnim always replaces it with a new animator.
     */
    private ValueAnimator animator;
    /**
     * Degrees from 0 to 360, measured from the 3 o'clock position; only the animator listener and
     * stopAnim write it.
     */
    private float startAngle;

    public LVCircularRing(Context context) {
        this(context, null);
    }

    public LVCircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.argb(100, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the smaller side, and the ring sits inside it so it is not cut.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        // The stroke is centred on the path, so the rect is inset by half a stroke. For a 200x100
        // view: size 100, stroke 10, rect 55,5 to 145,95, and the painted ring spans 50..150 by
        // 0..100.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        ringRect.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        // The 100-degree arc is drawn even when stopped, resting at angle 0.
        canvas.drawArc(ringRect, startAngle, 100, false, arcPaint);
    }

    public void startAnim() {
        // Cancels any running animator first, so repeated calls never leave two animators updating
        // startAngle.
        stopAnim();
        // One turn per second, repeated until stopAnim.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            startAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        startAngle = 0;
        invalidate();
    }
}
