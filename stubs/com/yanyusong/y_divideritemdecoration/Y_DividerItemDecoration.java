// Stand-in for com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration (Y_DividerItemDecoration library),
// which no registry serves. Only the members the app uses.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Draws, for each row, the lines of the Y_Divider that getDivider returns for its adapter position. */
public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract Y_Divider getDivider(int itemPosition);

    private int px(float dp) {
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        Y_Divider divider = getDivider(position);
        // Only a bottom offset is reserved and drawn here, because this stub's Y_Divider holds
        // only a bottom line; the library's decoration also reserves space for left, top and right
        // lines and draws them.
        outRect.set(0, 0, 0, divider.bottomHave ? px(divider.bottomWidthDp) : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            Y_Divider divider = getDivider(position);
            if (!divider.bottomHave) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int startInset = px(divider.bottomStartPaddingDp);
            int endInset = px(divider.bottomEndPaddingDp);
            int left = child.getLeft() - params.leftMargin + (rtl ? endInset : startInset);
            int right = child.getRight() + params.rightMargin - (rtl ? startInset : endInset);
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            paint.setColor(divider.bottomColor);
            c.drawRect(left, top, right, top + px(divider.bottomWidthDp), paint);
        }
    }
}
