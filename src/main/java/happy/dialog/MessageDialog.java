package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalveren.live.R;

/**
 * One-button message dialog. The confirm text and listener are read in onCreate, so set them
 * before the first show. Without a listener the confirm button does nothing.
 */
public class MessageDialog extends Dialog {

    private final String message;
    private String confirmText;
    private View.OnClickListener confirmListener;

    public MessageDialog(Context context, String message, int themeResId) {
        super(context, themeResId);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
        // A null confirm text keeps the layout's own text.
        if (confirmText != null) {
            confirmView.setText(confirmText);
        }
        confirmView.setOnClickListener(confirmListener);
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
