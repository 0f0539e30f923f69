/*
 * A base tip dialog that uses the tip style and the shared voice dialog layout, with its content
 * text set to a fixed prompt string and both buttons simply dismissing it; subclasses override
 * intiDialogInfo and the button handlers to change the text and add an action after dismissal.
 */
package happy.ui.voice.df;

import android.content.Context;

import com.zalveren.live.R;

import happy.dialog.BaseDialog;

public abstract class CommonTipDialog extends BaseDialog {


    public CommonTipDialog(Context context, boolean showButton) {
        super(context, R.style.Dialog_Tip);
        this.context = context;
        // The showButton flag only decides whether the back key and a touch outside cancel the
        // dialog.
        setCancelable(showButton);
        setCanceledOnTouchOutside(showButton);
    }

    @Override
    public DialogInfo intiDialogInfo() {
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.contentText = getTitle();
        return dialogInfo;
    }

    public String getTitle() {
        return "系统提示";
    }

    @Override
    public void leftButtonClick(BaseDialog dialog) {
        dismiss();
    }

    @Override
    public void rightButtonClick(BaseDialog dialog) {
        dismiss();
    }

    @Override
    public int layoutResId() {
        return R.layout.dialog_voice_common;
    }

}
