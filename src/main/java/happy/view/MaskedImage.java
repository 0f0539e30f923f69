/*
 * An abstract ImageView that draws its drawable through an alpha mask that the subclass supplies
 * in createMask. onDraw paints the drawable into an offscreen layer, then draws the mask over it
 * with DST_IN, which keeps each drawable pixel scaled by the mask's alpha at that spot. The mask
 * is built lazily and rebuilt only when it is missing or recycled. Any exception is logged and the
 * canvas is restored.
 */
package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * 继承自ImageView，在load图片时，传一张mask图片进来，
 * 绘图的时候根据alpaha通道，隐藏原图；Alpha值越低隐藏程度越高 （alpha 取值 0 - 1）
 */

public abstract class MaskedImage extends ImageView {

    private Bitmap maskBitmap;
    private Paint maskPaint;
    private static final Xfermode maskXfermode =
            new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public abstract Bitmap createMask();

    public MaskedImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImage(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        int saveCount = canvas.getSaveCount();
        try {
            if (maskPaint == null) {
                maskPaint = new Paint();
                maskPaint.setFilterBitmap(false);
                maskPaint.setXfermode(maskXfermode);
            }
            // The layer confines DST_IN to this view's own pixels; without it, the mask would also
            // cut into whatever was drawn beneath the view.
            int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(),
                    null, Canvas.ALL_SAVE_FLAG);
            // The drawable is stretched to the full view bounds while the mask is drawn unscaled
            // at 0,0, so image and mask line up only when createMask returns a bitmap of the
            // view's size.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
            if (maskBitmap == null || maskBitmap.isRecycled()) {
                maskBitmap = createMask();
            }
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            canvas.restoreToCount(saved);
        } catch (Exception x) {
            StringBuilder viewId = new StringBuilder().append("Attempting to draw with recycled bitmap. View ID = ");
            // Restores to the count taken before saveLayer, which pops the layer if the failure
            // left it open.
            canvas.restoreToCount(saveCount);
            Log.w("MaskedImage", viewId.append(getId()).toString(), x);
        }
    }
}
