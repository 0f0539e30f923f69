/*
 * Base for the login-flow panels: a subclass builds its content in initView, which runs during
 * construction only with an Activity context, and reports actions through one LoginViewListener.
 * Back requests, from goBack or the five back buttons, become onBack with the view's type, and are
 * dropped while no listener is set.
 */
package happy.ui.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalveren.live.R;

public abstract class BaseLoginView extends RelativeLayout implements View.OnClickListener {
    /**
     * Values a subclass may store in type to identify itself to the listener.
     */
    public static final int LOGIN_VIEW_REGISTER = 0;
    public static final int LOGIN_VIEW_PHONE = 1;
    public static final int LOGIN_VIEW_FORGET = 2;
    public static final int LOGIN_VIEW_SHUIJING = 3;
    public static final int LOGIN_VIEW_EDIT = 4;
    protected Activity context;
    protected int type;
    protected LoginViewListener listener;

    public BaseLoginView(Context context) {
        this(context, null);
    }

    public BaseLoginView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute.
        this(context, attrs, -1);
    }

    public BaseLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // For a non-Activity context, context stays null and initView is skipped. Otherwise
        // initView runs before any subclass field initializers.
        if (context instanceof Activity) {
            this.context = (Activity) context;
            initView();
        }
    }

    protected String getString(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Formats the resource string with string as its only argument.
     */
    protected String getString(int resId, String string) {
        return context.getResources().getString(resId, string);
    }

    protected abstract void initView();

    protected void goBack() {
        if (listener != null) {
            listener.onBack(type);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other id do nothing here.
        switch (v.getId()) {
            case R.id.register_back_Btn:
            case R.id.phone_back_Btn:
            case R.id.forget_back_Btn:
            case R.id.shuijing_back_Btn:
            case R.id.edit_back_Btn:
                if (listener != null) {
                    listener.onBack(type);
                }
                break;
        }

    }

    public void setListener(LoginViewListener listener) {
        this.listener = listener;
    }

    public interface LoginViewListener {
        void onLogin(int loginType, String userId, String psw);

        void onBack(int loginType);
    }
}
