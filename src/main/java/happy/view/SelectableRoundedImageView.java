/*
 * Clips the ImageView's drawing to a path that is rebuilt whenever the view's size changes. With
 * sriv_oval set, the path is an oval filling the view. Otherwise it is a rounded rectangle built
 * from the four corner radii, which are read once from XML attributes. onDraw wraps the normal
 * ImageView drawing in that clip and then restores the canvas, so scale type and drawable handling
 * stay with ImageView.
 */
package happy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalveren.live.R;

/**
 * ImageView drawn inside a rounded rectangle whose four corner radii are chosen separately in XML
 * (sriv_left_top_corner_radius, ...), or inside an oval (sriv_oval). Without those attributes it
 * draws like a plain ImageView.
 */
public class SelectableRoundedImageView extends ImageView {

    /**
     * Eight values in the order Path.addRoundRect expects: an x and y radius pair each for
     * top-left, top-right, bottom-right and bottom-left. Each corner gets the same x and y, so
     * every corner is a circular arc.
     */
    private final float[] radii = new float[8];
    private final boolean oval;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public SelectableRoundedImageView(Context context) {
        this(context, null);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableRoundedImageView, defStyleAttr, 0);
        float leftTop = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_left_top_corner_radius, 0);
        float rightTop = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_right_top_corner_radius, 0);
        float rightBottom = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_right_bottom_corner_radius, 0);
        float leftBottom = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_left_bottom_corner_radius, 0);
        oval = a.getBoolean(R.styleable.SelectableRoundedImageView_sriv_oval, false);
        // Every attribute is read before recycle, because the TypedArray must not be used after it
        // is recycled.
        a.recycle();
        radii[0] = radii[1] = leftTop;
        radii[2] = radii[3] = rightTop;
        radii[4] = radii[5] = rightBottom;
        radii[6] = radii[7] = leftBottom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // reset drops the shape for the previous size; without it the new shape would be added on
        // top of the old one in the same path.
        clipPath.reset();
        bounds.set(0, 0, w, h);
        if (oval) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        // Only what ImageView draws in onDraw is clipped; the background is drawn by View before
        // onDraw, so it keeps square corners.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
