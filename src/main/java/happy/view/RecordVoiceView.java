/*
 * Draws a press-and-drag record button: a filled circle with a microphone icon that shrinks on
 * touch, follows horizontal drags while recording, and shows send or cancel text when pinned at
 * the right or left edge. onTouchEvent drives a small state machine held in the state field, and
 * notifyStateChanged reports each state to the RecordStateListener. While recording,
 * drawVolumeDots draws rings of dots around the circle, one ring per step of the value given to
 * setVolume. On release the view reports send or cancel and animates the circle back to the
 * centre.
 */
package happy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.zalveren.live.R;
import happy.util.ScreenUtil;


/**
 * 录音时用的录音view
 * 
 */
public class RecordVoiceView extends View {

    /**
     * Starts at a value matching no named state, which notifyStateChanged routes to onStart
     * through its default branch.
     */
    private int state = 0x1110;
    private static final int STATE_READY = 0x1111;
    private static final int STATE_START = 0x1112;
    private static final int STATE_CANCEL = 0x1113;
    private static final int STATE_SEND = 0x1114;

    /**
     * Circle centre x; follows the finger while recording and is clamped by getCircleX.
     */
    private int currentX;

    /**
     * Position at release, the start point of the return animation in resetCircle.
     */
    private int releaseX;

    /**
     * True from the end of the press animation, or a setVolume call, until the return animation
     * ends; gates dragging and the dot rings.
     */
    private boolean recording;

    /**
     * Becomes true once a drag leaves the dead zone around the centre; cleared on each press.
     */
    private boolean moved;

    // 控件中心的X坐标
    private int centerX;
    // 控件的高度
    private int viewHeight;
    // 控件的宽度
    private int viewWidth;
    // 手机屏幕的宽度
    private int screenWidth;

    // 画圆的笔
    private Paint circlePaint;

    // 画点的画笔
    private Paint dotPaint;
    // 画中间取消，发送坐标的画笔
    private Paint textPaint;

    private Drawable voiceIcon;
    private Context context;

    private RecordStateListener recordListener;


    /**
     * Reused by drawCenterText to measure text without allocating on every frame.
     */
    private Rect textBounds = new Rect();

    public interface RecordStateListener {

        void onReady();

        void onStart();

        void onCancel();

        void onSend();

        void onRecording();
    }

    public RecordVoiceView(Context context) {
        this(context, null);
    }

    public RecordVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecordVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        circlePaint = new Paint();
        circlePaint.setColor(ContextCompat.getColor(context, R.color.send_normal_title));
        circlePaint.setAntiAlias(true);

        dotPaint = new Paint();
        dotPaint.setColor(ContextCompat.getColor(context, R.color.send_normal_title));
        dotPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        screenWidth = ScreenUtil.getScreenWidth(context);

