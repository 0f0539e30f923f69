/*
 * Base for bottom-anchored dialog fragments whose content comes from a subclass layout. onCreate
 * stores the hosting activity as the context. onCreateDialog then builds a title-less dialog
 * around the inflated layout, lets the subclass configure it through setupDialog, and sizes it to
 * full width and content height at the bottom of the screen. show adds the fragment with a commit
 * that tolerates state loss and runs it at once. startCount is raised by show and by each onStart,
 * so the dialog closes itself after repeated starts.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalveren.live.R;

import happy.util.EmptyUtils;

public abstract class BaseDialogFragment extends DialogFragment implements
        View.OnTouchListener {

    /**
     * applyWindowSize applies this to outside-touch cancelling; when it is false, the back key is
     * also swallowed.
     */
    private boolean cancelable = true;
    private int startCount;
    /**
     * Set from the hosting activity in onCreate, which runs before onCreateDialog uses it.
     */
    protected Context context;
    private View contentView;
    private Dialog dialog;

    /**
     * Inflating with a null parent means the root layout parameters of the layout are not applied,
     * so the window size set later decides the size. Outside touches are turned off here and then
     * set again from cancelable in applyWindowSize.
     */
    private void createDialog() {
        dialog = new Dialog(context, R.style.CommonDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(getLayoutId(),
                null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        if (EmptyUtils.isNotEmpty(contentView)) contentView.setOnTouchListener(this);
    }

    /**
     * Anchors the window at the bottom with a transparent background and the subclass animation
     * style, using the given pixel values or MATCH_PARENT/WRAP_CONTENT. With cancelable false,
     * KEYCODE_BACK returns true and is consumed, so only code can close the dialog.
     */
    protected void applyWindowSize(int width, int height) {
        dialog.setCanceledOnTouchOutside(cancelable);
        Window win = dialog.getWindow();
        win.setBackgroundDrawableResource(R.drawable.transparent);
        WindowManager.LayoutParams params = win.getAttributes();
        win.setWindowAnimations(getAnimationStyle());
        params.height = height;
        params.width = width;
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
        if (!cancelable) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Resetting here lets the restart count begin again from zero after a later show.
        startCount = 0;
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With showsDialog off, the superclass skips its own dialog handling in onActivityCreated.
        // The flag is switched back on afterwards, and the steps below attach the view, the owner
        // activity and the saved dialog state themselves.
        if (getShowsDialog()) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        if (!getShowsDialog()) {
            setShowsDialog(true);
        }
        View view = getView();
        if (view != null) {
            // A view that already sits inside a parent cannot become the dialog content, so this
            // fails at once.
            if (view.getParent() != null) {
                throw new IllegalStateException(
                        "can`t be attached to a container view");
            }
            getDialog().setContentView(view);
        }
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            getDialog().setOwnerActivity(fragmentActivity);
        }
        if (savedInstanceState != null) {
            // Reads the dialog state that DialogFragment saves under this key.
            Bundle bundle = savedInstanceState.getBundle("android:savedDialogState");
            if (bundle != null) {
                getDialog().onRestoreInstanceState(bundle);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Order matters: the dialog and its content view must exist before setupDialog, and sizing
        // comes last so it applies to the configured window.
        createDialog();
        setupDialog(dialog);
        applyWindowSize(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    protected abstract void setupDialog(Dialog dialog);

    @Override
    public void onStart() {
        super.onStart();
        // dismiss once the dialog has been started more than twice without being dismissed
        if (startCount > 2) {
            dismissAllowingStateLoss();
        }
        // Trace: show sets 1, and the first and second onStart see 1 and 2, so both pass. The
        // third sees 3 and dismisses, which resets the count to 0, and this increment then leaves
        // 1.
        startCount++;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards each touch on the content view to the activity; returning false lets the view
        // keep handling the touch as usual.
        getActivity().dispatchTouchEvent(event);
        return false;
    }

    /**
     * Subclasses may override this to give another window animation style; applyWindowSize reads
     * it.
     */
    protected int getAnimationStyle() {
        return R.style.bottom_top_anim_style;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // A fragment that is already added and showing as a dialog is dismissed before it is added
        // again.
        if (isAdded() && getShowsDialog()) {
            dismissAllowingStateLoss();
        }
        ft.add(this, tag);
        // commitAllowingStateLoss lets show work even after the activity has saved its state.
        ft.commitAllowingStateLoss();
        startCount++;
        // Runs the add right away, so the fragment is attached when show returns.
        manager.executePendingTransactions();
    }

    /**
     * Layout resource that createDialog inflates as the dialog content.
     */
    protected abstract int getLayoutId();
}
