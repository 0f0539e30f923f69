/*
 * Input dialog with a title, content text, an edit field, and sure and cancel labels from a fixed
 * layout. onCreate inflates the layout, and initView wires the views and calls setView, which
 * fills them from setDialogInfo of the subclass. show calls setView again after the dialog is
 * shown, so each showing refreshes the texts and clears the input. On the first show,
 * setDialogInfo therefore runs twice. Either label reports to the subclass and then dismisses the
 * dialog.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalveren.live.R;

public abstract class InputDialog extends Dialog implements
        View.OnClickListener
{
    public DialogInfo dialogInfo;
    public TextView vTitle;
    public TextView vContent;
    public EditText vInput;

    public InputDialog(Context context)
    {
        super(context, R.style.ShareDialog);
    }

    void initView()
    {
        vTitle = (TextView) findViewById(R.id.tv_title);
        vContent = (TextView) findViewById(R.id.tv_content);
        TextView sureView = (TextView) findViewById(R.id.tv_sure);
        TextView cancleLabel = (TextView) findViewById(R.id.tv_cancle);
        sureView.setOnClickListener(this);
        cancleLabel.setOnClickListener(this);
        vInput = (EditText) findViewById(R.id.ed_input);
        setView();
    }

    @Override
    public void onClick(View view)
    {
        // Only the sure and cancel labels have this listener, so any other id counts as sure.
        if (view.getId() == R.id.tv_cancle)
        {
            clickCancel();
        } else
        {
            // Passes the current text of the edit field, read before dismiss.
            clickSure(vInput.getText());
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_input);

        initView();
    }

    public void setView()
    {
        dialogInfo = setDialogInfo();
        // With no info, the views keep their text and the input is not cleared. An empty field
        // also leaves the matching view unchanged, so a title from an earlier show stays.
        if (dialogInfo != null)
        {
            if (!TextUtils.isEmpty(dialogInfo.title))
                vTitle.setText(dialogInfo.title);
            if (!TextUtils.isEmpty(dialogInfo.content))
                vContent.setText(dialogInfo.content);
            if (!TextUtils.isEmpty(dialogInfo.hint))
                vInput.setHint(dialogInfo.hint);
            vInput.setText("");
        }
    }

    /**
     * Called on every setView, so it may return fresh texts each time.
     */
    public abstract DialogInfo setDialogInfo();

    @Override
    public void show()
    {
        super.show();
        setView();
    }

    public abstract void clickSure(CharSequence value);

    /**
     * Does nothing by default; override it to react to cancel before the dialog dismisses.
     */
    public void clickCancel()
    {

    }

    public class DialogInfo
    {
        public String title;
        public String content;
        public String hint;
    }
}
