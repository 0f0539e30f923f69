package happy.view;

import android.content.Context;

import androidx.annotation.ColorInt;

import com.yanyusong.y_divideritemdecoration.b;
import com.yanyusong.y_divideritemdecoration.c_2;
import com.yanyusong.y_divideritemdecoration.d_2;

/**
 * Positions below colorThreshold use otherDivider. All other positions use divider.
 */
public class SpaceItemDecoration extends d_2 {
    b divider;

    /**
     * At 0, no position is below the threshold, so otherDivider is never used until this is
     * raised.
     */
    int colorThreshold = 0;
    b otherDivider;

    public SpaceItemDecoration(Context context) {
        // Default is opaque grey 0xFF747474 at size 0.5f.
        this(context, 0xFF747474, 0.5f);
    }

    public SpaceItemDecoration(Context mContext, @ColorInt int color, float size) {
        super(mContext);
        c_2 builder = new c_2();
        builder.a(true, color, size, 0, 0);
        divider = builder.a();

    }

    @Override
    public b a(int position) {
        if (colorThreshold > position) {
            // Built on first use, then reused for every later position below the threshold.
            if (otherDivider == null) {
                c_2 builder = new c_2();
                otherDivider = builder.a();
            }
            return otherDivider;
        }
        return divider;
    }
}
