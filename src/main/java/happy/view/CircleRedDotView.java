/*
 * Custom view whose constructors all funnel into the three-argument one, so the red paint colour
 * is set however the view is built; each draw reads the current size afresh.
 */
package happy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 红点提示: a red dot as large as the view's shorter side, centred.
 */
public class CircleRedDotView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleRedDotView(Context context) {
        this(context, null);
    }

    public CircleRedDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRedDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dividing by 2f keeps the fraction: a 9 by 14 view gets radius 4.5 centred at (4.5, 7).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
