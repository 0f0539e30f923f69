/*
 * Draws concentric circles around the horizontal centre: a filled base circle, then up to three
 * stroked rings stacked outward, with a clockwise progress arc on the second ring's radius.
 * Setters take sizes in dp and convert them to pixels once, using the display density. The
 * constructor fills in defaults through the same setters. beginAnimation redraws and, when
 * setProgressAnim gave a positive mode and duration, starts a RingAnimator on this view.
 */
package com.zalveren.live.surface.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingView extends View
{

    private final Context context;
    private final Paint paint;


    public RingView(Context context)
    {
        this(context, null);
    }


    public RingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);

        setBaseCircle(Color.argb(155, 167, 190, 206), 60);
        setRing1(Color.BLUE, 0);
        setRing2(Color.argb(255, 212, 225, 233), 3);
        setProgressRing(Color.BLACK, 0, 0);
        setRing3(Color.argb(155, 167, 190, 206), 0);

    }



    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    private static int dpToPx(Context context, float dp)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    private int baseColor;        // 圆形的颜色
    private float baseRadius;       // 原形的半径
    private int ring1Color;       // 圆环的颜色
    private float ring1Width;       // 圆环的宽度
    private int ring2Color;       // 圆环的颜色
    private float ring2Width;       // 圆环的宽度
    private int progressColor;    // 进度环的颜色
    private int ring3Color;       // 圆环的颜色
    private float ring3Width;       // 圆环的宽度
    float animDuration;   // 动画的时长
    int animMode;       // 动画模式
    /**
     * Each unit is 3.6 degrees of arc, so 100 draws a full circle.
     */
    float progress;             // 进展,range:0~100
    float animStep;       // 动画的批次
    float animRepeat;   // 动画的重复次数
    /**
     * Uses the paint's current style; for the filled base circle the stroke width has no visible
     * effect.
     */
    private void drawRing(int center, Canvas canvas, int color, float width, float radius)
    {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawCircle(center, center, radius, paint);
    }


    /**
     * 开启进度显示的时候调用
     */
    public final void beginAnimation()
    {
        invalidate();
        requestLayout();
        // The animator starts only when both mode and duration are positive; otherwise the current
        // progress is only redrawn.
        if ((animMode > 0) && (animDuration > 0))
        {
            RingAnimator animator = new RingAnimator(this);
            animator.start();
        }
    }

    /**
     * 设置原形
     *
     * @param baseColor  圆的颜色
     * @param baseRadius 圆的半径
     */
    public final void setBaseCircle(int baseColor, float baseRadius)
    {
        this.baseColor = baseColor;
        this.baseRadius = dpToPx(context, baseRadius);
    }

    /**
     * 设置进度条
     *
     * @param color    进度圆的颜色
     */
    public final void setProgressRing(int color, float mTime, int mMode)
    {
        setProgressAnim(color, mTime, 0, 0, 0);
    }

    public final void setProgressAnim(int color, float dur, int mode, float step, int repeat)
    {
        this.progressColor = color;
        this.animDuration = dur;
        this.animMode = mode;
        // In mode 0 the duration argument becomes the fixed progress value; other modes leave
        // progress unchanged.
        if (mode == 0)
            this.progress = dur;
        this.animStep = step;
        this.animRepeat = repeat;
    }

    /**
     * 设置第一个圆环
     *
     * @param ring1Color 圆环的颜色
     * @param ring1Width 圆环的宽度
     */
    public final void setRing1(int ring1Color, float ring1Width)
    {
        this.ring1Color = ring1Color;
        this.ring1Width = dpToPx(context, ring1Width);
    }

    /**
     * 设置第二个圆环
     *
     * @param ring2Color 圆环的颜色
     * @param ring2Width 圆环的宽度
     */
    public final void setRing2(int ring2Color, float ring2Width)
    {
        this.ring2Color = ring2Color;
        this.ring2Width = dpToPx(context, ring2Width);
    }


    /**
     * 设置第三个圆环
     *
     * @param ring3Color 圆环的颜色
     * @param ring3Width 圆环的宽度
     */
    public final void setRing3(int ring3Color, float ring3Width)
    {
        this.ring3Color = ring3Color;
        this.ring3Width = dpToPx(context, ring3Width);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Half the width serves as both x and y, so the rings centre on the view's top square.
        int center = getWidth() / 2;

        // r follows each ring's stroke centre line, and adding half of each neighbouring width
        // makes rings touch edge to edge. With the defaults at density 2, the base is 120 px and
        // ring2 is 6 px, so ring2 and the arc sit at r = 123 and span 120 to 126.
        float r = baseRadius;

        // 实心圆
        if (baseRadius > 0)
        {
            paint.setStyle(Paint.Style.FILL);
            drawRing(center, canvas, baseColor, baseRadius, r);
        }


        // 圆环
        paint.setStyle(Paint.Style.STROKE);

        // 原型半径做基的圆环
        r += ring1Width / 2;
        if (ring1Width > 0)
            drawRing(center, canvas, ring1Color, ring1Width, r);

        // 第二环
        r += (ring1Width + ring2Width) / 2;
        if (ring2Width > 0)
            drawRing(center, canvas, ring2Color, ring2Width, r);

        // 进度环
        if (progress > 0)
        {
            paint.setColor(progressColor);
            RectF oval = new RectF();
            oval.left = center - r;
            oval.top = center - r;
            oval.right = center + r;
            oval.bottom = center + r;
            // Starts at -90 degrees, the top, and sweeps clockwise, so progress 25 gives a quarter
            // circle. It uses the stroke width the paint last received, which is ring2's when that
            // ring was drawn.
            canvas.drawArc(oval, -90, (float) (progress * 3.6), false, paint);
        }

        // 第3环
        r += (ring3Width + ring2Width) / 2;
        if (ring3Width > 0)
            drawRing(center, canvas, ring3Color, ring3Width, r);

        super.onDraw(canvas);

    }


}
