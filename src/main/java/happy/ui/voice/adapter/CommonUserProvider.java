/*
 * Binds every seat except the host's (view type 1) into the seat-head layout. convert first hides
 * the manager and muted markers. For an empty seat it shows a numbered seat label and a
 * placeholder image. For an occupied seat it sets the speaking, muted and manager markers from the
 * seat's flags and loads the avatar through the shared image loader.
 */
package happy.ui.voice.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.VoiceSeatInfo;

public class CommonUserProvider extends BaseItemProvider<VoiceSeatInfo, UserHeadViewHolder> {
    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.item_voice_user_head;
    }

    @Override
    public void convert(UserHeadViewHolder vh, VoiceSeatInfo data, int position) {
        if (data == null) {
            return;
        }
        vh.setSpeaking(data.isSpeaking);
        // Recycled holders may still show these markers from an earlier seat, so they are cleared
        // before the branch below decides.
        vh.setVisible(R.id.voice_seat_manager, false);
        vh.setVisible(R.id.voice_seat_audio_no, false);
        if (data.userInfo == null) {
            // Without a user, the label is the position followed by the seat suffix; for example,
            // postion 3 gives "3号位".
            vh.setText(R.id.voice_seat_name, data.postion + "号位");
            vh.setImageResource(R.id.voice_seat_head, R.drawable.voice_seat_no);
        } else {
            // A muted user's speaking views are hidden even when isSpeaking is true, which
            // overrides what setSpeaking set above.
            if (data.isAudioOff) {
                vh.setVisible(R.id.voice_seat_sp_bg, false);
                vh.setVisible(R.id.voice_seat_sp, false);
            } else {
                vh.setVisible(R.id.voice_seat_sp_bg, data.isSpeaking);
                vh.setVisible(R.id.voice_seat_sp, data.isSpeaking);
            }
            vh.setVisible(R.id.voice_seat_audio_no, data.isAudioOff);
            vh.setVisible(R.id.voice_seat_manager, data.isManager);
            // Appending "" turns a null name into the text "null" instead of passing null to
            // setText.
            vh.setText(R.id.voice_seat_name, data.userInfo.GetName() + "");

            ImageLoader.getInstance().displayImage(data.userInfo.getM_sUserPhoto(), (ImageView) vh.getView(R.id.voice_seat_head), AppStatus.options);
        }
    }

}
