/*
 * Binds the host seat (view type 0) into its own layout, showing only the speaking indicator and
 * either the occupant's avatar or a default head.
 */
package happy.ui.voice.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.VoiceSeatInfo;

public class LiveUserProvider extends BaseItemProvider<VoiceSeatInfo, UserHeadViewHolder> {
    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.item_voice_live_head;
    }

    @Override
    public void convert(UserHeadViewHolder vh, VoiceSeatInfo data, int position) {
        if (data == null) {
            return;
        }
        vh.setSpeaking(data.isSpeaking);
        if (data.userInfo != null) {
            ImageLoader.getInstance().displayImage(data.userInfo.getM_sUserPhoto(), (ImageView) vh.getView(R.id.voice_seat_head), AppStatus.options);
        }else {
            vh.setImageResource(R.id.voice_seat_head,R.drawable.defaulthead);
        }
    }

}
