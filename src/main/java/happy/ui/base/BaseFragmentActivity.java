/*
 * Base activity that registers itself on ActivityStack when created and deregisters when
 * destroyed. On API 19 and above it also makes the status bar translucent and gives it a
 * transparent tint.
 */
package happy.ui.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.zalveren.lib.util.SystemBarTintManager;
import com.zalveren.live.R;

import happy.application.ActivityStack;

public class BaseFragmentActivity extends FragmentActivity {
    public FragmentActivity activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is paired with finishActivity in onDestroy.
        ActivityStack.push(this);

        activity = this;
        // The activity field is assigned first because setTranslucentStatus reads the window
        // through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.transparent);
        }
    }

    @Override
    protected void onDestroy() {
        setContentView(R.layout.ac_null);
        super.onDestroy();
        ActivityStack.finishActivity(this);

        activity = null;
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // True sets the translucent-status bit and false clears it, leaving the other window flags
        // unchanged.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