        notifyStateChanged();
        voiceIcon = ContextCompat.getDrawable(context, R.drawable.icon_voice_record);
    }


    /**
     * STATE_START maps to onRecording, and any unnamed state, such as the initial one, to onStart.
     * Without a listener nothing happens, so the call from init reaches none.
     */
    private void notifyStateChanged() {
        if (recordListener != null) {
            switch (state) {
                case STATE_SEND:
                    recordListener.onSend();
                    break;

                case STATE_READY:
                    recordListener.onReady();
                    break;

                case STATE_START:
                    recordListener.onRecording();
                    break;

                case STATE_CANCEL:
                    recordListener.onCancel();
                    break;

                default:
                    recordListener.onStart();
                    break;
            }
        }
    }

    public void setRecordState(RecordStateListener l) {
        recordListener = l;
    }


    /**
     * 获取图标位置
     *
     * @return
     */
    private float getCircleX() {
        // When not recording the circle is pinned to the centre. This runs several times per
        // frame, and each call can change state and currentX.
        if (!recording) {
            return currentX = centerX;
        }
        // Within viewHeight/8 of the left edge the state becomes cancel and x is pinned: with
        // height 160 the limit is 20, so x 10 gives max(20, -10) = 20, the value onDraw tests for
        // the cancel text.
        if (currentX < viewHeight / 8f) {
            state = STATE_CANCEL;
            currentX =  Math.max(viewHeight / 8, currentX - viewHeight / 8);
        }

        // Past screenWidth minus viewHeight/8 the state becomes send and x is pinned there; width
        // 1080 and height 160 give 1060. Neither branch undoes the state when the finger moves
        // back.
        if (currentX > screenWidth - viewHeight / 8f) {
            state = STATE_SEND;
            currentX = screenWidth - viewHeight / 8;
        }
        return currentX;


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circle's radius is half the view height, and it is centred vertically.
        float circleX = getCircleX();
        canvas.drawCircle(circleX, viewHeight / 2f, viewHeight / 2f, circlePaint);

        // 拖到右端显示发送，拖到左端显示取消，否则显示录音图标
        if(getCircleX() == screenWidth - viewHeight / 8){
            // Send text replaces the icon only when x sits exactly at the right pin value set by
            // getCircleX.
            drawCenterText(canvas,context.getString(R.string.send));
        }else if(currentX == viewHeight / 8f){
            // Cancel text needs x exactly at viewHeight/8, the left pin value.
            drawCenterText(canvas,context.getString(R.string.cancel));
        }else{
            canvas.save();
            // The half-height icon square then spans x-h/4 to x+h/4 and h/4 to 3h/4, centring it
            // in the circle; save and restore keep the shift off later drawing.
            canvas.translate(getCircleX() - viewHeight / 4f, viewHeight / 4f);
            voiceIcon.setBounds(0, 0, viewHeight / 2, viewHeight / 2);
            voiceIcon.draw(canvas);
            canvas.restore();
        }

        // 绘制动态的圆点
        if (recording) {
            drawVolumeDots(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = 360;
        viewWidth = w;
        // viewHeight ends up as the real height h; centre and current x start at the middle of the
        // width.
        viewHeight = h;
        centerX = viewWidth / 2;
        currentX = centerX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                // Stops any running return or press animation before starting a new shrink to 55
                // percent.
                animate().cancel();
                animate().scaleX(0.55f).scaleY(0.55f).setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recording = true;
                        state = STATE_START;
                        notifyStateChanged();
                        invalidate();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // At the start of the press the circle is centred and listeners get
                        // onReady; recording turns on only when the shrink finishes, which reports
                        // onRecording.
                        currentX = centerX;
                        state = STATE_READY;
                        notifyStateChanged();
                        invalidate();
                    }
                }).start();

                // Returning true claims the gesture, so later move and up events arrive here.
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release counts as send unless the left edge set cancel during this press.
                if (state != STATE_CANCEL){
                    state = STATE_SEND;
                }
                notifyStateChanged();
                releaseX = currentX;
                // releaseX must be captured before resetCircle, whose updates interpolate from it.
                resetCircle();
                break;

            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // Moves are ignored until the shrink animation has set recording.
                    currentX = (int) event.getX();
                    if(moved){
                        invalidate();
                    }else if(currentX < centerX - viewHeight / 6 || currentX > centerX + viewHeight / 6){
                        moved = true;
                        invalidate();
                    }
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    // 每圈之间的间距
    int space = 60;
    // 每圈有多少个圆
    int dotNum = 16;
    /**
     * Number of dot rings drawn; changed through setVolume.
     */
    int volumeSize = 5;
    /**
     * Top digit of the ring alpha; ring k uses 9 - k.
     */
    int MAX_COLOR_PERCENT = 9;

    /**
     * Also turns recording on, so calling it shows rings and enables dragging even without a
     * press.
     */
    public void setVolume(int i) {
        recording = true;
        volumeSize = i;
    }

    // 绘制动态圆环
    private void drawVolumeDots(Canvas canvas) {

        canvas.save();

        // Moves the origin to the circle centre, so the dot positions below are relative to it.
        canvas.translate(getCircleX(), viewHeight / 2f);
        // 相邻两个圆点之间的弧度
        float angle = (float) (2 * Math.PI / dotNum);
        int cycleNum = 0;
        // 根据声音的大小绘制几圈
        while (cycleNum < volumeSize) {
            // 当前圈的半径
            int radius = viewHeight / 2 + space * (cycleNum + 1);
            // Ring k has radius viewHeight/2 + 60*(k+1): with height 160 the rings sit at 140,
            // 200, 260 and so on, each holding 16 dots 22.5 degrees apart.
            for (int i = 0; i < dotNum; i++) {
                double a = i * angle;
                float x = (float) (radius * Math.cos(a));
                float y = (float) (radius * Math.sin(a));
                // The colour string repeats the digit 9 - k as alpha, so ring 0 is #993b3b3b and
                // ring 4 is #553b3b3b, fading outward; dot radius also falls from 15 by one per
                // ring.
                dotPaint.setColor(Color.parseColor("#" + (MAX_COLOR_PERCENT - cycleNum) + ""
                        + (MAX_COLOR_PERCENT - cycleNum) + "3b3b3b"));
                // 绘制小圆点
                canvas.drawCircle(x, y, 15 - cycleNum, dotPaint);
            }
            cycleNum++;
        }
        canvas.restore();
    }

    private void drawCenterText(Canvas canvas, String text) {
        canvas.save();
        textPaint.setTextSize(viewHeight / 4f);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int w = textBounds.width();
        int h = textBounds.height();
        // Text sized to a quarter of the height is centred on the circle: x shifts left by half
        // the measured width, and the baseline drops a third of the text height below the middle.
        canvas.drawText(text, getCircleX() - w / 2f, viewHeight / 2f + h / 3f, textPaint);
        canvas.restore();
    }

    private void resetCircle() {
        // Returns the scale to 1 on an accelerating curve while sliding the circle from releaseX
        // back to the centre.
        animate().scaleX(1).scaleY(1).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from 0 to 1, so with releaseX 1060 and centre 540, a
                // value of 0.5 gives x 800.
                float fraction = (float) animation.getAnimatedValue();
                currentX = (int) (releaseX + fraction * (centerX - releaseX));
                invalidate();
            }
        }).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                recording = false;
                currentX = centerX;
                // Setting releaseX to the centre keeps any later update callback computing the
                // centre.
                releaseX = currentX;
                invalidate();
                // The end always reports cancel, so listeners get onCancel after every release,
                // following the onSend or onCancel sent on lift.
                state = STATE_CANCEL;
                notifyStateChanged();
            }
        }).setInterpolator(new AccelerateInterpolator()).start();

    }

}
