/*
 * Base for dialog fragments that use a transparent, title-less window whose width, height and
 * gravity can come from the arguments. onCreate reads the "webHeight", "webWith" and "gravity"
 * keys before any window exists. onCreateDialog styles the dialog, onCreateView inflates the
 * subclass layout, and onViewCreated passes that layout to initView. onStart then applies the
 * stored gravity and size, because window attributes can only be set once the dialog exists.
 * showDialog adds the fragment under its simple class name, and onDismiss forwards to an optional
 * DismissListener.
 */
package happy.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalveren.live.R;

/**
 * 对话框fragment
 *
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Default size is full width and content height, anchored to the bottom. getExtract may
     * override these values, and onStart applies them.
     */
    protected int DFHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int DFWith = ViewGroup.LayoutParams.MATCH_PARENT;
    protected int gravity = Gravity.BOTTOM;
    /**
     * When true, setWindowAttr sets dimAmount to 0, so the content behind the dialog is not
     * darkened.
     */
    public boolean isBackTrans = true;
    private Dialog dialog;
    private DismissListener onDismissListener;
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtract();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle is called before super.onCreateDialog so that the Dialog_Tip theme applies to
        // the dialog built here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Tip);
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and shape show
            // through.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    public void getExtract() {
        if (getArguments() != null) {
            // A key missing from the bundle keeps the current field value. For example, passing
            // only "gravity" keeps MATCH_PARENT width and WRAP_CONTENT height.
            DFHeight = getArguments().getInt("webHeight", DFHeight);
            DFWith = getArguments().getInt("webWith", DFWith);
            gravity = getArguments().getInt("gravity", gravity);
            // initArgs is reached only when arguments exist, and it receives the same bundle.
            initArgs(getArguments());
        }
    }

    protected void initArgs(@NonNull Bundle bundle) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        // Inflating with a null parent drops the root's layout params; the dialog's size comes
        // from setWindowAttr instead.
        View view = inflater.inflate(getLayoutResId(), null);
        return view;
    }

    public abstract int getLayoutResId();

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != onDismissListener) {
            onDismissListener.onDismiss();
        }
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    protected abstract void initView(@NonNull View view);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied on every start, so the stored fields win over any earlier one-off
        // setWindowAttr call.
        setWindowAttr(gravity, DFWith, DFHeight);
    }

    /**
     * Applies the new gravity at once with MATCH_PARENT width and WRAP_CONTENT height. It does not
     * change the gravity, DFWith or DFHeight fields, so the next onStart restores the stored
     * values.
     */
    public void setGravity(int gravity) {
        setWindowAttr(gravity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnDismissListener(DismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setWindowAttr(int gravity, int width, int height) {
        Dialog dialog = getDialog();
        // Returns without effect before onCreateDialog has produced a dialog.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        // dimAmount is changed only when isBackTrans is true; otherwise the theme's dim stays.
        if (isBackTrans) params.dimAmount = 0f;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
    }

    public void showDialog(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        if (isShowing()) {
            return;
        }
        // The tag is the subclass's simple name, so this method adds at most one instance of each
        // dialog class to fm.
        String tag = getClass().getSimpleName();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {//已存在同名fragment则不再显示
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the dialog be shown after the host has saved its state, but
        // that addition may be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
