package happy.view.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.entity.RedRobListInfo;

/**
 * 红包领取列表: one row per grab with the user's id, the amount and, for the best luck, a mark.
 */
public class RedRobListAdapter extends BaseQuickAdapter<RedRobListInfo, BaseViewHolder> {

    public RedRobListAdapter() {
        super(R.layout.item_red_rob_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, RedRobListInfo item) {
        helper.setText(R.id.red_rob_user, mContext.getString(R.string.red_rob_user_id, item.nFromIdx));
        helper.setText(R.id.red_rob_cash, mContext.getString(R.string.red_coin, item.nCash));
        helper.getView(R.id.red_rob_best_mark).setVisibility(item.isBest ? View.VISIBLE : View.GONE);
    }
}
