/*
 * Binds microphone-request users into list rows showing their id, name, level badge and avatar.
 * The agree and disagree buttons are registered as child clicks, so taps on them reach the
 * adapter's item child click listener along with the row position.
 */
package happy.view.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.MicUserInfo;
import happy.view.LevelView;

import java.util.List;

public class MicUserAdapter extends BaseQuickAdapter<MicUserInfo, BaseViewHolder> {

    public MicUserAdapter(@Nullable List<MicUserInfo> data) {
        super(R.layout.item_mic_user, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MicUserInfo item) {
        helper.setText(R.id.item_mic_id, item.userId);
        helper.setText(R.id.item_mic_name, item.userName);
        ((LevelView) helper.getView(R.id.item_mic_level)).setLevelInfo(item.userLevel, item.consumptionLevel);

        // Avatars load asynchronously through the shared ImageLoader, using the app-wide display
        // options.
        ImageLoader.getInstance().displayImage(item.userHead, (ImageView) helper.getView(R.id.item_mic_head), AppStatus.options);

        helper.addOnClickListener(R.id.iv_mic_disagree);
        helper.addOnClickListener(R.id.iv_mic_agree);
    }
}
