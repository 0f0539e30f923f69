/*
 * Common fragment base that caches the context and root view, keeps a self reference, passes
 * arguments to getExtraData and, by default, makes the host activity's status bar translucent.
 * Arguments are read in onCreate before the status-bar setup, so a subclass can set isAllScreen to
 * false from getExtraData to skip that setup. On API 23 and up, the status bar is also switched to
 * light mode.
 */
package happy.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalveren.lib.util.SystemBarTintManager;
import com.zalveren.live.R;

import happy.util.LogUtil;

public class BaseFragment extends Fragment {
    protected Context mContext;
    protected View mParentView;
    protected static final String IS_ALL_SCREEN = "IS_ALL_SCREEN";
    public String TAG = getClass().getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only between those two calls.
     */
    public BaseFragment instance = null;
    public boolean isAllScreen = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        TAG = getClass().getSimpleName();
        LogUtil.debug(TAG, "onCreate time " + this);

        if (getArguments() != null) {
            getExtraData(getArguments());
        }
        if (isAllScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.transparent);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit with bitwise operations, keeping
            // every other window flag.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
        // setSystemUiVisibility replaces all system UI visibility flags on the decor view with
        // only LIGHT_STATUS_BAR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    protected void getExtraData(Bundle data) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken from getView() in onActivityCreated, so it is null before that callback.
        mParentView = getView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
