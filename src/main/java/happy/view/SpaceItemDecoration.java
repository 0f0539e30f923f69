/*
 * Adds a bottom-line divider to list items through Y_DividerItemDecoration, by default 0xFF747474
 * at size 0.5. Positions below colorThreshold get a divider built with no lines set, made once on
 * first need. With colorThreshold at 0, every non-negative position gets the bottom line.
 */
package happy.view;

import android.content.Context;

import androidx.annotation.ColorInt;

import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

public class SpaceItemDecoration extends Y_DividerItemDecoration {
    Y_Divider divider;

    int colorThreshold = 0;
    Y_Divider otherDivider;

    public SpaceItemDecoration(Context context) {
        this(context, 0xFF747474, 0.5f);
    }

    public SpaceItemDecoration(Context mContext, @ColorInt int color, float size) {
        super(mContext);
        Y_DividerBuilder builder = new Y_DividerBuilder();
        builder.setBottomSideLine(true, color, size, 0, 0);
        divider = builder.create();

    }

    @Override
    public Y_Divider getDivider(int position) {
        if (colorThreshold > position) {
            if (otherDivider == null) {
                Y_DividerBuilder builder = new Y_DividerBuilder();
                otherDivider = builder.create();
            }
            return otherDivider;
        }
        return divider;
    }
}
