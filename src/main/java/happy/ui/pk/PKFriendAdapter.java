/*
 * Binds one friend row for SelectPKFriendFragment: the name, an IDX-prefixed ID, and an avatar
 * loaded with the shared AppStatus.options.
 */
package happy.ui.pk;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.PKList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PKFriendAdapter extends BaseQuickAdapter<PKList.DataBean, BaseViewHolder> {


    public PKFriendAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, PKList.DataBean item) {
        helper.setText(R.id.pk_friend_name, item.getName());
        helper.setText(R.id.pk_friend_id, "IDX:" + item.getFuidx());
        // Makes tv_invite a child click target, so a tap reaches the fragment's
        // OnItemChildClickListener along with the row position.
        helper.addOnClickListener(R.id.tv_invite);
        ImageLoader.getInstance().displayImage( item.getHeadimg(), (ImageView) helper.getView(R.id.pk_friend_head), AppStatus.options);
    }

}
