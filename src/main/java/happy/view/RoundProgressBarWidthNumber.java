/*
 * Replaces ProgressBar's own drawing: onDraw skips super and paints ring, arc and number in the
 * view's centred square, switching one Paint's style and colour between steps.
 */
package happy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import happy.util.PixValue;

/**
 * 带数字的圆形进度条: a determinate ProgressBar (max 100 unless set) drawn as a faint ring with
 * the progress arc from 12 o'clock, and the progress number in the centre.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int ringWidth = PixValue.dip.valueOf(3);

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float half = ringWidth / 2f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // The inset of half the ring width keeps the centred stroke inside the square: a 60 by 40
        // view with a 3 px ring gives size 40, left 10, oval (11.5, 1.5) to (48.5, 38.5).
        oval.set(left + half, top + half, left + size - half, top + size - half);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(0x4D000000);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFFF8E71C);
        // Progress 25 of max 100 sweeps 90 degrees; a max of 0 draws no arc instead of dividing by
        // zero.
        float sweep = getMax() > 0 ? 360f * getProgress() / getMax() : 0;
        canvas.drawArc(oval, -90, sweep, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(size / 3);
        // Subtracting half of ascent plus descent centres the glyphs vertically, not their
        // baseline.
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(String.valueOf(getProgress()), getWidth() / 2f, baseline, paint);
    }
}
