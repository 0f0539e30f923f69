/*
 * Draws a row of page-indicator dots centred across the screen width. The dot at the current index
 * uses the dot bitmap and the others use dot_no. setDotCount must run first: it loads both
 * bitmaps, works out spacing and positions, and only then sets the ready flag that onDraw checks.
 * setCurrentIndex then moves the highlight and redraws.
 */
package com.zalveren.live.surface.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zalveren.live.R;

public class DotView extends View
{
    private Context context;

    public DotView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public DotView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public DotView(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * Cleared while setDotCount recomputes the layout, so onDraw draws nothing until every
     * position field is set again.
     */
    private boolean ready = false;

    private Bitmap dotNoBitmap;
    private Bitmap dotBitmap;



    private int dotCount = 0;
    private int currentIndex = 0;
    private int dotWidth, dotHeight, dotSpacing, screenWidth, bannerHeight, dotY, firstDotX;

    public final void setDotCount(int count)
    {
        ready =false;
        invalidate();
        
        dotCount = count;
        
        dotNoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_no);
        dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot);
        

        dotWidth = dotNoBitmap.getWidth(); // 宽
        dotHeight = dotNoBitmap.getHeight();
        // Spacing starts at twice the dot width and is narrowed below only when the row would not
        // fit.
        dotSpacing = dotWidth * 2; // 间距

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        bannerHeight = (int) context.getResources().getDimension(R.dimen.banner_dot_height);

        // The row is count dots plus count minus one gaps. For a 1080 px screen and five 10 px
        // dots: 5*30-20 = 130, so the first dot is at (1080-130)/2 = 475.
        firstDotX = (screenWidth - (dotCount * (dotWidth + dotSpacing) - dotSpacing)) / 2; // 第一个水平位置
        if (firstDotX < 0)
        { // 如果水平位置小于0的话说明dot的个数太多了，就会溢出屏幕
            dotSpacing = dotWidth; // 改为间距和宽相等
            firstDotX = (screenWidth - (dotCount * (dotWidth + dotSpacing) - dotSpacing)) / 2; // 重新计算第一个dot水平位置

            if (firstDotX < 0)
            { // 还是小于0的话继续说明这几个dot太多了需要重新计算
                // As a last resort the first dot sits at x 0 and the leftover width is shared by
                // the gaps, with integer division.
                dotSpacing = (screenWidth - dotCount * dotWidth) / (dotCount - 1); // 重新计算间距值
                firstDotX = 0; // 重新设置第一个dot水平位置
            }
        }
        // Centres the dots within the banner_dot_height dimension, not the view's measured height.
        dotY = (bannerHeight - dotHeight) / 2;

        ready = true;
    }

    /**
     * Indices outside 0 to dotCount-1 are ignored and the previous highlight stays.
     */
    public final void setCurrentIndex(int currentIndex)
    {
        if (currentIndex >= 0 && currentIndex < dotCount)
        {
            this.currentIndex = currentIndex;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        try
        {
            if (!ready || dotCount <= 0)
                return;

            // 开始绘制
            for (int i = 0; i < dotCount; i++)
            {
                // Each x is firstDotX plus i steps of width plus spacing, the same step assumed in
                // setDotCount.
                if (i == currentIndex)
                {
                    canvas.drawBitmap(dotBitmap, firstDotX + (dotWidth + dotSpacing) * i, dotY, null);
                }
                else
                {
                    canvas.drawBitmap(dotNoBitmap, firstDotX + (dotWidth + dotSpacing) * i, dotY, null);
                }

            }
        }
        catch (Exception e)
        {
             happy.util.LogUtil.logException(e);
        }
    }
}
