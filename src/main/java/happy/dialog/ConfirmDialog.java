/*
 * Confirmation dialog that builds its whole view in code: a padded content area, a divider line
 * and an optional row of cancel and submit buttons, inside a root 250 dp wide. Subclasses supply
 * the texts through getDialogInfo, plus their own content view when there is no message. Button
 * presses reach the subclass through onSubmit and onCancel. onCreate reads the public flags
 * leftAligned and singleButton, so they must be set before the dialog is first shown. Clicks do
 * not close the dialog by themselves; the handlers decide that.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.util.PixValue;

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * Left-aligns the message text instead of centring it; it has effect only when a message is
     * shown.
     */
    public boolean leftAligned = false;
    /**
     * When true, only the cancel button is added to the row; the submit button is still created
     * and configured but never displayed.
     */
    public boolean singleButton = false;
    Context context;
    protected Button cancelButton;
    protected Button submitButton;
    protected LinearLayout rootLayout;
    protected LinearLayout contentLayout;
    protected ConfirmInfo dialogInfo;

    /**
     * Uses the Dialog_Tip theme and allows back-key cancelling; the context is kept for string
     * lookups in onCreate.
     */
    public ConfirmDialog(Context context) {
        this(context, R.style.Dialog_Tip);
        setCancelable(true);
        this.context = context;
    }
    public ConfirmDialog(Context context, boolean singleButton) {
        this(context, R.style.Dialog_Tip);
        setCancelable(true);
        this.singleButton = singleButton;
        this.context = context;
    }

    /**
     * Does not call setCancelable, so the Dialog default applies.
     */
    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Called from onClick for the submit-tagged button; it does not dismiss the dialog itself.
     */
    public abstract void onSubmit(ConfirmDialog dialog);

    public abstract void onCancel(ConfirmDialog dialog);

    /**
     * Called once in onCreate, where its result is dereferenced without a check, so it must not
     * return null.
     */
    public abstract ConfirmInfo getDialogInfo();

    /**
     * Used only when the message is null or empty, and stretched to fill the content area.
     */
    public abstract View getContentView();

    /**
     * Overriding this to return false leaves out the button row, and both button fields stay null.
     */
    public boolean hasButtons() {
        return true;
    }

    /**
     * Row width: an 88 dp cancel button, a 9 dp right margin, a 42 dp start margin and an 88 dp
     * submit button make 227 dp, inside the 250 dp root. Overrides must still assign submitButton,
     * because onCreate sets its listener without a null check whenever hasButtons is true.
     */
    public View createButtons() {
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(
                PixValue.dip.valueOf(88), PixValue.dip.valueOf(32));
        cancelButtonParams.rightMargin = PixValue.dip.valueOf(9);

        LinearLayout.LayoutParams submitButtonParams = new LinearLayout.LayoutParams(
                PixValue.dip.valueOf(88), PixValue.dip.valueOf(32));
        submitButtonParams.setMarginStart(PixValue.dip.valueOf(42));
        cancelButton = new Button(getContext());
        cancelButton.setTextSize(14);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundResource(R.drawable.dialog_txt_bg_shape);
        cancelButton.setTextColor(Color.parseColor("#6d6d6d"));
        cancelButton.setPadding(0, PixValue.dip.valueOf(3), 0,
                PixValue.dip.valueOf(3));
        submitButton = new Button(getContext());
        submitButton.setTextSize(14);
        submitButton.setTextColor(Color.parseColor("#ffffff"));
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setBackgroundResource(R.drawable.dialog_submit_bg_shape);
        submitButton.setPadding(0, PixValue.dip.valueOf(3), 0,
                PixValue.dip.valueOf(3));
        buttonLayout.addView(cancelButton, cancelButtonParams);
        if(!singleButton){
            buttonLayout.addView(submitButton, submitButtonParams);
        }
        return buttonLayout;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            // button tags set in onCreate: 3277 submit, 3837 cancel
            switch ((Integer) view.getTag()) {
                case 3277:
                    onSubmit(this);
                    break;
                case 3837:
                    onCancel(this);
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new LinearLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setBackgroundResource(R.drawable.dialog_bg_shape);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.setPadding(PixValue.dip.valueOf(25),
                PixValue.dip.valueOf(25), PixValue.dip.valueOf(25), 0);

        ImageView divLineView = new ImageView(getContext());
        LinearLayout.LayoutParams divLineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                PixValue.dip.valueOf(1));
        divLineParams.bottomMargin = PixValue.dip.valueOf(12);
        divLineParams.topMargin = PixValue.dip.valueOf(18);
        divLineParams.setMarginStart(PixValue.dip.valueOf(16));
        divLineParams.setMarginEnd(PixValue.dip.valueOf(16));
        divLineView.setLayoutParams(divLineParams);
        divLineView.setBackgroundColor(Color.parseColor("#e3e3e3"));
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(0, 0, 0, PixValue.dip.valueOf(15));
        // Children stack vertically in this order: content, divider, then buttons.
        rootLayout.addView(contentLayout);
        rootLayout.addView(divLineView);
        if (hasButtons()) {
            LinearLayout buttonLayout = (LinearLayout) createButtons();
            rootLayout.addView(buttonLayout, buttonLayoutParams);
        }

        // Width is fixed at 250 dp converted to pixels; height follows the content.
        setContentView(rootLayout, new ViewGroup.LayoutParams(
                PixValue.dip.valueOf(250), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogInfo = getDialogInfo();

        if (hasButtons()) {
            if (cancelButton != null) {
                cancelButton.setOnClickListener(this);
                cancelButton.setTag(3837);
                // A null or empty cancelText falls back to the cancel string resource; submitText
                // below works the same way with the ok string.
                if (TextUtils.isEmpty(dialogInfo.cancelText)) {
                    cancelButton.setText(context.getString(R.string.cancel));
                } else {
                    cancelButton.setText(dialogInfo.cancelText);
                }
            }

            submitButton.setOnClickListener(this);
            submitButton.setTag(3277);
            if (TextUtils.isEmpty(dialogInfo.submitText)) {
                submitButton.setText(context.getString(R.string.ok));
            } else {
                submitButton.setText(dialogInfo.submitText);
            }
        }

        // A null or empty message selects the subclass view; otherwise a plain text view shows the
        // message.
        if (TextUtils.isEmpty(dialogInfo.message)) {
            View v = getContentView();
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            contentLayout.addView(v);
        } else {
            TextView textView = new TextView(getContext());
            textView.setTextColor(Color.parseColor("#6d6d6d"));
            textView.setText(dialogInfo.message);
            textView.setTextSize(16);
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (leftAligned) {
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                textView.setGravity(Gravity.CENTER);
            }
            contentLayout.addView(textView);
        }
    }

    /**
     * Non-static inner class, so instances are created through a ConfirmDialog, for example inside
     * the getDialogInfo of a subclass. Null or empty button texts mean the default strings.
     */
    public class ConfirmInfo {
        public String message;
        public String submitText;
        public String cancelText;

    }
}
