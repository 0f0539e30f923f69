/*
 * Shows a picture behind a square crop frame, lets the user pinch-zoom and drag it, and then cuts
 * out the square. The first global layout after a bitmap is set centres the image and scales it to
 * cover the square. From then on, every touch event goes both to the scale detector, which calls
 * onScale, and to the drag code in onTouch, and each change passes through checkBorder before
 * setImageMatrix. scaleMatrix is the one transform all of these share. verticalPadding is computed
 * only during the fit and is then used by checkBorder and clip, so setHorizontalPadding has to be
 * called before that layout.
 */
package happy.freshView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 头像裁剪用的可缩放、拖动的图片。
 * The clip square is as wide as the view minus the horizontal padding on both sides and is
 * centred vertically, the same square ClipImageBorderView draws. The image is first scaled to
 * cover that square and can never be zoomed or dragged so that it leaves part of it uncovered.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Upper zoom bound, measured as a scale of the image's own pixels rather than relative to
     * initScale.
     */
    private static final float SCALE_MAX = 4.0f;

    /**
     * Scratch array for getValues; reusing it means getScale allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    private final Matrix scaleMatrix = new Matrix();
    private final ScaleGestureDetector scaleGestureDetector;

    /**
     * The scale that makes the image just cover the clip square.
     */
    private float initScale = 1.0f;
    /**
     * Stays true until the image has been fitted; setImageBitmap sets it back to true so a new
     * picture is fitted again.
     */
    private boolean once = true;

    private float lastX;
    private float lastY;
    private int lastPointerCount;

    private int horizontalPadding;
    private int verticalPadding;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    /**
     * Changes the fit only if it is called before the layout that fits the image. After that,
     * checkBorder and clip use the new value but initScale keeps its old one.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new picture is fitted to the clip square again at the next layout.
        once = true;
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening for global layout lets the fit wait until the view has a size. Removing the
        // listener on detach stops callbacks to a view that is no longer shown.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (!once) {
            return;
        }
        Drawable d = getDrawable();
        // With no drawable or no measured width the fit is put off; once stays true, so a later
        // layout tries again.
        if (d == null || getWidth() == 0) {
            return;
        }
        once = false;
        // Example: a 1080x1920 view with padding 40 gives clipSize 1000 and verticalPadding (1920
        // - 1000) / 2 = 460.
        int clipSize = getWidth() - horizontalPadding * 2;
        verticalPadding = (getHeight() - clipSize) / 2;
        // Example: a 500x800 image in a 1000 square gets max(2.0, 1.25) = 2.0 and shows as
        // 1000x1600, with the width fitting and the height overflowing.
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Cover the square: the shorter side of the image fills it.
        initScale = Math.max(clipSize * 1.0f / dw, clipSize * 1.0f / dh);
        scaleMatrix.reset();
        // The image is centred first and then scaled about the view's centre, so it stays centred
        // after scaling.
        scaleMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
        scaleMatrix.postScale(initScale, initScale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(scaleMatrix);
    }

    private float getScale() {
        scaleMatrix.getValues(matrixValues);
        // MSCALE_X gives the scale because this matrix is only ever scaled evenly and translated,
        // never rotated or skewed.
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();
        // The image zooms in only while below SCALE_MAX and zooms out only while above initScale;
        // any other gesture is ignored.
        if ((scale < SCALE_MAX && scaleFactor > 1.0f) || (scale > initScale && scaleFactor < 1.0f)) {
            // The factor is clamped so the result lands exactly on the bound. At scale 3.5 with
            // factor 1.2 the product 4.2 passes 4, so the factor becomes 4 / 3.5, about 1.143.
            if (scaleFactor * scale < initScale) {
                scaleFactor = initScale / scale;
            }
            if (scaleFactor * scale > SCALE_MAX) {
                scaleFactor = SCALE_MAX / scale;
            }
            // Scaling about the fingers' focus point can pull an edge inside the square, so
            // checkBorder corrects the position before the matrix is applied.
            scaleMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            checkBorder();
            setImageMatrix(scaleMatrix);
        }
        // Returning true even when nothing changed makes the detector measure the next factor from
        // this event, so ignored movement does not build up.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to send onScale calls for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The same events also run the drag code below, so during a pinch the image also moves
        // with the shift of the fingers' centre.
        scaleGestureDetector.onTouchEvent(event);
        // Drags follow the centre of all fingers; a change in finger count restarts the drag.
        float x = 0;
        float y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        // The last point is reset whenever fingers are added or lifted, so the centre does not
        // jump. Without this, going from one finger to two would move the image by half the gap
        // between them.
        if (pointerCount != lastPointerCount) {
            lastX = x;
            lastY = y;
        }
        lastPointerCount = pointerCount;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getDrawable() != null) {
                    scaleMatrix.postTranslate(x - lastX, y - lastY);
                    checkBorder();
                    setImageMatrix(scaleMatrix);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zero makes the first event of the next gesture reset the last point.
                lastPointerCount = 0;
                break;
        }
        // Every touch is consumed, so the view keeps receiving the whole gesture.
        return true;
    }

    /**
     * Maps the drawable's own bounds through the matrix to get its on-screen rectangle; with no
     * drawable the rectangle stays empty at 0,0.
     */
    private RectF getMatrixRectF() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            scaleMatrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Moves the image back so that it still covers the clip square.
     */
    private void checkBorder() {
        RectF rect = getMatrixRectF();
        float deltaX = 0;
        float deltaY = 0;
        int width = getWidth();
        int height = getHeight();
        // Each edge is checked on its own. Because the scale never drops below initScale, the
        // image is at least as big as the square, so only one edge per axis can be inside it.
        // Example: left at 60 with padding 40 gives deltaX -20.
        if (rect.left > horizontalPadding) {
            deltaX = horizontalPadding - rect.left;
        }
        if (rect.right < width - horizontalPadding) {
            deltaX = width - horizontalPadding - rect.right;
        }
        if (rect.top > verticalPadding) {
            deltaY = verticalPadding - rect.top;
        }
        if (rect.bottom < height - verticalPadding) {
            deltaY = height - verticalPadding - rect.bottom;
        }
        // One translate applies both corrections; the callers then call setImageMatrix.
        scaleMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 剪切图片，返回剪切后的bitmap对象
     */
    public Bitmap clip() {
        // Draws the whole view, with the image as currently placed, into an ARGB bitmap the size
        // of the view, then cuts out the square at the paddings. A 1080x1920 view with padding 40
        // gives 1000x1000 from (40, 460). If the view has no size yet, createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        int clipSize = getWidth() - 2 * horizontalPadding;
        return Bitmap.createBitmap(bitmap, horizontalPadding, verticalPadding, clipSize, clipSize);
    }
}
