// Stand-in for com.yanyusong.y_divideritemdecoration.Y_DividerBuilder (Y_DividerItemDecoration library), which
// no registry serves. Only the members the app uses.
package com.yanyusong.y_divideritemdecoration;

import androidx.annotation.ColorInt;

/** Builds a Y_Divider; a builder with nothing set gives a divider that draws nothing and takes no space. */
public class Y_DividerBuilder {
    private boolean bottomHave;
    private int bottomColor;
    private float bottomWidthDp;
    private float bottomStartPaddingDp;
    private float bottomEndPaddingDp;

    /**
     * A line of widthDp under the row, in color, inset by startPaddingDp from the row's start and by
     * endPaddingDp from its end.
     */
    public Y_DividerBuilder setBottomSideLine(boolean isHave, @ColorInt int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        this.bottomHave = isHave;
        this.bottomColor = color;
        this.bottomWidthDp = widthDp;
        this.bottomStartPaddingDp = startPaddingDp;
        this.bottomEndPaddingDp = endPaddingDp;
        return this;
    }

    public Y_Divider create() {
        return new Y_Divider(bottomHave, bottomColor, bottomWidthDp, bottomStartPaddingDp, bottomEndPaddingDp);
    }
}
