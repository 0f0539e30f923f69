package happy.ui.pk;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.entity.PKRecord;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PKRecordAdapter extends BaseQuickAdapter<PKRecord.DataBean.HisListBean, BaseViewHolder> {


    public PKRecordAdapter(int layoutResId) {
        super(layoutResId);
    }


    @Override
    protected void convert(BaseViewHolder helper, PKRecord.DataBean.HisListBean resultBean) {

        helper.setText(R.id.tv_other_name, resultBean.getToname());
        ImageLoader.getInstance().displayImage( resultBean.getToheadimg(), (ImageView) helper.getView(R.id.pk_head_other));

        ImageLoader.getInstance().displayImage( resultBean.getHeadimg(), (ImageView) helper.getView(R.id.pk_head_me));
        int status = resultBean.getRes();
        // The result icon is looked up by name from the status. For example, status 2 gives
        // drawable record_status_2 in package "com.zalveren.live". If no such drawable exists,
        // getIdentifier returns 0.
        int resource = mContext.getResources().getIdentifier("record_status_"+status, "drawable", "com.zalveren.live");
        ((ImageView) helper.getView(R.id.record_result)).setImageResource(resource);
    }
}
