/*
 * Runs a queue of floating banner animations over the child containers of this vertical layout.
 * setAdapter registers the layout as an observer of the adapter and builds one animator per
 * existing child. Each adapter notification (update) and each animation end calls
 * startNextAnimator. That method picks a free container, asks the adapter for the current item's
 * view, sizes the container and starts its animator. Children must already be added before
 * setAdapter, and each must be a ViewGroup because the code casts them; clear and onDestory cancel
 * everything and release the adapter.
 */
package happy.view.floatView;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 这个类中涉及到动画的分析。可以认为它就是一个动画流程控制器，来决定动画的前后关系。<br/>
 *
 * 主要功能是：<br/>
 * ·使用BulletAdapter来产生对应的动画<br/>
 * ·每个动画对应一个View，动画的起始与回掉都发生在BulletLayout上，在Adapter 中调用监听方法<br/>
 * ·在一个动画结束后向Adapter申请下一个要执行的动画<br/>
 *
 * 注意。此View并不能直接加载数据，如果你要使用他，一定要为他设置一个Adapter
 *
 */

public class BulletLayout extends LinearLayout implements Animator.AnimatorListener, Observer {

    private Context context;
    /**
     * Maps each animator back to the container it moves; filled only by prepareAnimators and
     * emptied when the adapter is replaced.
     */
    private HashMap<Animator, View> animatorViews;
    /**
     * Holds the same animators in child order, so startNextAnimator always tries the first child
     * before later ones.
     */
    private List<Animator> animators;
    private BulletAdapter adapter;

    public BulletLayout(Context context) {
        this(context, null);
    }

    public BulletLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    //初始化动画及动画对应的View
    private void prepareAnimators() {
        // Without children no animators are built, so a setAdapter call made before children are
        // added leaves the layout idle for good.
        if (getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Every child gets one animator from the adapter with this layout as listener, so the
            // end of any child's run comes back to handleAnimationEnd.
            Animator animator = adapter.genertAnimator(view);
            animator.addListener(this);
            animatorViews.put(animator, view);
            animators.add(animator);
        }
    }

    private void init() {
        animatorViews = new HashMap<>();
        animators = new ArrayList<>();
        setOrientation(VERTICAL);
    }

    private void startNextAnimator() {
        if (EmptyUtils.isEmpty(adapter))
            return;
        if (EmptyUtils.isEmpty(adapter.getDatas()))
            return;
        for (Animator animator : animators) {
            Log.e("animator", animator.isRunning() + " 是否正在运行");
            // An animator is skipped only while it runs and its container is not in the adapter's
            // hidden visibility; a hidden container counts as free even if its animator still
            // reports running.
            if (animator.isRunning() && (getAnimatorView(animator).getVisibility()) != adapter.getVisibleType()) {
                continue;
            }
            setViewVisible(animator, true);
            if (bindDataToAnimator(animator))
                animator.start();
            // The loop stops at the first usable animator whether or not binding succeeded, so one
            // call starts at most one animation.
            break;
        }
    }

    private boolean bindDataToAnimator(Animator animator) {
        Object object = adapter.getCurrentData();
        if (object == null) {
            return false;
        }
        // The cast needs each child to be a ViewGroup, since the item's view is added into it.
        ViewGroup viewGroup = (ViewGroup) animatorViews.get(animator);
        if (viewGroup == null) {
            return false;
        }
        // Old content is removed so each container holds only the current item's view.
        if (viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }
        View vm = adapter.bindData(object);
        if (vm == null) return false;
        //可以在这里修改ViewGroup的宽度。因为此时的View已经被确定了
        float father_width_must = measureWidth(vm);
        // The adapter gets the natural width before the start so it can set the travel distance,
        // e.g. FloatBulletAdapter then ends at -(width + screen width).
        adapter.updateAnimator(animator, father_width_must);
        // The container's layout width is changed only when the content is wider than the screen;
        // otherwise it is left as it was.
        if (father_width_must > ScreenUtil.getScreenWidth(context)) {//内容比屏幕宽时加宽容器
            viewGroup.getLayoutParams().width = (int) father_width_must;
        }
        viewGroup.addView(vm);
        return true;
    }

    /**
     * Shared by both onAnimationEnd overloads: it tells the adapter which container finished,
     * hides that container and at once tries the next item, which is what chains the queue.
     */
    private void handleAnimationEnd(Animator animator) {
        if (adapter != null && animatorViews != null)
            adapter.onBulletAnimationEnd(animator, animatorViews.get(animator));
        setViewVisible(animator, false);
        startNextAnimator();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        //动画结束时
        Log.e("animator", " onAnimationEnd回掉");
        handleAnimationEnd(animation);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.e("animator", " onAnimationStart回掉");
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.e("animator", " onAnimationCancel回掉");

    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        Log.e("animator", " onAnimationRepeat回掉");

    }

    /**
     * Overriding the two-argument form replaces the platform default that forwards to the
     * one-argument form, so each end is handled once on either platform path.
     */
    @Override
    public void onAnimationEnd(Animator animator, boolean isReverse) {
        handleAnimationEnd(animator);

    }

    @Override
    public void onAnimationStart(Animator animator, boolean isReverse) {
    }

    @Override
    public void update(Observable o, Object arg) {
        // Called when the observed adapter notifies; it only starts something if a container is
        // free and data is waiting.
        startNextAnimator();
    }

    public void clear() {
        if (EmptyUtils.isEmpty(animatorViews))
            return;
        if (EmptyUtils.isEmpty(adapter))
            return;
        // Data is cleared before cancelling because cancelling a running animator fires
        // onAnimationEnd, which leads to startNextAnimator; with no data queued it returns early.
        adapter.clearData();
        for (Animator animator : animatorViews.keySet()) {
            animator.cancel();
            ((ViewGroup) animatorViews.get(animator)).clearAnimation();
            ((ViewGroup) animatorViews.get(animator)).removeAllViews();
        }
    }

    public void onDestory() {
        clear();
        adapter.unRegisterObservable();
    }

    /**
     * 注入 adapter,开始填充数据
     *
     * @param adapter
     */
    public void setAdapter(BulletAdapter adapter) {
        if (adapter == null)
            return;
        if (this.adapter != null) {
            this.adapter.unRegisterObservable();
            // The listener is removed before cancel, so the end callback that cancel triggers does
            // not reach handleAnimationEnd and start the old adapter's next item.
            for (Animator animator : animators) {
                animator.removeListener(this);
                animator.cancel();
                setViewVisible(animator, false);
            }
            animators.clear();
            animatorViews.clear();
        }
        adapter.registerObservable(this);
        this.adapter = adapter;
        prepareAnimators();
    }

    private View getAnimatorView(Animator animator) {
        if (animatorViews == null)
            return null;
        return animatorViews.get(animator);
    }

    private float measureWidth(View view) {
        // UNSPECIFIED specs let the view report its full natural width, not limited by the screen
        // or the container.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    //设置view 的状态显示和隐藏
    private void setViewVisible(Animator animator, boolean isVisible) {
        ViewGroup viewGroup = (ViewGroup) getAnimatorView(animator);
        if (viewGroup == null || adapter == null) {
            return;
        }
        LogUtil.debug("bullet " + viewGroup.getX());
        // setX(0) puts the container's left edge back at the parent's left, undoing any
        // translation left by the previous run.
        viewGroup.setX(0);
        // The hidden state comes from the adapter; FloatBulletAdapter returns INVISIBLE, which
        // keeps the row's space in this vertical layout.
        viewGroup.setVisibility(isVisible ? VISIBLE : adapter.getVisibleType());
    }


}
