/*
 * Lists users waiting for the mic, one row per MicUserInfo, showing id, name and avatar. Its agree
 * and disagree buttons are reported as child clicks, which the hosting dialog handles.
 */
package happy.ui.voice.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.MicUserInfo;
import happy.util.EmptyUtils;

import java.util.List;

public class VoiceUserListAdapter extends BaseQuickAdapter<MicUserInfo, BaseViewHolder> {
    public VoiceUserListAdapter(@Nullable List<MicUserInfo> data) {
        super(R.layout.item_voice_user, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MicUserInfo item) {
        helper.setText(R.id.item_voice_id, item.userId);
        // A missing or empty name falls back to the user id, so such a row shows the id in both
        // places instead of a blank name.
        if (EmptyUtils.isEmpty(item.userName)) {
            helper.setText(R.id.item_voice_name, item.userId);
        } else {
            helper.setText(R.id.item_voice_name, item.userName);
        }
        ImageLoader.getInstance().displayImage(item.userHead, (ImageView) helper.getView(R.id.item_voice_head), AppStatus.options);
        // These buttons report only through the adapter's child-click listener; this code sets no
        // handling on the row itself.
        helper.addOnClickListener(R.id.iv_voice_disagree);
        helper.addOnClickListener(R.id.iv_voice_agree);
    }

}
