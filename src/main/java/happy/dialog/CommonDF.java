/*
 * Shows a centred dialog with a title, a message, an ok button and an optional cancel button, all
 * texts given as string resource ids. The constructors store the ids both in fields and in the
 * argument bundle, so initArgs can restore them when the framework rebuilds the fragment. initView
 * then binds the views through ButterKnife and fills them, and onDestroyView releases the binding.
 */
package happy.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalveren.live.R;

import happy.ui.base.BaseDialogFragment;
import happy.util.PixValue;

public class CommonDF extends BaseDialogFragment {


    @Override
    public int getLayoutResId() {
        return R.layout.dialog_common;
    }

    Unbinder unbinder;

    @BindView(R.id.tv_title)
    TextView vTitle;
    @BindView(R.id.tv_content)
    TextView vContent;
    @BindView(R.id.tv_cancel)
    TextView vCancel;

    private int titleRes;
    private int contentRes;
    private boolean showCancel;
    private Callback callback;

    /**
     * Used when the framework recreates the dialog; the texts come back from the arguments.
     */
    public CommonDF() {
        this(0, 0, false, null);
    }

    /**
     * @param contentRes 内容文字id
     * @param showCancel 是否显示取消键
     */
    public CommonDF(int contentRes, boolean showCancel) {
        this(contentRes, showCancel, null);
    }

    /**
     * The title defaults to R.string.tips.
     */
    public CommonDF(int contentRes, boolean showCancel, Callback callback) {
        this(R.string.tips, contentRes, showCancel, callback);
    }

    /**
     * @param titleRes   标题文字id
     * @param contentRes 内容文字id
     * @param showCancel 是否显示取消键
     * @param callback   回调
     */
    public CommonDF(int titleRes, int contentRes, boolean showCancel, Callback callback) {
        this.titleRes = titleRes;
        this.contentRes = contentRes;
        this.showCancel = showCancel;
        this.callback = callback;
        // The callback is not put in the bundle, so after a rebuild through the no-argument
        // constructor it is null and ok only dismisses.
        Bundle args = new Bundle();
        args.putInt("titleRes", titleRes);
        args.putInt("contentRes", contentRes);
        args.putBoolean("showCancel", showCancel);
        setArguments(args);
        isBackTrans = false;
        gravity = Gravity.CENTER;
        DFWith = PixValue.dip.valueOf(280);
    }


    @Override
    protected void initArgs(@NonNull Bundle bundle) {
        titleRes = bundle.getInt("titleRes");
        contentRes = bundle.getInt("contentRes");
        showCancel = bundle.getBoolean("showCancel");
    }

    @NonNull
    @Override
    protected void initView(View view) {
        unbinder = ButterKnife.bind(this, view);
        vTitle.setText(titleRes);
        vContent.setText(contentRes);
        // When showCancel is true the cancel view keeps whatever visibility the layout gives it;
        // only false hides it with GONE, so it also takes no space.
        if (!showCancel) {
            vCancel.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.tv_ok)
    public void ok() {
        // The callback runs before the dialog is dismissed; with no callback the button just
        // closes the dialog.
        if (callback != null) {
            callback.call();
        }
        dismiss();
    }

    @OnClick(R.id.tv_cancel)
    public void cancel() {
        dismiss();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding comes after super; the binder clears the view fields and click listeners, and
        // a second unbind throws.
        unbinder.unbind();
    }
}
