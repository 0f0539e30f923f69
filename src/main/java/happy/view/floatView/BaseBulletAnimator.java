/*
 * Queues data items and plays each on the first free container view, with one animator per
 * container. The constructor calls the subclass's init before initAnimators, so genertAnimator can
 * use whatever init prepared. Each animator gets this object as its listener and is mapped to its
 * container. showAnimation appends an item and starts it if a container is free; when an animator
 * ends, its container is hidden and the next queued item is taken.
 */
package happy.view.floatView;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import happy.util.EmptyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * @Classname BaseBulletAnimator
 * @Description  浮空弹幕动画基类
 */
public abstract class BaseBulletAnimator<T> implements Animator.AnimatorListener {

    /**
     * A fixed-size list backed by the constructor arguments, with one container per animator.
     */
    protected List<View> anmiaorsContainer;
    protected Context context;
    private List<Animator> animators;
    private List<T> animatorsData;
    /**
     * Maps each animator to its container; also used to look up the view whose visibility changes.
     */
    private HashMap<Animator, View> hashMap;

    public BaseBulletAnimator(Context context, View... views) {
        anmiaorsContainer = Arrays.asList(views);
        this.context = context;
        init();
        initAnimators();
    }

    protected abstract void init();

    protected abstract Animator genertAnimator(View view);

    protected abstract void updateAnimator(Animator animator, float vWidth);

    protected abstract View bindData(ViewGroup container, T data);

    private void initAnimators() {
        if (EmptyUtils.isEmpty(anmiaorsContainer)) {
            return;
        }
        animators = new ArrayList<>();
        hashMap = new HashMap<>();
        for (int i = 0; i < anmiaorsContainer.size(); i++) {
            Animator animator = genertAnimator(anmiaorsContainer.get(i));
            animator.addListener(this);
            hashMap.put(animator, anmiaorsContainer.get(i));
            animators.add(animator);
        }

    }

    /**
     * Cancelling also delivers onAnimationEnd to each animator's listeners, which hides the views.
     * The queue is cleared first, so those callbacks find nothing left to start.
     */
    public void callAnimator() {
        if (animatorsData != null)
            animatorsData.clear();
        for (Animator animator : animators) {
            animator.cancel();
        }
    }

    private void addView(Animator animator) {
        ViewGroup viewGroup = (ViewGroup) hashMap.get(animator);
        // 这里容易发生空指针异常
        if (viewGroup == null) return;
        // Consumes the head of the queue; startAnimaton returns early on an empty queue, so an
        // item is there.
        View view = bindData(viewGroup, animatorsData.remove(0));
        if (view == null) {
            return;
        }
        // A view that is already attached, such as one reused for every item, is not added again.
        if (null == view.getParent()) {
            viewGroup.addView(view);
        }
        // The animator is tuned to the bound view's unconstrained width before it starts.
        updateAnimator(animator, measureWeight(view));
    }

    private void setVisibility(Animator animator, boolean isvisible) {
        View view = getViewByAnimator(animator);
        if (view != null) view.setVisibility(isvisible ? View.VISIBLE : View.GONE);
    }

    public float measureWeight(View view) {
        // UNSPECIFIED specs give the content's natural width, without the container clipping it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public void showAnimation(T entity) {
        if (EmptyUtils.isEmpty(animatorsData)) {
            animatorsData = new ArrayList<>();
        }
        animatorsData.add(entity);
        startAnimaton();
    }

    private void startAnimaton() {
        if (EmptyUtils.isEmpty(animatorsData)) { return; }
        for (Animator animator : animators) {
            Log.e("BaseBulletAnimator1", animator.isRunning() + "  " + getViewByAnimator(animator).getVisibility());
            // Only the first free animator takes the item. A container counts as free when its
            // animator is not running or the container is hidden.
            if (isNotRunning(animator)) {
                setVisibility(animator, true);
                addView(animator);
                animator.start();
                break;
            }
        }
    }

    protected boolean isNotRunning(Animator animator) {
        return !animator.isRunning() || getViewByAnimator(animator).getVisibility() == View.GONE;
    }

    private View getViewByAnimator(Animator animator) {
        return hashMap != null ? hashMap.get(animator) : null;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

        doEndSomeThing(animation);
    }

    /**
     * Newer platforms call the two-argument form and older ones the one-argument form; both lead
     * to the same end step.
     */
    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        doEndSomeThing(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    private void doEndSomeThing(Animator animation) {
        // Hiding the container first lets isNotRunning treat it as free even if the animator still
        // reports running, so startAnimaton can reuse it for the next item.
        setVisibility(animation, false);
        Log.e("BaseBulletAnimator1", "  onAnimationEnd" + getViewByAnimator(animation).getVisibility());
        startAnimaton();
    }
}
