/*
 * Draws circular progress: a full background ring, then an arc or a filled sector in the progress
 * colour. The progress shape starts at twelve o'clock and sweeps clockwise in proportion to
 * progress over max. Colours, stroke width, max and style come from XML attributes. setProgress
 * and resetMax are synchronized, and setProgress requests a redraw through postInvalidate, so it
 * can be called off the UI thread.
 */
package com.zalveren.live.surface.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zalveren.live.Styleables;

public class RoundProgressBar extends View {
    private Paint paint;
    private int backgroundColor;
    private int progressColor;
    private float strokeWidth;
    private int max;
    private int style;// 0表示圆弧, 1表示扇形
    private int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ROUND_PROGRESS_BAR);
        backgroundColor = a.getColor(0, Color.parseColor("#4d000000")); // 背景颜色
        progressColor = a.getColor(1, Color.parseColor("#f8e71c")); // 进度颜色
        // The default is 10 pixels, because the fallback of getDimension is in pixels.
        strokeWidth = a.getDimension(2, 10);
        max = a.getInteger(5, 100);
        a.getBoolean(6, true);
        // 0 draws a stroked arc and 1 a filled sector; any other value draws only the background
        // ring.
        style = a.getInt(7, 0); // 环型的样式,空心或实心
        a.recycle();
    }

    public final synchronized void resetMax(int max) {
        // Neither clamps the current progress nor redraws. max must stay positive because onDraw
        // divides by it.
        this.max = max;
   }
    
    public final synchronized void setProgress(int progress) {
        // Negative values throw, and values above max are clamped to max before being stored.
        if (progress < 0) {
            throw new IllegalArgumentException("进步不能少于0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate(); // 用于线程重绘
        }
    }

    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both circle coordinates use half the width, so the ring is centred only in a square
        // view.
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // Half the stroke is taken off so the ring's outer edge touches the view edge. Example:
        // width 100 and stroke 10 give centre 50 and radius 45.
        int radius = (int) (centre - strokeWidth / 2); // 圆环的半径
        paint.setColor(backgroundColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
        paint.setStrokeWidth(0);
        paint.setColor(0x00000000);
        paint.setTextSize(0);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        int percent = (int) (((float) progress / (float) 100));
        int percent0 = (int) (((float) progress % (float) 100));
        String percentStr = percent + ":" + percent0;
        paint.measureText(percentStr);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor); // 进度颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
        switch (style) {
            case 0: // 圆弧(空心)
                paint.setStyle(Paint.Style.STROKE);
                // The sweep uses integer arithmetic: progress 25 of max 100 gives 90 degrees,
                // starting from -90 (the top) and going clockwise.
                canvas.drawArc(oval, -90, 360 * progress / max, false, paint); // 根据进度画圆弧
                break;
            case 1: // 实心
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // In the sector style, nothing is drawn at zero progress.
                if (progress != 0) {
                    canvas.drawArc(oval, -90, 360 * progress / max, true, paint); // 根据进度画扇形
                }
                break;

            default:
                break;
        }
    }
}
