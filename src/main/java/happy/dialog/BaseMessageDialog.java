/*
 * Base confirm/cancel dialog built on the dialog_simple layout. onCreate sets the layout and binds
 * the title, the content and two buttons. show then asks the subclass for a DialogInfo and copies
 * it into the views. Either button runs its hook and then closes the dialog.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalveren.live.R;

public abstract class BaseMessageDialog extends Dialog implements View.OnClickListener {

    TextView tvTitle;
    TextView tvContent;

    public BaseMessageDialog(Context context) {
        super(context, R.style.ShareDialog);
    }

    void initViews() {
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        tvContent = (TextView) this.findViewById(R.id.tv_content);
        TextView tvSure = (TextView) this.findViewById(R.id.tv_sure);
        TextView tvCancle = (TextView) this.findViewById(R.id.tv_cancle);
        tvSure.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the sure and cancel views get this listener here, so any view that is not the
        // cancel one counts as confirm; the dismiss runs after whichever hook was called.
        if (v.getId() == R.id.tv_cancle) {
            onCancel();
        } else {
            onConfirm();
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple);
        initViews();
    }

    public void onCancel() {
    }

    public class DialogInfo {
        public String title;
        public String content;
    }

    public abstract void onConfirm();

    public abstract DialogInfo getInfo();

    DialogInfo info;

    /**
     * A null DialogInfo leaves both views unchanged, and a null or empty title or content keeps
     * the text the layout already shows.
     */
    void fillInfo() {
        this.info = getInfo();
        if (info != null) {
            if (!TextUtils.isEmpty(info.title)) {
                tvTitle.setText(info.title);
            }
            if (!TextUtils.isEmpty(info.content)) {
                tvContent.setText(info.content);
            }
        }
    }

    public void show() {
        super.show();
        // This must run after super.show(), because the first show triggers onCreate, and tvTitle
        // and tvContent stay null until initViews has run.
        fillInfo();
    }
}
