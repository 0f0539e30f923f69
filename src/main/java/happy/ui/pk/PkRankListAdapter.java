/*
 * Binds one row of the PK ranking: the first three positions get a medal image, the rest a text
 * rank, and each row shows avatar, ID, name and formatted win count.
 */
package happy.ui.pk;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.PKRankList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PkRankListAdapter extends BaseQuickAdapter<PKRankList.DataBean.AllrankBean, BaseViewHolder> {

    public PkRankListAdapter() {
        super(R.layout.item_pk_rank);
    }

    @Override
    protected void convert(BaseViewHolder helper, PKRankList.DataBean.AllrankBean item) {
        // PKRankListDialogFragment adds no header, so adapter position 0 is the first ranking
        // entry.
        int position = helper.getAdapterPosition();
        // setGone(id, visible) hides the view when the flag is false, so the spacer is hidden only
        // above the first row.
        if (position == 0) {
            helper.setGone(R.id.view_space, false);
        } else {
            helper.setGone(R.id.view_space, true);
        }

        // Positions 0 to 2 hide the text rank and show a drawable looked up by name, pk_rank_no1
        // to pk_rank_no3; for example, position 1 gives pk_rank_no2. Later rows show the rank text
        // from the item.
        if (position < 3) {
            helper.setGone(R.id.tv_rank_number, false);
            helper.setGone(R.id.iv_rank_number, true);
            helper.setImageResource(R.id.iv_rank_number, mContext.getResources().getIdentifier("pk_rank_no" + (position + 1), "drawable", "com.zalveren.live"));
        } else {
            helper.setGone(R.id.tv_rank_number, true);
            helper.setGone(R.id.iv_rank_number, false);
            helper.setText(R.id.tv_rank_number, item.getRankNum());
        }

        ImageLoader.getInstance().displayImage( item.getHeadimg(), (ImageView) helper.getView(R.id.pk_rank_head), AppStatus.options);
        helper.setText(R.id.pk_rank_id, item.getUserid());
        helper.setText(R.id.pk_rank_name, item.getName());

        helper.setText(R.id.pk_win_num, String.format(mContext.getString(R.string.string_pk_win), item.getWnum()));
    }
}
