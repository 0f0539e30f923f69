/*
 * Collects a short text message and hands it to the subclass. onCreate sets the dialog_zy layout,
 * then initView binds the tip label, the edit box and the submit button. Every edit refreshes the
 * tip with how many characters remain out of 20. Submit passes non-empty text to clickSure, clears
 * the box and dismisses.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.util.ToastUtil;

public abstract class GiftMessageDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so the text watcher can format the tip string.
     */
    Context context;

    TextView tipTxt;
    EditText zy_Edit;

    GiftMessageDialog zhengyanDialog;

    public GiftMessageDialog(Context context) {
        super(context, R.style.Dialog_Tip);
        this.context = context;
    }

    private void initView() {
        tipTxt = (TextView) findViewById(R.id.zy_tip);
        zy_Edit = (EditText) findViewById(R.id.zy_content);
        Button btn = (Button) findViewById(R.id.zy_submit);
        zy_Edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = zy_Edit.getText().toString();
                // The remaining count is 20 minus the current length and is not clamped, so 5
                // typed characters show 15 and 23 characters show -3.
                tipTxt.setText(context.getString(R.string.report_remain, 20 - content.length()));
            }
        });
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zy_submit:
                String zy_content = zy_Edit.getText().toString();
                // Empty input only shows a toast; the dialog stays open and clickSure is not
                // called.
                if (TextUtils.isEmpty(zy_content)) {
                    ToastUtil.showToast("请输入赠言消息！");
                } else {
                    clickSure(zy_content);

                    // The box is cleared before dismissing, so the same instance opens empty the
                    // next time it is shown.
                    zy_Edit.setText("");
                    dismiss();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_zy);

        initView();
    }

    public abstract void clickSure(String zy_content);
}
