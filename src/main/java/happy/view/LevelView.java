/*
 * Draws a level badge: a per-level background image stretched into a strip, an icon chosen by
 * levelType over the left square, and the level number centred on the strip. onMeasure derives
 * every drawing size from the view height, and onDraw only reads those fields, so a measure pass
 * must come before drawing. setLevelInfo stores type and level, caches the icon bitmap and asks
 * for a redraw and a new layout; until it is called, onDraw stops after the background.
 */
package happy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import happy.util.LevelIconUtil;
import happy.util.Utility;
import happy.util.DensityUtil;
import happy.util.DeviceInfo;

/**
 * 等级View
 */
public class LevelView extends View {
    /**
     * Set only by setLevelInfo; while null, onDraw returns after the background, so neither the
     * icon nor the number appears.
     */
    private Bitmap badgeBitmap;
    private int level = 1;
    private int levelType = 1;
    /**
     * This field and the geometry fields below it, including textSize and textPadding, are pixel
     * values written only by onMeasure and are 0 before the first measure.
     */
    private float contentWidth = 0;
    private float contentHeight = 0;
    private float drawWidth = 0;
    private float drawHeight = 0;
    private float bottomMargin = 0;
    private float leftOffset = 0;
    private int textColor = Color.parseColor("#ffffff");
    private Matrix iconMatrix;
    private Paint paint;
    private Context context;
    private Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
    private float textSize = 0;
    private float textPadding = 0;
    private Matrix backgroundMatrix;
    private Bitmap backgroundBitmap;
    private Bitmap scaledBackground;

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iconMatrix = new Matrix();
        backgroundMatrix = new Matrix();
        this.context = context;
        paint = new Paint();
        paint.setTypeface(typeface);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //计算背景的缩放
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), LevelIconUtil.levelToIconRes(level));
        backgroundMatrix.setScale(drawWidth / backgroundBitmap.getWidth(), drawHeight / backgroundBitmap.getHeight());
        scaledBackground = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), backgroundMatrix, false);
        //背景绘制
        backgroundMatrix.setTranslate(leftOffset, contentHeight - drawHeight - bottomMargin);
        canvas.drawBitmap(scaledBackground, backgroundMatrix, paint);

        if (badgeBitmap == null || iconMatrix == null) {
            return;
        }
        //绘制图片
        iconMatrix.setScale(contentWidth / badgeBitmap.getWidth(), contentHeight / badgeBitmap.getHeight());
        canvas.drawBitmap(Utility.getLevelBitmap(context, levelType), iconMatrix, paint);

        //绘制文字
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        String levelText = level + "";
        //计算字体高度，根据高度来计算居中绘制的基准线
        float baseline = contentHeight - drawHeight - bottomMargin + (drawHeight - (paint.descent() + paint.ascent())) / 2;
        // Centres the text in a box drawWidth + textPadding wide that starts at leftOffset, which
        // puts it textPadding / 2 right of the strip's centre.
        float baseLeft = leftOffset + (drawWidth + textPadding - paint.measureText(levelText)) / 2;
        canvas.drawText(levelText, baseLeft, baseline, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //正常图标的高度 16dp
        int defaultHeightSize = DeviceInfo.dpToPx(16);
        int dpSize = defaultHeightSize;
        //仅当高度为精确值且在 (0, 1000] 内时使用测量的高度，否则使用 defaultHeightSize
        if (heightMode == MeasureSpec.EXACTLY && heightSize > 0 && heightSize <= 1000) {
            dpSize = heightSize;
        }
        // dpSize1 is the chosen height back in whole dp, for example 16 for the default, and each
        // size below is that height times a fraction of 16.
        int dpSize1 = DensityUtil.pxToDp(context, dpSize);
        contentHeight = dpSize;
        contentWidth = dpSize;

        drawHeight = DeviceInfo.dpToPx((float) (dpSize1 * 13.0 / 16.0));
        drawWidth = DeviceInfo.dpToPx((float) (dpSize1 * 30.0 / 16.0));
        // dpSize1 / 2 is integer division, so an odd height rounds down: 15 gives a 7 dp offset.
        leftOffset = DeviceInfo.dpToPx((float) (dpSize1 / 2));
        bottomMargin = DeviceInfo.dpToPx((float) (dpSize1 * 1.0 / 16.0));
        textSize = DeviceInfo.dpToPx((float) (dpSize1 * 9.0 / 16.0));
        textPadding = DeviceInfo.dpToPx((float) (dpSize1 * 6.88 / 16.0));
        // The width is the icon square plus the part of the strip right of it, plus 2 px: a 16 dp
        // height gives 16 + 30 - 8 = 38 dp plus 2 px.
        setMeasuredDimension((int) Math.ceil(contentWidth + drawWidth - leftOffset + 2), (int) Math.ceil(contentHeight));
    }

    /**
     * 设置等级
     *
     * @param levelType 类型
     * @param level     等级
     */
    public void setLevelInfo(int levelType, int level) {
        this.levelType = levelType;
        this.level = level;
        badgeBitmap = Utility.getLevelBitmap(context, this.levelType);
        // requestLayout reruns onMeasure, which recomputes the sizes that the next onDraw reads.
        invalidate();
        requestLayout();
    }

}
