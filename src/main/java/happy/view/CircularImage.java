package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import happy.util.PixValue;

/**
 * 圆形头像：用椭圆 mask 裁剪图片，外圈可画一个描边环。
 * The ring is drawn only when a colour has been set with setCircleColor; setBorder changes its
 * width (in dp, 2dp by default; 0 removes it).
 */
public class CircularImage extends MaskedImage {

    private int borderWidth = PixValue.dip.valueOf(2);
    private int circleColor = Color.TRANSPARENT;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF borderRect = new RectF();
    /**
     * The last mask handed to MaskedImage, recycled on a size change so that the next draw
     * builds one that fits the new size.
     */
    private Bitmap mask;

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Bitmap createMask() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(0, 0, getWidth(), getHeight()), paint);
        mask = bitmap;
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
    }

    /**
     * 描边宽度（dp）
     */
    public void setBorder(int width) {
        borderWidth = PixValue.dip.valueOf(width);
        invalidate();
    }

    /**
     * 描边颜色
     */
    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null || borderWidth <= 0 || Color.alpha(circleColor) == 0) {
            return;
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(circleColor);
        float half = borderWidth / 2f;
        borderRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(borderRect, borderPaint);
    }
}
