/*
 * Binds a list of payment options into item_paytype_room rows, setting each row's label to the
 * option's pay name and its background to one of four drawables.
 */
package happy.ui.recharge.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.entity.PayItemEntity;

import java.util.List;
import java.util.Random;

public class PayTypeRoomAdapter extends BaseQuickAdapter<PayItemEntity, BaseViewHolder> {
    int[] bgresId = {R.drawable.paytype_1,R.drawable.paytype_2,R.drawable.paytype_3,R.drawable.paytype_4};
    Random random = new Random();
    public PayTypeRoomAdapter(@Nullable List<PayItemEntity> data) {
        super(R.layout.item_paytype_room, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayItemEntity item) {
        helper.setText(R.id.paytype,item.getPayName());
        // The background index is drawn anew, from 0 to 3, on every bind, so a recycled or rebound
        // row may change its color.
        helper.setBackgroundRes(R.id.paytype,bgresId[random.nextInt(bgresId.length)]);
    }
}
