/*
 * A dialog that shows a title read from the "title" argument. Tapping the title invokes
 * OnOpenClickListener when one is set, and tapping cancel dismisses the dialog.
 */
package happy.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalveren.live.R;

import happy.ui.base.BaseDialogFragment;

/**
 * Description: 提示弹窗，点击标题回调，点击取消关闭
 */
public class MoreIsOpenFragment extends BaseDialogFragment {

    private OnOpenClickListener openClickListener;
    private TextView titleView, cancelView;

    @NonNull
    @Override
    protected void initView(View view) {
        // The fragment must be created with an arguments bundle; without one getArguments returns
        // null and this throws.
        String title = getArguments().getString("title");
        titleView = view.findViewById(R.id.open_title);
        cancelView = view.findViewById(R.id.open_cancel);
        titleView.setText(title);
        cancelView.setOnClickListener(v -> dismiss());
        // Tapping the title does not dismiss the dialog.
        titleView.setOnClickListener(v -> {
            if (openClickListener != null) {
                openClickListener.onOpenClick();
            }
        });
    }

    public interface OnOpenClickListener {
        void onOpenClick();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_more_isopen;
    }
}
