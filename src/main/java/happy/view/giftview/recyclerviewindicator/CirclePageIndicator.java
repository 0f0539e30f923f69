/*
 * Draws the page indicator as a centred row of dots, reading the pageCount and currentPage kept by
 * BasePageIndicator.
 */
package happy.view.giftview.recyclerviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import happy.util.PixValue;

/**
 * A row of dots, one per page, centred in the view; the current page's dot is white. Nothing is
 * drawn for a single page.
 */
public class CirclePageIndicator extends BasePageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = PixValue.dip.valueOf(3);
    private final float spacing = PixValue.dip.valueOf(8);

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for one dot's height plus padding; the width comes from the parent's spec.
        int desiredHeight = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 1) {
            return;
        }
        float step = radius * 2 + spacing;
        // The row spans pageCount steps minus one trailing gap. With radius 6, spacing 16, three
        // pages and width 400, the row is 68 wide, so the dot centres sit at 172, 200 and 228.
        float start = (getWidth() - (pageCount * step - spacing)) / 2 + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(start + i * step, cy, radius, paint);
        }
    }
}
