/*
 * Shows a non-cancelable teen-mode notice with two actions. One opens WebViewActivity on the
 * adolescent index page, titled with the teen mode string; the other just closes the dialog.
 */
package happy.ui.teenager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalveren.live.R;

import happy.ui.WebViewActivity;
import happy.util.ApiUrls;

public class TeenModeTipDialog extends Dialog {

    TextView ignoreView,lookView;
    Context context;
    /**
     * The single-argument form applies the Dialog_Tip style and keeps the context that the look
     * action later uses to start the web page.
     */
    public TeenModeTipDialog(@NonNull Context context) {
        this(context, R.style.Dialog_Tip);
        this.context = context;
    }

    public TeenModeTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_teen_mode_tips);
        // Back presses and outside touches do not close the dialog, so one of the two buttons must
        // be pressed.
        setCancelable(false);

        ignoreView = findViewById(R.id.tv_teen_ignore);
        lookView = findViewById(R.id.tv_look);

        lookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("weburl", ApiUrls.getAdolescentIndexUrl());
                intent.putExtra("webtitle", context.getString(R.string.teen_mode));
                context.startActivity(intent);
                TeenModeTipDialog.this.dismiss();
            }
        });

        ignoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
