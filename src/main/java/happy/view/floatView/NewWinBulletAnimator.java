/*
 * Shows a big-win banner as a timed sequence on a layout that is inflated once into the first
 * container: fade in, a light image sweeping across the text, an optional back-and-forth scroll of
 * over-long content, then fade out. bindData fills the spannable text, sets the container width
 * from the measured text and stores content_width. updateAnimator later reads that width and the
 * text's on-screen bounds, so it needs bindData to have run for the same item. The animators it
 * adjusts are the fields saved by the latest genertAnimator call.
 */
package happy.view.floatView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.entity.BigGiftShowBean;
import happy.util.DeviceInfo;
import happy.util.ScreenUtil;

public class NewWinBulletAnimator extends BaseBulletAnimator<BigGiftShowBean> {

    private static final String TAG = "NewWinBulletAnimator";
    private View rootView;
    private Drawable bgDrawable;
    private View containerView;           //全身布局
    private ImageView light_iv;
    /**
     * Screen width in pixels, set in init and used as the limit for scrolling.
     */
    private int group_width;//容器的宽度
    /**
     * Measured text width plus 100 dp, computed in bindData and read by updateAnimator.
     */
    private int content_width;//内容的宽度
    /**
     * Holds translationX at 0 for 3000 ms unless updateAnimator turns it into a scroll.
     */
    private ObjectAnimator oneAnimator;
    private ObjectAnimator lightAnimator;
    private TextView tv;    //显示中奖内容的控件


    public NewWinBulletAnimator(Context context, View... views) {
        super(context, views);
    }

    @Override
    protected Animator genertAnimator(View f_view) {

        AnimatorSet animatorSet = new AnimatorSet();

        // These start and end values are placeholders that updateAnimator replaces with the text's
        // right and left edges.
        lightAnimator = ObjectAnimator.ofFloat(light_iv, "translationX",group_width,20);
        lightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The light image is visible only during its own sweep and is set GONE when the
                // sweep ends.
                light_iv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                light_iv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lightAnimator.setDuration(1000);
        ObjectAnimator inAnima = ObjectAnimator.ofFloat(f_view, "alpha", 0f, 1f);
        inAnima.setDuration(2000);
        ObjectAnimator outAnima = ObjectAnimator.ofFloat(f_view, "alpha", 1f, 0f);
        outAnima.setDuration(2000);



        //第三个动画是如果布局过长的话，那么在此动画中移动代码过去
        oneAnimator = ObjectAnimator.ofFloat(containerView,"translationX",0,0,0);
        oneAnimator.setDuration(3000);

        // The total is 2000 + 1000 + 3000 + 2000 = 8000 ms when no scroll is needed; with the
        // scroll repeated once in reverse, the middle step takes 6000 ms, for 11000 ms in all.
        animatorSet.playSequentially(inAnima,lightAnimator,oneAnimator,outAnima);
        return animatorSet;
    }

    @Override
    protected void init() {
        group_width = ScreenUtil.getScreenWidth(context);


        if (rootView == null) {
            // With attachToRoot true, inflate returns the root, so rootView is the first container
            // itself and the findViewById calls search inside it; setting it GONE hides it until
            // bindData.
            rootView = LayoutInflater.from(context).inflate(R.layout.float_new_win, (ViewGroup) anmiaorsContainer.get(0), true);
            tv = rootView.findViewById(R.id.new_float_tv);
            rootView.setVisibility(View.GONE);
            containerView = rootView.findViewById(R.id.container);
            light_iv = rootView.findViewById(R.id.iv_light);
        }
    }

    @Override
    protected boolean isNotRunning(Animator animator) {
        //如果bgDrawable是动画，则把动画也作为本动画生命周期管理的一部分
        if (bgDrawable != null && bgDrawable instanceof AnimationDrawable) {
            // When the background is a frame animation, the item counts as running until both that
            // drawable and the animator have stopped.
            return !((AnimationDrawable) bgDrawable).isRunning() && super.isNotRunning(animator);
        }
        return super.isNotRunning(animator);
    }



    /**
     * 本布局设计为在全部显示的情况，将文字向左移动
     *
     * @param animator  旧的动画
     * @param view_width
     */
    @Override
    protected void updateAnimator(Animator animator, float view_width) {

        // Posting delays the work until after layout, when the text's on-screen bounds are known.
        containerView.post(()->{
            //设置向左平移动画
            Log.i(TAG, "updateAnimator: " + view_width+ " ---- " + content_width+"---" + group_width);
            Rect lightMoverAnimator = new Rect();
            tv.getGlobalVisibleRect(lightMoverAnimator);
            // The light moves from the text's right edge to its left edge, using global screen
            // coordinates as translation values.
            lightAnimator.setFloatValues(lightMoverAnimator.right,lightMoverAnimator.left);
            // Content that fits on the screen keeps oneAnimator's 0,0,0 hold, so nothing scrolls.
            if(content_width <= group_width){   //内容没有超出容器
                return;
            }
            // Example: a 1080 px screen and 1500 px content give 0 → -520 → 0; REVERSE with one
            // repeat plays that path twice.
            oneAnimator.setFloatValues(0,-(content_width - group_width + 100),0);
            oneAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            oneAnimator.setRepeatCount(1);
        });
    }

    @Override
    protected View bindData(ViewGroup father, BigGiftShowBean rs) {
        Log.i(TAG, "bindData: ");
        rootView.setVisibility(View.VISIBLE);
        father.setBackgroundResource(R.drawable.room_frrank_bg);
        // The background set just above is read back here so isNotRunning can track it when it is
        // a frame animation.
        bgDrawable = rootView.getBackground();
        father.setAlpha(1f);
        if (bgDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) bgDrawable).start();
        }
        //使用spenable绑定值
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The text is the gift text followed by the multiple and the localized suffix.
        ssb.append(rs.getGiftCnt()).append(rs.getMultiple() + context.getResources().getString(R.string.lucky_award_x));
        int giftCntL = rs.getGiftCnt().length();
        int spanL = (rs.getMultiple() + "").length();
        // The first two spans cover the user-name length from the start, so the text must be at
        // least that long or setSpan throws.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd879")), 0, rs.getUserNameCnt().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, rs.getUserNameCnt().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // These spans cover the multiple's digits right after the gift text: a 20-character gift
        // text and multiple 500 give range 20–23, drawn in colour, at 16 dp and bold.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd879")), giftCntL, giftCntL + spanL, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(DeviceInfo.dpToPx(16f)), giftCntL, giftCntL + spanL, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), giftCntL, giftCntL + spanL, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);


        ViewGroup.LayoutParams lp = containerView.getLayoutParams();
        if(lp == null){
            // If the container has no params yet, it defaults to wrapping its width and filling
            // its parent's height.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
        //在这里对内容宽度进行估量。如果不小于父控件的宽度，就手动设置布局的宽度
        content_width = (int) measureWeight(tv) + DeviceInfo.dpToPx(100f);
        // An explicit width lets over-long content lay out in full instead of being clipped to the
        // screen; shorter content just wraps.
        if(content_width >=  group_width){
            lp.width = content_width;
        }else{
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        containerView.setLayoutParams(lp);
        return containerView;
    }


}
