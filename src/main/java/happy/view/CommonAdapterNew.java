/*
 * Binds ranking rows through BaseQuickAdapter, which inflates the layout given to super and calls
 * convert for each item; the activity is kept for strings, colours and starting the profile
 * screen.
 */
package happy.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.HallRankInfo;
import happy.ui.OtherPersonInfoActivity;
import happy.util.Utility;

/**
 * 房间贡献榜 (RecyclerView): one room_rank_list_item row per HallRankInfo, with rank, name, ID
 * (the beautiful-ID prefix and colour for a positive cutelevel), charm value, sex, level and
 * head; a tap opens the user's page.
 */
public class CommonAdapterNew extends BaseQuickAdapter<HallRankInfo, BaseViewHolder> {

    private final Activity activity;

    public CommonAdapterNew(Activity activity) {
        super(R.layout.room_rank_list_item);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, final HallRankInfo item) {
        helper.setVisible(R.id.rl_rank, true);
        helper.setGone(R.id.ll_rank, false);
        helper.setText(R.id.tv_rank, String.valueOf(item.getRank()));
        helper.setText(R.id.tv_nick_name, item.getNickname());
        TextView idText = helper.getView(R.id.tv_id);
        // The ID colour is set in every branch, not only the special one, because a recycled row
        // may still carry a custom colour from an earlier item; a cutecolor of 0 also falls back
        // to rank_id_color.
        if (item.getCutelevel() > 0) {
            idText.setText(activity.getString(R.string.person_beautiful_id) + item.getUseridx());
            if (item.getCutecolor() != 0) {
                idText.setTextColor(item.getCutecolor());
            } else {
                idText.setTextColor(ContextCompat.getColor(activity, R.color.rank_id_color));
            }
        } else {
            idText.setText("ID:" + item.getUseridx());
            idText.setTextColor(ContextCompat.getColor(activity, R.color.rank_id_color));
        }
        helper.setText(R.id.tv_loveness, activity.getString(R.string.rank_charm_value)
                + Utility.formatNumberFixed(activity, item.getLoveliness()));
        // Only a sex value of exactly "1" picks the male icon; null or any other value shows the
        // female one.
        helper.setImageResource(R.id.img_sex,
                "1".equals(item.getSex()) ? R.drawable.profile_male : R.drawable.profile_female);
        LevelView levelView = helper.getView(R.id.levelview);
        levelView.setLevelInfo(item.getLevel(), item.getConsumptionLevel());

        String headUrl = item.getHeadimg();
        if (!TextUtils.isEmpty(headUrl) && !headUrl.startsWith("http")) {
            headUrl = "http://" + headUrl;
        }
        ImageLoader.getInstance().displayImage(headUrl, (CircularImage) helper.getView(R.id.image_head),
                AppStatus.options);

        // A new listener is set on each bind so the click captures this row's item rather than the
        // one the reused holder showed before.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OtherPersonInfoActivity.class);
                intent.putExtra("uid", item.getUseridx());
                activity.startActivity(intent);
            }
        });
    }
}
