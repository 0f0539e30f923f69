package happy.view.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.RedPacketInfo;
import happy.view.CircularImage;

/**
 * 房间红包列表: one packet per item with the sender's head. A countdown packet (nType 1) shows the
 * seconds left, re-read every second from nTime, which RedPacketCountDown keeps current.
 */
public class RedInfoAdapter extends BaseQuickAdapter<RedPacketInfo, BaseViewHolder> {

    public RedInfoAdapter() {
        super(R.layout.item_room_red);
    }

    @Override
    protected void convert(BaseViewHolder helper, final RedPacketInfo item) {
        String head = item.sUeadurl;
        if (!TextUtils.isEmpty(head) && !head.startsWith("http")) {
            head = "http://" + head;
        }
        ImageLoader.getInstance().displayImage(head, (CircularImage) helper.getView(R.id.red_head), AppStatus.options);

        final TextView timeText = helper.getView(R.id.red_time);
        // The tag marks which packet the view shows now; a ticker for an earlier packet stops.
        timeText.setTag(item);
        new Runnable() {
            @Override
            public void run() {
                if (timeText.getTag() != item) {
                    return;
                }
                if (item.nType == 1 && item.nTime > 0) {
                    timeText.setText(mContext.getString(R.string.red_time_left, (int) item.nTime));
                    timeText.postDelayed(this, 1000);
                } else {
                    timeText.setText("");
                }
            }
        }.run();
    }
}
