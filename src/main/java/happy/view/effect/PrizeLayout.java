/*
 * Shows a shower of coin images for each queued prize. setPizeInfo queues a prize; startAnim takes
 * the first one when no shower is running and schedules 200 addCoin calls, 15 ms apart, through
 * the handler. addCoin creates an ImageView until the layout holds 200 children, then reuses the
 * child at the same index, and starts one of the two PrizeAnimations paths with a
 * CoinAnimatorListener. These listeners maintain runningAnimators; when it empties, the next
 * queued prize starts, or, if none is left, release clears the views and the current prize.
 */
package happy.view.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import happy.entity.PrizeInfo;
import happy.util.EmptyUtils;
import happy.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * @Classname PrizeLayout
 */
public class PrizeLayout extends RelativeLayout {
    // 当前红包对象
    private PrizeInfo currentPrize;
    // 随机类
    private Random random = new Random();
    // 红包数量
    private int coinCount = 200;
    // 保存正在进行的属性动画
    private ArrayList<Animator> runningAnimators = new ArrayList<Animator>();
    // 控制动画确定左右下落点
    private int animationType = 1;
    // 动画效果
    private Handler handler = new Handler();
    // 动画y控制坐标
    private int layoutWidth, layoutHeight;
    // 是否正在做动画
    private boolean animating;
    //每次到的红包数据
    private List<PrizeInfo> prizeInfos;
    private Context context;

    public PrizeLayout(Context context) {
        super(context);
        this.context=context;
    }

    public PrizeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context=context;
    }

    public PrizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }



    /**
     * 添加红包的方法
     *
     */
    public void addCoin(int index) {
        // After release or stopAnim the prize is null, so coins still scheduled from an earlier
        // round do nothing.
        if (currentPrize == null) {
            return;
        }
        ImageView iv = null;
        /*
         * 如果子view数组等于红包数组
         * 则开始复用 不再创建红包
         */
        if (getChildCount() == coinCount) {
            iv = (ImageView) getChildAt(index);
        } else {
            iv = new ImageView(getContext());
            addView(iv);
        }
        //随机获取红包图标
        iv.setImageResource(currentPrize.getRandomResId());
        Log.e("===",currentPrize.getRandomResId()+" 当前的resId");
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (animationType == 1) {
            // random.nextInt(2) gives 0 or 1, so about half the coins start on the left (1) and
            // half on the right.
            PrizeAnimations.playDropAnimation(iv, random.nextInt(2), layoutWidth, layoutHeight, new CoinAnimatorListener(iv));
        } else if (animationType == 2) {
            PrizeAnimations.createCurveAnimation(iv, layoutWidth, layoutHeight, new CoinAnimatorListener(iv));
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutWidth = getMeasuredWidth();
        // A measured size of 0, as before layout, falls back to the screen size.
        layoutWidth = layoutWidth <= 0 ? ScreenUtil.getScreenWidth(context) : layoutWidth;
        layoutHeight = getMeasuredHeight();
        layoutHeight = layoutHeight <= 0 ? ScreenUtil.getScreenHeight(context) : layoutHeight;
    }

    /**
     * 清楚当前layout的内等资源
     */
    public void release() {
        animating = false;
        removeAllViews();
        runningAnimators.clear();
        currentPrize = null;
    }

    /**
     * 当前红包动画结束后会自循环 调用add方法
     * 如果存在新红包的list数据
     * 则取出头部一条数据重新赋值
     */
    public class CoinAnimatorListener extends AnimatorListenerAdapter {

        public CoinAnimatorListener(View view) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Only each coin's outer set carries this listener, so the list holds one entry per
            // coin in flight.
            if (runningAnimators.contains(animation)) {
                runningAnimators.remove(animation);
            }
            // When the last coin ends, everything is released if the queue is empty; otherwise the
            // next prize's shower begins with the existing children.
            if (EmptyUtils.isEmpty(runningAnimators)) {
                animating = false;
                if (EmptyUtils.isEmpty(prizeInfos)) {
                    release();
                } else {
                    startAnim();
                }
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            runningAnimators.add(animation);
            animating = true;
        }
    }

    /**
     * 添加红包数据
     */
    public void setPizeInfo(PrizeInfo prizeInfo, int animationType) {
        if (EmptyUtils.isEmpty(prizeInfos)) {
            prizeInfos = new ArrayList<>();
        }
        // animationType is one shared value, so the latest call decides the path for every later
        // shower.
        prizeInfos.add(prizeInfo);
        this.animationType = animationType;
    }

    public void startAnim()
    {
        if (EmptyUtils.isEmpty(prizeInfos))
        {
            return;
        }
        if (animating)
        {
            return;
        }
        // Prizes are taken in arrival order. animating is set here, before any coin starts, so a
        // second startAnim call returns early.
        currentPrize = prizeInfos.remove(0);
        animating = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < coinCount; i++) {
                    final int index = i ;
                    // The runnables run on the looper of the thread that created the view, so
                    // addView happens there. Coin i is added after i × 15 ms, so the last one
                    // comes at 2985 ms.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            addCoin(index);
                        }
                    }, i * 15);
                }
            }
        }).start();

    }

    public void stopAnim() {
        handler.removeMessages(0);
        // Iterates over a copy because end() delivers onAnimationEnd, which removes the animator
        // from runningAnimators.
        for (Animator animator : new ArrayList<Animator>(runningAnimators)) {
            animator.end();
        }
        release();
    }
}
