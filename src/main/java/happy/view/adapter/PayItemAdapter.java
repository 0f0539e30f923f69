/*
 * Binds payment methods into list rows showing only each method's name. Each row uses the
 * item_pay_button layout; taps are left to whatever item click listener the adapter's user sets.
 */
package happy.view.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.entity.PayItemEntity;

import java.util.List;

public class PayItemAdapter extends BaseQuickAdapter<PayItemEntity, BaseViewHolder> {

    public PayItemAdapter(@Nullable List<PayItemEntity> data) {
        super(R.layout.item_pay_button, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayItemEntity item) {
        helper.setText(R.id.pay_more_tv, item.getPayName());
    }
}
