/*
 * Base dialog for sending a gift. onCreate sets the coin_dialog layout and then binds the send
 * button, and a tap on that button goes through onClick to the subclass's onSendGift. The button
 * must be looked up after setContentView, because findViewById only searches the content that has
 * already been set.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalveren.live.R;

public abstract class BaseGiftDialog extends Dialog implements View.OnClickListener {

    View sendGiftBtn;

    public BaseGiftDialog(Context context) {
        super(context, R.style.ShareDialog);
    }

    private void bindSendGiftButton() {
        sendGiftBtn = findViewById(R.id.sendgiftBtn);
        sendGiftBtn.setOnClickListener(this);
    }

    public abstract void onSendGift();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendgiftBtn:
                onSendGift();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coin_dialog);

        bindSendGiftButton();
    }
}
