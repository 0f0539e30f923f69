/*
 * Binds recharge options into a list, highlighting one selected row with a check mark and a light
 * green background while every other row stays white. Each row shows the option's cash amount,
 * formatted as a number, and its summary as the price.
 */
package happy.view.adapter;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.entity.GooglePayBean;
import happy.util.Utility;

import java.util.List;

public class GooglePayInfoAdapter extends BaseQuickAdapter<GooglePayBean, BaseViewHolder> {


    /**
     * Adapter position of the highlighted row; it starts at 0, so the first option is highlighted
     * before any choice is made.
     */
    private int select = 0;

    public GooglePayInfoAdapter(@Nullable List<GooglePayBean> data) {
        super(R.layout.recharge_option_item, data);
    }

    public void setSelect(int select) {
        this.select = select;
        // A full refresh is needed because both the old and the new row must be redrawn.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, GooglePayBean item) {
        // A null item leaves the recycled row as it was.
        if (item == null) {
            return;
        }
        if (select == helper.getLayoutPosition()) {
            helper.setVisible(R.id.recharge_opt_select, true);
            helper.itemView.setBackgroundColor(0xFFF7FFE9);
        } else {
            helper.setVisible(R.id.recharge_opt_select, false);
            helper.itemView.setBackgroundColor(Color.WHITE);
        }
        // Cash is truncated to long before formatting, so any fractional part is dropped.
        helper.setText(R.id.recharge_opt_content, Utility.formatNumberFixed(mContext, (long) item.cash));
        helper.setText(R.id.recharge_opt_price, item.summary);
    }
}
