/*
 * Queues bullet data and notifies registered observers whenever an item is added, so an observer
 * can take items in order with getCurrentData and build views through the subclass's bindData,
 * genertAnimator and updateAnimator.
 */
package happy.view.floatView;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import happy.util.EmptyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * @Classname BulletAdapter
 */
public abstract class BulletAdapter<T> extends Observable implements FloatBulletMarker {
    private List<T> datas;

    protected void clearData() {
        if (EmptyUtils.isEmpty(datas)) {
            return;
        }
        datas.clear();
    }

    public List<T> getDatas() {
        return datas;
    }

    /**
     * 显示动画
     */
    public void showAnimation(T entity) {
        // A fresh list replaces an empty or null one before the item is appended.
        if (EmptyUtils.isEmpty(datas)) {
            datas = new ArrayList<>();
        }
        datas.add(entity);
        notifyDataChanged();
    }

    // 动画执行完毕后 恢复默认状态
    public void onBulletAnimationEnd(Animator animator, View view) {
        if (view != null && view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }
    }

    // 生成对象
    protected abstract View bindData(T data);

    // 生成动画
    public abstract Animator genertAnimator(View view);

    public abstract void updateAnimator(Animator animator, float vWidth);

    public T getCurrentData() {
        if (EmptyUtils.isEmpty(datas)) {
            return null;
        }
        // Removes and returns the oldest item, or null when nothing is queued.
        return datas.remove(0);
    }

    public void registerObservable(Observer observer) {
        addObserver(observer);
    }

    public void unRegisterObservable() {
        deleteObservers();
    }

    public void notifyDataChanged() {
        // java.util.Observable only notifies after setChanged, so without it observers would not
        // hear of the new item.
        setChanged();
        notifyObservers();
    }

    public int getVisibleType() {
        return View.GONE;
    }
}
