/*
 * Draws one gift bitmap many times, once at each point in a list, and reports how many copies are
 * on screen. The points come from the user's finger or from a gift's stored layout. When the
 * border is shown, touch moves are split into steps of pointSize minus halfSpacing by
 * interpolatePoints, and each step goes through addPoint. addPoint drops points whose square would
 * leave the view and stops at maxPoints. playDrawingGift instead borrows a gift from GiftItemPool,
 * loads its image and scales its stored positions to the view width, then shows them for six
 * seconds before the timer starts the next gift. updateBitmapInfo supplies the bitmap and square
 * size that drawPoint and isInBounds rely on.
 */
package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import happy.entity.GiftArrayIndex;
import happy.entity.GiftItemEntity;
import happy.util.GiftItemPool;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CustomView extends View {

    /**
     * 礼物大小为屏幕宽度除以该值
     */
    private static int sizeDivisor = 20;

    /**
     * 虚线长度
     */
    private static int dashLength = 20;

    /**
     * 相邻小礼物之间的重叠距离
     */
    private static int halfSpacing;
    /**
     * 一次最多绘制的点个数
     */
    private static int maxPoints = 500;
    /**
     * 画笔
     */
    private Paint paint;

    /**
     * 虚线画笔
     */
    private Paint dashedPaint;

    /**
     * 路径 记录绘制的过程
     */
    private Path path;

    /**
     * 画的点
     */
    private List<PointF> points;

    /**
     * Position of the last point placed while tracing, in whole pixels, with lastY below. Move
     * events measure their distance from this point, not from the previous event, so slow drags
     * add up until a full step is reached.
     */
    private int lastX;

    private int lastY;

    /**
     * view宽度
     */
    private int viewWidth;

    /**
     * view高度
     */
    private int viewHeight;

    /**
     * 控制视图是否能重绘
     */
    private boolean drawing;

    /**
     * 是否展示边框
     */
    private boolean showBorder = false;

    private Context context;

    /**
     * Image drawn for every point. updateBitmapInfo sets it and destroy recycles it, so it has to
     * be set again before the next draw.
     */
    private Bitmap giftBitmap;

    /**
     * 每个点的宽度
     */
    private int pointSize;

    /**
     * 要画图的区域
     */
    private RectF bitmapRect;

    /**
     * Optional listener. onDraw gives it the visible count on every draw, capped at maxPoints, and
     * clear gives it zero.
     */
    private DrawNumberCallBack drawNumberCallBack;

    /**
     * Timer that ends each showcase. It is kept so that clear, destroy and a new countdown can
     * cancel the one already running.
     */
    private CountDownTimer countdownTimer;
    /**
     * True while a showcase is on screen. playDrawingGift returns at once while it is set, so
     * repeated calls do not stack gifts.
     */
    private boolean playing;

    public CustomView(Context context) {
        this(context, null);
    }

    public CustomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor funnels into this call, which sets up both paints and allocates the
        // path, point list and drawing rectangle.
        initView(context, attrs);

    }

    /**
     * 初始化
     *
     * @param attrs
     */
    private void initView(Context ctx, AttributeSet attrs) {
        context = ctx;
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(6f);
        paint.setStyle(Paint.Style.STROKE);

        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setColor(Color.parseColor("#666666"));
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeWidth(6);
        // Dash and gap are both dashLength pixels long, so the border alternates equal on and off
        // segments.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));

        path = new Path();

        points = new LinkedList<>();
        // A single rectangle is reused by every drawPoint call instead of being allocated on each
        // frame.
        bitmapRect = new RectF();
        // The divisor is static and shared by all instances, so each new view resets it to 20.
        // That gives squares one twentieth of the screen width.
        sizeDivisor = 20;
    }

    /**
     * 判断点是否在矩形内
     *
     * @param pointF PointF
     * @return true 点在矩形内部  false 点在矩形外部
     */
    private boolean isInBounds(PointF pointF) {
        // A point counts as inside only if the whole square of side pointSize centred on it fits
        // in the view. pointSize / 2 is integer division, so a pointSize of 27 gives a half of 13.
        // Before onSizeChanged runs, viewWidth and viewHeight are 0, and every point is rejected.
        if (pointF.x - pointSize / 2 < 0
                || pointF.x + pointSize / 2 > viewWidth
                || pointF.y - pointSize / 2 < 0
                || pointF.y + pointSize / 2 > viewHeight) {
            return false;
        }
        return true;
    }

    /**
     * 添加点
     *
     * @param pointFS 点的数据
     */
    public void addPoints(List<PointF> pointFS) {
        // Replaces the list rather than appending to it. Unlike the points in applyGiftArray,
        // these are not checked with isInBounds.
        points.clear();
        points.addAll(pointFS);
        invalidate();
    }

    public void clear() {
        // The listener hears zero right away, and the redraw that invalidate schedules reports
        // zero again from onDraw.
        if (drawNumberCallBack != null) {
            drawNumberCallBack.onDrawNumber(0);
        }
        points.clear();
        // Cancelling the timer keeps onFinish from starting the next gift, and clearing playing
        // lets playDrawingGift run again.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        playing = false;
        invalidate();
    }

    public void destroy() {
        // Unlike clear, this drops the timer reference and recycles the bitmap, and it does not
        // invalidate. Points cannot be drawn again until updateBitmapInfo supplies a new bitmap.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        playing = false;
        points.clear();
        if (null != giftBitmap) {
            giftBitmap.recycle();
            giftBitmap = null;
        }
    }

    public int dp2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast so the result rounds to the nearest pixel. For example, 10
        // dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取绘制的点
     *
     * @return List<PointF>
     */
    public List<PointF> getGiftPointF() {
        if (points == null) {
            points = new LinkedList<>();
        }
        // Returns the live list, not a copy, so callers see and can change what onDraw draws.
        return points;
    }

    /**
     * 获取小礼物数量
     *
     * @return Int
     */
    public int getGiftSize() {
        if (points == null) {
            points = new LinkedList<>();
        }
        // This is the raw list size. Lists set by addPoints or applyGiftArray can be longer than
        // the maxPoints that onDraw draws.
        return points.size();
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showBorder) {
            drawBorder(canvas);
        }
        // The reported count is capped at maxPoints to match the loop below, which stops drawing
        // at the same limit.
        if (drawNumberCallBack != null) {
            if (points.size() >= maxPoints) {
                drawNumberCallBack.onDrawNumber(maxPoints);
            } else {
                drawNumberCallBack.onDrawNumber(points.size());
            }
        }
        // Points are drawn in list order, so where squares overlap, later points cover earlier
        // ones.
        for (int i = 0; i < points.size(); i++) {
            if (i >= maxPoints) {
                return;
            }
            drawPoint(canvas, points.get(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. The view is sized from the screen as a 2:3
        // width-to-height box, as wide as the screen minus 10 dp, with btnH (133 dp) of height
        // held back.
        int btnH = dp2px(133);
        int needWidth = getScreenWidth() - dp2px(10);
        // needWidth / 2 is integer division done first. A width of 1050 gives 525 * 3 = 1575.
        int needHeight = needWidth / 2 * 3;
        int width = needWidth, height = needHeight;
        int totalHeight = height + btnH;
        int padding = 0;
        // If the box plus btnH is taller than the screen, the height becomes the screen height
        // minus btnH minus a padding that grows by 5 dp each pass, and the width shrinks in
        // proportion. Example on a 1080x1920 screen at density 3: needWidth is 1050, needHeight
        // 1575 and btnH 399, and 1974 exceeds 1920. The first pass therefore sets height 1521 and
        // width 1050*1521/1575 = 1014, giving a total of exactly 1920, which ends the loop.
        while ((totalHeight > getScreenHeight()) || width > needWidth) {
            height = getScreenHeight() - btnH - dp2px(padding);
            width = needWidth * height / needHeight;
            totalHeight = height + btnH;
            padding += 5;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the size is stored. Points already in the list are not rescaled when the view size
        // changes.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch tracing works only while the border is shown. Otherwise returning false leaves the
        // gesture unconsumed.
        if (!showBorder) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                path.moveTo(lastX, lastY);
                // The touch-down point itself is added, subject to the bounds and maxPoints checks
                // in addPoint.
                addPoint(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the last placed point and truncated to whole pixels.
                // A new point is due once either axis has moved a full step of pointSize -
                // halfSpacing.
                int dx = (int) Math.abs(event.getX() - lastX);
                int dy = (int) Math.abs(event.getY() - lastY);
                path.lineTo(event.getX(), event.getY());
                // With pointSize 54 and halfSpacing 27 the step is 27 px. A drag of 60 px to the
                // right from lastX 100 gets points at 127 and 154 from interpolatePoints, and
                // lastX moves to 154.
                if (dx >= pointSize - halfSpacing || dy >= pointSize - halfSpacing) {
                    PointF pointF = new PointF(lastX, lastY);
                    List<PointF> list = interpolatePoints(pointF, new PointF((int) event.getX(),
                            (int) event.getY()));
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            addPoint(list.get(i));
                        }
                        // The last interpolated point, not the event position, becomes the new
                        // anchor, so leftover distance carries over into the next move.
                        pointF = list.get(list.size() - 1);
                        lastX = (int) pointF.x;
                        lastY = (int) pointF.y;
                    } else {
                        // If no interpolated point fits before the event position, the event
                        // position itself becomes both the new point and the new anchor.
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        addPoint(new PointF(event.getX(), event.getY()));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Ending or cancelling the gesture clears the drawing flag and forces one last
                // redraw.
                drawing = false;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                invalidate();
                break;
        }
        // drawing holds the result of the most recent addPoint that got past the maxPoints check.
        // The view keeps redrawing while the latest placed point was in bounds.
        if (drawing) {
            invalidate();
        }
        return true;
    }

    /**
     * 绘制展示礼物
     */
    public void playDrawingGift() {
        if (playing) {
            return;
        }

        GiftItemPool pool = GiftItemPool.getInstance(context.getApplicationContext());
        final GiftItemEntity gift = pool.borrowGift();
        // With no gift left in the pool, the canvas is emptied and no countdown is started, so the
        // showcase chain stops here.
        if (gift == null) {
            points.clear();
            invalidate();
            return;
        }
        // The image loads asynchronously. playing is not set until applyGiftArray starts the
        // countdown, so calls made while the image is loading are not blocked.
        ImageLoader.getInstance().loadImage(gift.GiftImg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load calls playDrawingGift again, which borrows from the pool once
                // more.
                playDrawingGift();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    playDrawingGift();
                    return;
                }
                // Sets the bitmap and square size with the border hidden, which also turns off
                // touch tracing during the showcase.
                CustomView.this.updateBitmapInfo(loadedImage, false);
                GiftArrayIndex giftArrayIndex = gift.ShowPos;
                // A gift with no ShowPos keeps its bitmap but never starts a countdown, so playing
                // stays false.
                if (giftArrayIndex != null) {
                    applyGiftArray(giftArrayIndex);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    /**
     * 设置小礼物数量的回调监听
     *
     * @param drawNumberCallBack DrawNumberCallBack
     */
    public void setDrawNumberCallBack(DrawNumberCallBack drawNumberCallBack) {
        this.drawNumberCallBack = drawNumberCallBack;
    }

    /**
     * 更新画笔大小
     */
    public void updateBitmapInfo(Bitmap bitmap, boolean showBorder) {
        this.giftBitmap = bitmap;
        // The square size comes from the screen width, not the view width. A screen 1080 px wide
        // gives 1080 / 20 = 54 px and a halfSpacing of 27, so neighbours one step apart overlap by
        // half a square.
        pointSize = getScreenWidth() / sizeDivisor;
        this.showBorder = showBorder;
        // halfSpacing is static, so this value is shared by every instance of the view.
        halfSpacing = (pointSize / 2);
        invalidate();
    }

    /**
     * Synchronized on the view. Once maxPoints points are stored, new points are dropped and
     * drawing keeps its old value. Otherwise the point is added and checked with isInBounds. It is
     * removed again if its square would leave the view, and drawing is then false.
     */
    private synchronized void addPoint(PointF pointF) {
        if (points.size() >= maxPoints) {
            return;
        }
        points.add(pointF);
        drawing = isInBounds(pointF);
        if (!drawing) {
            points.remove(pointF);
        }
    }

    /**
     * 获取规定范围内的点
     *
     * @param pt1   PointF
     * @param pt2   PointF
     * @return List<PointF>
     */
    private List<PointF> interpolatePoints(PointF pt1, PointF pt2) {
        // Steps from pt1 toward pt2 along the line, pointSize - halfSpacing at a time. Each step
        // is kept until one passes pt2 on either axis, and pt2 itself is never added. The length
        // and each offset are truncated to int.
        float dx = pt2.x - pt1.x;
        float dy = pt2.y - pt1.y;
        PointF pointF = new PointF(pt1.x, pt1.y);
        List<PointF> pointList = new LinkedList<>();
        boolean continueLoop = true;
        while (continueLoop) {
            PointF p = new PointF();
            double len = (int) Math.sqrt(dx * dx + dy * dy);
            p.x = pointF.x + (int) ((pointSize - halfSpacing) * dx / len);
            p.y = pointF.y + (int) ((pointSize - halfSpacing) * dy / len);

            // The direction of travel decides which comparison counts as passing pt2. A zero dx or
            // dy goes to the else branches, where the unchanged coordinate equals pt2's and does
            // not end the loop.
            if (dx > 0) {
                if (dy > 0) {
                    continueLoop = !(p.x > pt2.x || p.y > pt2.y);
                } else {
                    continueLoop = !(p.x > pt2.x || p.y < pt2.y);
                }
            } else {
                if (dy > 0) {
                    continueLoop = !(p.x < pt2.x || p.y > pt2.y);
                } else {
                    continueLoop = !(p.x < pt2.x || p.y < pt2.y);
                }
            }
            if (continueLoop) {
                pointList.add(p);
            }
            pointF = p;
        }
        return pointList;
    }

    /**
     * 绘制中间边框
     *
     * @param canvas Canvas
     */
    private void drawBorder(Canvas canvas) {
        // Traces the four edges of the view, using the sizes stored by onSizeChanged.
        canvas.drawLine(0, 0, viewWidth, 0, dashedPaint);
        canvas.drawLine(0, 0, 0, viewHeight, dashedPaint);
        canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, dashedPaint);
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, dashedPaint);
    }

    /**
     * 在点所在区域绘制礼物图片
     *
     * @param canvas  Canvas
     * @param pointF  PointF
     */
    private void drawPoint(Canvas canvas, PointF pointF) {
        // The whole bitmap (null source rectangle) is scaled into a pointSize square centred on
        // the point. For example, point (100, 200) with pointSize 54 gives left 73, right 127, top
        // 173 and bottom 227.
        bitmapRect.left = pointF.x - pointSize / 2;
        bitmapRect.right = pointF.x + pointSize / 2;
        bitmapRect.top = pointF.y - pointSize / 2;
        bitmapRect.bottom = pointF.y + pointSize / 2;

        canvas.drawBitmap(giftBitmap, null, bitmapRect, paint);
    }

    /**
     * 根据礼物排列信息设置点
     *
     * @param giftArrayIndex GiftArrayIndex
     */
    private void applyGiftArray(final GiftArrayIndex giftArrayIndex) {
        List<PointF> pointFList = giftArrayIndex.getLocation();
        // A null or empty location list leaves the current points unchanged and starts no
        // countdown.
        if (pointFList != null && !pointFList.isEmpty()) {
            if (points == null) {
                points = new LinkedList<>();
            }
            points.clear();
            points.addAll(pointFList);
            // DrawWidth and DrawHeight are strings parsed as floats. A value that is not a number
            // throws NumberFormatException.
            points = scalePoints(points, Float.parseFloat(giftArrayIndex.getDrawWidth()), Float.parseFloat(giftArrayIndex.getDrawHeight()));
            // Iterator.remove lets points whose square would leave the view be dropped while the
            // list is being walked.
            Iterator<PointF> iterator = points.iterator();
            while (iterator.hasNext()) {
                PointF pt = iterator.next();
                if (!isInBounds(pt)) {
                    iterator.remove();
                }
            }
            startCountdown();
        }
    }

    /**
     * 倒计时
     */
    private void startCountdown() {
        // playing is set before the timer starts, so playDrawingGift calls during the showcase
        // return at once. Any older timer is cancelled so that its onFinish cannot also fire.
        playing = true;
        invalidate();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Runs for 6000 ms, and onTick does nothing. onFinish clears the points and borrows the
        // next gift, which keeps the showcase cycling until the pool returns null.
        countdownTimer = new CountDownTimer(6000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                playing = false;
                points.clear();
                playDrawingGift();
            }
        }.start();
    }

    /**
     * 获取缩放后的点的数据
     *
     * @param pList List<PointF>
     */
    private List<PointF> scalePoints(List<PointF> pList, float w, float h) {
        // Both axes are divided by w and multiplied by viewWidth, which keeps the aspect ratio.
        // With w 300 and viewWidth 1014, (150, 600) becomes (507, 2028), which isInBounds later
        // drops. The points are changed in place, and the same list is returned.
        for (int i = 0; i < pList.size(); ++i) {
            PointF pt = pList.get(i);
            pt.x = pt.x / w * viewWidth;
            pt.y = pt.y / w * viewWidth;
        }

        return pList;
    }

    /**
     * 获取礼物数量回调
     */
    public interface DrawNumberCallBack {
        /**
         * Receives the number of gift copies on screen, never more than maxPoints.
         */
        void onDrawNumber(int number);
    }
}
