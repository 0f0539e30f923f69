/*
 * Binds the red packet result rows: each UserInfo gives an avatar, a name and a cash amount, and
 * the first row also shows the best-one badge. Users whose hide flag is nonzero get a placeholder
 * name and the default head instead.
 */
package happy.view.redPackRain;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.UserInfo;
import happy.view.SelectableRoundedImageView;

public class RedPacketResultAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {

    RedPacketResultAdapter() {
        super(R.layout.item_red_packet_result);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo item) {
        helper.setVisible(R.id.iv_best_one, helper.getLayoutPosition() == 0);
        SelectableRoundedImageView ivHead = helper.getView(R.id.iv_head);
        if (item.getHide() == 0) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getM_sUserPhoto(), ivHead, AppStatus.options);
            helper.setText(R.id.tv_name, item.GetUserName());
        } else {
            helper.setText(R.id.tv_name, mContext.getString(R.string.secret_user));
            // Cancelling any pending load keeps an earlier load into a recycled view from
            // replacing the default head.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(ivHead);
            ivHead.setImageResource(R.drawable.defaulthead);
        }
        // The cash value is truncated to an int before formatting.
        helper.setText(R.id.tv_num, mContext.getString(R.string.red_packet_result, (int) item.GetUserCash()));
    }


}
