/*
 * Builds a two-button confirmation dialog whose button and message texts come from a subclass.
 * onCreate inflates the layout from layoutResId, then init asks the subclass for a DialogInfo.
 * init fills the three text views with its strings or with built-in defaults, and routes both
 * button clicks through onClick to the subclass's abstract handlers.
 */
package happy.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.zalveren.live.R;

public abstract class BaseDialog extends AppCompatDialog implements View.OnClickListener {
    /**
     * Plain holder of the three texts; a null or empty string makes init fall back to its default
     * text for that view.
     */
    public class DialogInfo {
        public String contentText;
        public String okText;
        public String cancelText;
    }


    protected TextView tvCancle;
    protected TextView tvOk;
    protected TextView tv_content;
    protected DialogInfo info;
    /**
     * Set only by the cancelable constructor; the theme constructor leaves it null.
     */
    protected Context context;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Uses the ShareDialog theme, and the one flag controls both back-key cancelling and
     * cancelling by a touch outside the window.
     */
    public BaseDialog(Context context, boolean cancelable) {
        this(context, R.style.ShareDialog);
        this.context = context;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * A subclass may return another layout, but it must still contain tv_cancle, tv_ok and
     * tv_content, since init looks them up and uses them without null checks.
     */
    protected int layoutResId() {
        return R.layout.dialog_base;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId());
        init();
    }


    private void init() {
        // A color value of 0 is fully transparent, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tvCancle = (TextView) findViewById(R.id.tv_cancle);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tv_content = (TextView) findViewById(R.id.tv_content);

        // Called once per onCreate; the result must not be null, because its fields are read
        // straight away.
        info = intiDialogInfo();
        if (TextUtils.isEmpty(info.cancelText)) {
            tvCancle.setText("取消");
        } else {
            tvCancle.setText(info.cancelText);
        }
        if (TextUtils.isEmpty(info.okText)) {
            tvOk.setText("确定");
        } else {
            tvOk.setText(info.okText);
        }

        if (TextUtils.isEmpty(info.contentText)) {
            tv_content.setText("系统提示");
        } else {
            tv_content.setText(info.contentText);
        }


        tvOk.setOnClickListener(this);
        tvCancle.setOnClickListener(this);

    }


    //init Dialog --------------Window
    private void initWindow() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams params = window.getAttributes();
        context.getResources().getDisplayMetrics();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);


    }


    @Override
    public void onClick(View v) {
        // The cancel view goes to rightButtonClick and the ok view to leftButtonClick; clicks on
        // any other view are ignored.
        switch (v.getId()) {
            case R.id.tv_cancle:
                rightButtonClick(this);
                break;

            case R.id.tv_ok:
                leftButtonClick(this);
                break;
        }
    }

    public abstract DialogInfo intiDialogInfo();

    public abstract void leftButtonClick(BaseDialog dialog);

    public abstract void rightButtonClick(BaseDialog dialog);
}
