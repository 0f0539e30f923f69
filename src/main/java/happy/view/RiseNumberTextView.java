/*
 * Animates a number counting from a start value to a target, shown either as formatted decimal
 * text or as a row of digit images. withNumber sets the start, target and mode: the int overload
 * picks image mode and the float one decimal mode. start then runs a linear ValueAnimator whose
 * update listener rewrites the text on each frame. In image mode each frame becomes img tags whose
 * sources are drawable ids, which imageGetter turns back into drawables. When an animation reaches
 * its end, the running flag clears and the OnEndListener fires.
 */
package happy.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.zalveren.live.R;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RiseNumberTextView extends TextView implements RiseNumber {

    // 播放动画结束的监听函数
    public interface OnEndListener {
        void onEnd();
    }

    /**
     * Upper bounds for 1 to 10 decimal digits, used by sizeOfInt.
     */
    static final int sizeTable[] = {9, 99, 999, 9999, 99999, 999999,
            9999999, 99999999, 999999999, Integer.MAX_VALUE};
    /**
     * Maps characters to digit drawables; 'x' is the leading image placed before every number.
     */
    static final HashMap<Character, Integer> numMap = new HashMap<>();

    private DecimalFormat decimalFormat;// 格式化小数

    private float startNumber;
    private float targetNumber;
    private ValueAnimator numberAnimator;

    // 当前动画是不是正在进行
    private int runningState = 0;

    private long duration = 1500;

    /**
     * 1 selects images and 2 decimal text; set by whichever withNumber overload ran last.
     */
    private int animationMode = 2;// 图片模式还是数字模式

    private OnEndListener endListener = null;

    static {
        numMap.put('x', R.drawable.num);
        numMap.put('0', R.drawable.num_0);
        numMap.put('1', R.drawable.num_1);
        numMap.put('2', R.drawable.num_2);
        numMap.put('3', R.drawable.num_3);
        numMap.put('4', R.drawable.num_4);
        numMap.put('5', R.drawable.num_5);
        numMap.put('6', R.drawable.num_6);
        numMap.put('7', R.drawable.num_7);
        numMap.put('8', R.drawable.num_8);
        numMap.put('9', R.drawable.num_9);
    }

    /**
     * For "12" the result is three img tags: the 'x' image, then the 1 and 2 images, each src
     * holding a drawable id. An empty string returns null.
     */
    private String buildImageHtml(String string) {

        StringBuffer sb = new StringBuffer();
        sb.append("<img src='");
        sb.append(numMap.get('x'));
        sb.append("'/>");

        if(!TextUtils.isEmpty(string)){
            for (char c : string.toCharArray()) {
                sb.append("<img src='");
                sb.append(numMap.get(Character.valueOf(c)));
                sb.append("'/>");
            }
            return sb.toString();
        }else
            return null;
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this two-argument constructor, the one used when inflating from XML, sets the red
        // colour and size 15.
        this.setTextColor(context.getResources().getColor(
                R.color.rise_number_text_color_red));
        setTextSize(15);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RiseNumberTextView(Context context) {
        super(context);
    }

    private void startFloatAnimation() {
        // The old animator's listeners are removed before end(), so jumping it to its final frame
        // neither rewrites the text nor fires the end listener.
        if (null != numberAnimator) {
            numberAnimator.removeAllUpdateListeners();
            numberAnimator.end();
            numberAnimator = null;
        }
        numberAnimator = ValueAnimator.ofFloat(startNumber, targetNumber);
        numberAnimator.setDuration(duration);
        numberAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // decimalFormat is created in onFinishInflate, so this mode needs a view inflated
                // from XML; values show two decimals, 3.14159 as 3.14 and 0.5 as 0.50.
                setText(decimalFormat.format(Float.parseFloat(animation.getAnimatedValue().toString())));
                // A fraction of 1 on the last frame is the only place that clears runningState and
                // calls endListener.
                if (animation.getAnimatedFraction() >= 1) {
                    runningState = 0;
                    if (null != endListener)
                        endListener.onEnd();
                }
            }
        });
        numberAnimator.setInterpolator(new LinearInterpolator());
        numberAnimator.start();
    }

    private void startImageAnimation() {
        if (null != numberAnimator) {
            numberAnimator.removeAllUpdateListeners();
            numberAnimator.end();
            numberAnimator = null;
        }
        // Start and target are truncated to int, so a start of 2.9 counts from 2.
        numberAnimator = ValueAnimator.ofInt(
                (int) startNumber, (int) targetNumber);
        numberAnimator.setDuration(duration);
        numberAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(Html.fromHtml(buildImageHtml(
                        animation.getAnimatedValue().toString() ), imageGetter, null));
                if (animation.getAnimatedFraction() >= 1) {
                    runningState = 0;
                    if (null != endListener)
                        endListener.onEnd();
                }
            }
        });
        numberAnimator.setInterpolator(new LinearInterpolator());
        numberAnimator.start();
    }

    // 图片处理句柄
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {

            // Each img src is a drawable resource id written by buildImageHtml, parsed back here
            // and drawn at its intrinsic size.
            int id = Integer.parseInt(source);

            Drawable d = getResources().getDrawable(id);

            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };


     /**
      * Returns the digit count of a non-negative int by finding the first bound it does not
      * exceed: 1234 is at most 9999 at index 3, giving 4.
      */
     static int sizeOfInt(int x) {
        for (int i = 0; ; i++)
            if (x <= sizeTable[i])
                return i + 1;
    }

    /**
     * 在动画正在进行时可以直接结束动画到最终状态
     */
    public void cancel() {
        // Cancelling stops the animator at its current value; since no final frame runs,
        // endListener is not called.
        if (null == numberAnimator || !isRunning()) {
            return;
        }
        numberAnimator.cancel();
        runningState = 0;
    }

    /**
     * Current animated value as text, a Float or an Integer depending on mode, or null before any
     * start.
     */
    public String getAnimatedNum() {

        if (null != numberAnimator && numberAnimator.getAnimatedValue() != null) {
            return numberAnimator.getAnimatedValue().toString();
        } else {
            return null;
        }
    }

    public boolean isRunning() {
        return (runningState == 1);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        decimalFormat = new DecimalFormat("##0.00");// 格式化小数
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnEndListener(OnEndListener callback) {
        this.endListener = callback;
    }


    /**
     * Ignored while an animation runs, so a new target set by withNumber waits for a start after
     * the current run ends or is cancelled.
     */
    public void start() {
        if (isRunning()) {
            return;
        }
        runningState = 1;
        //根据模式执行动画
        if (animationMode == 1) {
            startImageAnimation();
        } else {
            startFloatAnimation();
        }
    }

    /**
     * The float overload selects decimal mode; delta is the starting value, not an increment.
     */
    public void withNumber(float number, float delta) {
        this.targetNumber = number;
        this.animationMode = 2;
        this.startNumber = delta;
    }

    /**
     * An int first argument picks this overload and image mode.
     */
    public void withNumber(int number, float delta) {
        this.targetNumber = number;
        this.animationMode = 1;
        this.startNumber = delta;
    }

}
