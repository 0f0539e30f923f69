/*
 * Connects the sheet's six TextView fields to views in the inflated layout and clears them again.
 * The constructor looks up each id and fails if a view is missing or has the wrong type. unbind
 * nulls the fields and drops the target, so a second unbind throws.
 */
package happy.ui.voice.df;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalveren.live.R;

public class VoiceBottomOptDF_ViewBinding implements Unbinder {
    private VoiceBottomOptDF target;

    @UiThread
    public VoiceBottomOptDF_ViewBinding(VoiceBottomOptDF target, View source) {
        this.target = target;

        // Each lookup throws with the quoted field name when the id is absent, so the layout and
        // these fields must stay in step.
        target.voiceOptSend = Utils.findRequiredViewAsType(source, R.id.voice_opt_send, "field 'voiceOptSend'", TextView.class);
        target.voiceOptMute = Utils.findRequiredViewAsType(source, R.id.voice_opt_mute, "field 'voiceOptMute'", TextView.class);
        target.voiceOptChat = Utils.findRequiredViewAsType(source, R.id.voice_opt_chat, "field 'voiceOptChat'", TextView.class);
        target.voiceOptMic = Utils.findRequiredViewAsType(source, R.id.voice_opt_mic, "field 'voiceOptMic'", TextView.class);
        target.voiceOptManager = Utils.findRequiredViewAsType(source, R.id.voice_opt_manager, "field 'voiceOptManager'", TextView.class);
        target.voiceOptDetail = Utils.findRequiredViewAsType(source, R.id.voice_opt_detail, "field 'voiceOptDetail'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VoiceBottomOptDF target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the fields makes any later unbind fail at the check above.
        this.target = null;

        target.voiceOptSend = null;
        target.voiceOptMute = null;
        target.voiceOptChat = null;
        target.voiceOptMic = null;
        target.voiceOptManager = null;
        target.voiceOptDetail = null;
    }
}
