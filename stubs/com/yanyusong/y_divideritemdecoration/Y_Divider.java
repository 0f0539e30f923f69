// Stand-in for com.yanyusong.y_divideritemdecoration.Y_Divider (Y_DividerItemDecoration library), which no
// registry serves. Only what the app builds: a line under the row.
package com.yanyusong.y_divideritemdecoration;

/** The lines drawn around one row; built with Y_DividerBuilder. Sizes are in dp. */
public class Y_Divider {
    final boolean bottomHave;
    final int bottomColor;
    final float bottomWidthDp;
    final float bottomStartPaddingDp;
    final float bottomEndPaddingDp;

    Y_Divider(boolean bottomHave, int bottomColor, float bottomWidthDp, float bottomStartPaddingDp, float bottomEndPaddingDp) {
        this.bottomHave = bottomHave;
        this.bottomColor = bottomColor;
        this.bottomWidthDp = bottomWidthDp;
        this.bottomStartPaddingDp = bottomStartPaddingDp;
        this.bottomEndPaddingDp = bottomEndPaddingDp;
    }
}
