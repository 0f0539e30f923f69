/*
 * A TextView that reports itself focused at all times, so TextView behaviour tied to focus, such
 * as marquee scrolling, runs without real focus.
 */
package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 重写让TextView不用聚焦
 */

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean isFocused() {
        return true;
    }

}
