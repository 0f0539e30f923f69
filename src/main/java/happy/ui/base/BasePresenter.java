package happy.ui.base;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import happy.ui.live.ResourceHolder;
import happy.ui.live.RoomControlUtils;

/**
 * Presenter base that holds a parent view and an activity. reset hands this presenter to
 * RoomControlUtils.release, while clear and destroy throw NullPointerException unless a subclass
 * overrides them.
 */
public class BasePresenter implements ResourceHolder {
    protected FragmentActivity mActivity;
    protected View mParentView;

    public BasePresenter(View view, FragmentActivity activity) {
        mParentView = view;
        mActivity = activity;
    }

    @Override
    public void clear() {
        throw null;
    }

    @Override
    public void reset() {
        RoomControlUtils.release(this);
    }

    @Override
    public void destroy() {
        throw null;
    }
}
