package happy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import happy.util.PixValue;

/**
 * 描边文字: a dark outline of the text is drawn first, then the text itself on top in its own
 * colour, so it stays readable on any background.
 */
public class StrokeTextView extends TextView {

    private static final int STROKE_COLOR = Color.BLACK;
    private final float strokeWidth = PixValue.dip.valueOf(2);

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            // The outline pass draws the same text layout at the place TextView draws it.
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(STROKE_COLOR);
            int saved = canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + verticalOffset(layout));
            layout.draw(canvas);
            canvas.restoreToCount(saved);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
        }
        super.onDraw(canvas);
    }

    /**
     * Where the vertical gravity puts the text inside the padded box.
     */
    private int verticalOffset(Layout layout) {
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int boxHeight = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textHeight = layout.getHeight();
        if (gravity == Gravity.TOP || textHeight >= boxHeight) {
            return 0;
        }
        return gravity == Gravity.BOTTOM ? boxHeight - textHeight : (boxHeight - textHeight) / 2;
    }
}
