/*
 * Makes the ImageView square by passing the width spec to ImageView as both the width and the
 * height spec, so the height follows the width constraint.
 */
package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView as tall as it is wide.
 */
public class SquareImage extends ImageView {

    public SquareImage(Context context) {
        super(context);
    }

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, so a fixed or match_parent height has no effect.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
