/*
 * Bottom settings dialog for a voice room with a count label, a voice checkbox and cancel/OK
 * buttons. onCreate inflates the layout, sets the window to full width at the bottom with the
 * person_anim_style animations, and binds the views. OK reports the checkbox state to the
 * StateChangeListener, when one is set, and then dismisses; cancel only dismisses.
 */
package happy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.ui.live.StateChangeListener;

public class VoiceRoomSettingDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private TextView countText;
    /**
     * May be null; OK then just closes the dialog without reporting anything.
     */
    private StateChangeListener listener;
    private CheckBox voiceCheck;

    public VoiceRoomSettingDialog(Activity activity) {
        super(activity, R.style.Dialog_Tip);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.dialog_voiceroom_setting, null));
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.person_anim_style);

        countText = findViewById(R.id.tv_count_content);
        // The count is always formatted with 9 and does not depend on any data passed in.
        countText.setText(activity.getString(R.string.voice_room_count, 9));
        voiceCheck = findViewById(R.id.cb_vocie);
        findViewById(R.id.btn_cancle).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are bound to this listener; any other id falls through without
        // action.
        switch (v.getId()) {
            case R.id.btn_cancle:
                dismiss();
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    // The checkbox is read at the moment OK is tapped, so a change followed by
                    // cancel is never reported.
                    listener.onStateChanged(voiceCheck.isChecked());
                }
                dismiss();
                break;

        }
    }

    public void setListener(StateChangeListener listener) {
        this.listener = listener;
    }
}
