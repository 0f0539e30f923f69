/*
 * Draws the crop overlay over an image: a translucent dark mask around a centered square and a
 * white outline on the square's edge. The square's side is the view width minus the horizontal
 * padding on both sides, and it is centered vertically. Padding comes from setHorizontalPadding
 * and is read again on every draw.
 */
package happy.freshView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View {

    private int borderColor = Color.parseColor("#FFFFFF");

    private int borderWidth = 1;

    // 裁剪框水平间距
    private int horizontalPadding;
    // 裁剪框垂直间距
    private int verticalMargin;
    private Paint paint;

    private int clipSize;

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Converts the 1dp default to pixels, so a display density of 3.0 gives 3px; the result is
        // truncated to int.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources().getDisplayMetrics());

        paint = new Paint();
        paint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width 1080, height 1920 and padding 40 give a 1000px square with a 460px band above and
        // below it.
        clipSize = getWidth() - (horizontalPadding * 2);
        verticalMargin = (getHeight() - clipSize) / 2;
        // The one paint is switched to fill here and back to stroke for the outline, so these
        // steps must stay in this order.
        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);

        // The left and right strips take the full height and the top and bottom bands lie between
        // them, so no area is painted twice.
        canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
        canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(), getHeight(), paint);
        canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding, verticalMargin, paint);
        canvas.drawRect(horizontalPadding, getHeight() - verticalMargin, getWidth() - horizontalPadding, getHeight(), paint);

        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(horizontalPadding, verticalMargin, getWidth() - horizontalPadding, getHeight() - verticalMargin, paint);
    }

    /**
     * 设置左右的边距
     */
    public void setHorizontalPadding(int mHorizontalPadding) {
        // The value is only stored; it takes effect at the next onDraw.
        this.horizontalPadding = mHorizontalPadding;
    }

}
