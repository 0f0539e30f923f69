/*
 * A dialog that shows layout dialog_message_center_content and, on each resume, passes bottom
 * gravity, match-parent and 250.5 dp to setWindowAttr.
 */
package happy.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalveren.live.R;

import happy.ui.base.BaseDialogFragment;
import happy.util.DeviceInfo;

public class MessageCenterContentDialogFragment extends BaseDialogFragment  {

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_message_center_content;
    }

    @NonNull
    @Override
    protected void initView(View view) {
        final MessageCenterContentView messageCenterContentView = view.findViewById(R.id.view_message_content);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the window settings are applied again each time the dialog
        // returns to the foreground.
        setWindowAttr(Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(250.5f));
    }
}
