/*
 * Hosts a subclass's content view inside a bottom sheet, shown in a full-width dialog window
 * pinned to the bottom of the screen. During onCreateView it wires the sheet behavior, attaches
 * the view from getContentView to the sheet, styles the window and expands the sheet. It then
 * installs back-key handling and runs doLogicFunc last, so subclasses can find their views in
 * mRootView. The optional ValueCallback2 is told when the dialog becomes visible after onResume
 * and when it goes away as the view and fragment are destroyed. This lets a parent sheet react to
 * a child sheet.
 */
package happy.ui.pk;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zalveren.live.R;

import happy.ui.main.MainActivity;
import happy.util.LogUtil;

public abstract class BaseBottomSheetDialog extends AppCompatDialogFragment {
    public String TAG = getClass().getSimpleName();
    protected View mRootView;
    protected BottomSheetBehavior mBehavior;
    /**
     * Starting height, half the screen height taken from MainActivity when the fragment is
     * constructed (e.g. 1920 gives 960). It is replaced by the content's measured height once that
     * view is laid out.
     */
    protected int mDefaultHeight = MainActivity.screenHeight / 2;
    protected Context mContext;
    private FrameLayout bottomSheet;
    /**
     * Serves as both the sheet's hideable flag and the dialog's cancel-on-touch-outside flag;
     * onCreateView reloads it from getCanSlideDismiss.
     */
    private boolean mCancelable = true;       //是否向下滑动取消
    protected ValueCallback2 valueCallBack;


    /**
     * Posts the notification 200 ms later on the root view's queue and checks the callback again
     * when it runs, since it may have been cleared meanwhile. mRootView must already exist.
     */
    private void callValueCallBack(final boolean shown) {
        if (valueCallBack != null) {
            /**延迟回调*/
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (valueCallBack != null) {
                        valueCallBack.onShown(shown);
                    }
                }
            }, 200);
        }
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback
            = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // A sheet dragged fully down ends in STATE_HIDDEN; dismissing here closes the dialog
            // rather than leaving an empty window behind.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void onStop() {
        super.onStop();

        Log.e(TAG, "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        callValueCallBack(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.e(TAG, "onDestroyView");
        // Together with the immediate call in onDestroy, a listener can receive onShown(false)
        // more than once when the dialog closes.
        callValueCallBack(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        if (valueCallBack != null) {
            valueCallBack.onShown(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;

    }

    /**
     * Only the key-up of Back is routed to backAction, so the key-down and all other keys keep the
     * dialog's default handling. Returning true from backAction consumes the press.
     */
    private void initBackAction() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    return backAction();
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 点击返回键的回调
     * @return 是否拦截
     */
    protected boolean backAction() {
        return false;
    }

    /**
     * The transparent background and zero decor padding let the sheet reach the screen edges. The
     * window matches the parent's width, wraps the content's height and sits at the bottom.
     */
    private void setBottomLayout() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // 如果没有设置默认是居中
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomAnimation);

        }

    }
    protected abstract void doLogicFunc();
    protected abstract int getContentView();

    /**
     * 是否可以向下滑动隐藏
     * @return
     */
    protected boolean getCanSlideDismiss() {
        return mCancelable;
    }

    protected int getPeekHeight() {
        return mDefaultHeight;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dialog_bottom_sheet, container);
        bottomSheet = v.findViewById(R.id.design_bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottomSheet);
        mBehavior.setBottomSheetCallback(mBottomSheetCallback);
        // getCanSlideDismiss returns mCancelable by default, so a value passed to setCancelable
        // earlier is kept unless a subclass overrides the getter.
        mCancelable = getCanSlideDismiss();
        mBehavior.setHideable(mCancelable);
        getDialog().setCanceledOnTouchOutside(mCancelable);
        // mRootView is inflated only once and is reused when the view is recreated. Before reuse
        // it is detached from any previous parent, because a view can have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(getContentView(), container, false);
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        final View view = mRootView;
        // Clearing the sheet leaves the content view as its only child.
        if (bottomSheet.getChildCount() > 0) {
            bottomSheet.removeAllViews();
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        bottomSheet.addView(view);
        // The post runs after layout, so getHeight is the measured content height, and the sheet
        // container is resized to exactly that.
        view.post(new Runnable() {
            @Override
            public void run() {
                setDefaultHeight(view.getHeight());
                LogUtil.debug(TAG, " 弹窗高度 " + view.getHeight());

            }
        });
        setBottomLayout();

        // This is read before the posted resize runs, so the peek height comes from the initial
        // mDefaultHeight, e.g. half the screen.
        mBehavior.setPeekHeight(getPeekHeight());

        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        initBackAction();
        doLogicFunc();
        return v;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Only a change is applied. Before onCreateView, mBehavior is null and the value is just
        // stored, to be read through getCanSlideDismiss later.
        if (this.mCancelable != cancelable) {
            this.mCancelable = cancelable;
            if (mBehavior != null) {
                mBehavior.setHideable(cancelable);
            }
        }

    }

    /**
     * Sets the sheet container's layout height in pixels; until the sheet exists, only the field
     * is updated.
     */
    protected void setDefaultHeight(int height) {
        this.mDefaultHeight = height;
        if (null != bottomSheet) {
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            params.height = height;
            bottomSheet.setLayoutParams(params);
        }
    }

    public void setValueCallBack(ValueCallback2 valueCallBack) {
        this.valueCallBack = valueCallBack;
    }

    /**
     * onResult carries four strings passed up from nested sheets, and onShown reports whether the
     * sender is visible.
     */
    public interface ValueCallback2 {
        void onResult(String first, String second, String third, String fourth);
        void onShown(boolean shown);
    }

}
