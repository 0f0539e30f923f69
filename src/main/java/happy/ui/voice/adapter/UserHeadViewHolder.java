/*
 * View holder shared by both seat providers, with one helper that shows or hides the two speaking
 * views together.
 */
package happy.ui.voice.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

public class UserHeadViewHolder extends BaseViewHolder {
    public UserHeadViewHolder(View view) {
        super(view);

    }

    public void setSpeaking(boolean isSpeaking) {
        setVisible(R.id.voice_seat_sp_bg, isSpeaking);
        setVisible(R.id.voice_seat_sp, isSpeaking);
    }

}
