/*
 * Password prompt that hashes the typed text with Md5Util and compares it, ignoring case, with the
 * stored password given to the constructor. The right button checks the trimmed input. The other
 * button hides the keyboard and closes through the cancel of the subclass. onResult reports
 * success with the typed text, or failure with null once the tries run out.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalveren.live.R;

import happy.util.ToastUtil;
import happy.util.Md5Util;

public abstract class PasswordDialog extends Dialog implements
        View.OnClickListener {
    public abstract void onResult(boolean ok, String input);

    /**
     * Counts down on each wrong attempt that is not empty, and is not reset while this dialog
     * instance lives. Trace: 3 becomes 2, then 1, each time with a hint showing the count; the
     * third wrong attempt reaches 0, reports failure and dismisses.
     */
    int remainingTries = 3;
    private InputMethodManager inputMethodManager = null;
    Context context;
    String password;
    EditText input;

    public PasswordDialog(Context context, String password) {
        super(context, R.style.Theme_DataSheet);
        this.context = context;
        this.password = password;
    }

    public void verifyPassword(String pwd) {
        // An empty entry only shows a toast and does not use up a try.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showResource(R.string.pwd_is_null);
            return;
        }
        // A null stored password never matches, so every attempt counts as wrong.
        if (password != null && password.equalsIgnoreCase(Md5Util.md5(pwd))) {
            onResult(true, pwd);
            // inputMethodManager is set in onCreate, so this method must not run before the dialog
            // is created.
            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            dismiss();
        } else {
            remainingTries--;
            if (remainingTries > 0) {
                input.setText("");
                input.setHint(context.getString(R.string.pwd_is_error_count, remainingTries));
                ToastUtil.showResource(R.string.pwd_is_error);
            } else {
                onResult(false, null);
                dismiss();
                ToastUtil.showResource(R.string.pwd_input_counts_over);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_button) {
            verifyPassword(input.getText().toString().trim());
        } else {
            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            dismiss();
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_input);
        input = (EditText) findViewById(R.id.editText1);
        findViewById(R.id.left_button).setOnClickListener(this);
        findViewById(R.id.right_button).setOnClickListener(this);
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Declared abstract, so subclasses replace the cancel of Dialog. Back presses and outside
     * touches, both enabled in onCreate, also call it, and it decides whether the dialog closes.
     */
    @Override
    public abstract void cancel();

}
