/*
 * Binds message-centre entries into swipeable rows: the sender name, the content with each ">>>"
 * marker removed, a relative receive time, an unread badge hidden at zero, and the sender and
 * identification images. Each row captures its adapter position at bind time and hands it to the
 * click listener; the delete button also notifies the removal. insertData and removeData rebind
 * every row from the index to the end, so the captured positions stay current.
 */
package happy.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.listener.ItemClickListener;

import happy.entity.MessageCenterType;
import happy.util.DateUtil;

import java.util.List;

public class MessageCenterAdapter extends BaseQuickAdapter<MessageCenterType, MessageCenterAdapter.ViewHolder> {

    private ItemClickListener mRecyclerViewItemClickListener;

    public MessageCenterAdapter(List<MessageCenterType> data) {
        super(R.layout.item_message_center, data);
    }

    /**
     * 将数据绑定到ItemView
     *
     * @param helper 参数ViewHolder
     * @param item   参数对象数据
     */
    @Override
    protected void convert(final MessageCenterAdapter.ViewHolder helper, final MessageCenterType item) {

        if (item == null) return;
        setItemView(helper, item);
    }


    /**
     * 通知插入数据，并刷新其后的条目
     *
     * @param index 参数位置
     */
    public void insertData(int index) {
        notifyItemInserted(index);
        // Rebinds from index to the end so that each row's captured position is refreshed: with 6
        // items after an insert at 2, rows 2 to 5 (4 items) are rebound.
        notifyItemRangeChanged(index, mData.size() - index);
    }

    /**
     * 通知移除数据，并刷新其后的条目
     *
     * @param index 参数位置
     */
    public void removeData(int index) {
        // Only notifies; mData itself is not changed here, and the range count is read from its
        // current size.
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, mData.size() - index);
    }

    private void setItemView(final MessageCenterAdapter.ViewHolder helper, final MessageCenterType item) {

        helper.titleText.setText(item.getFrom_name());
        // Splitting on ">>>" and joining the pieces drops the markers, so "a>>>b>>>c" shows as
        // "abc".
        String[] kv_str = item.getContent().split(">>>");
        StringBuilder str = new StringBuilder();
        for (int i = 0; i <kv_str.length; i++) {
            str .append(kv_str[i]);
        }
        helper.contentText.setText(str.toString());
        helper.timeText.setText(DateUtil.formatRelativeTime(mContext, item.getRecvtime().getTime()));
        helper.unreadText.setText(String.valueOf(item.getUnread()));
        // The count text is set even when it is zero; only the visibility hides it.
        helper.unreadText.setVisibility(item.getUnread() > 0 ? View.VISIBLE : View.GONE);

        //显示认证图标
        ImageLoader.getInstance().displayImage(item.getFrom_identification(), helper.identificationImage);

        ImageLoader.getInstance().displayImage(item.getFrom_head(), helper.headImage);

        // Captured once per bind, so clicks report the position the row had when it was last
        // bound.
        int p = helper.getAdapterPosition();
        /**
         * 删除按钮点击
         */
        helper.deleteText.setOnClickListener((v) -> {
            if (mRecyclerViewItemClickListener != null) {
                mRecyclerViewItemClickListener.onItemChildClick(item, helper.rootView, p);
            }
            removeData(p);
        });

        helper.rootView.setOnClickListener((v)->{
            if (mRecyclerViewItemClickListener != null) {
                mRecyclerViewItemClickListener.onItemClick(item, helper.rootView, p);
            }
        });
    }

    /**
     * 更新单个数据
     */
    public void updateOneData(int position, MessageCenterType data) {
        notifyItemChanged(position, data);
    }

    public void setRecyclerViewItemClickListener(ItemClickListener l) {
        this.mRecyclerViewItemClickListener = l;
    }

    /**
     * Looks up each child view once per holder, so binding only has to set values.
     */
    public static class ViewHolder extends BaseViewHolder {

        private SwipeItemLayout rootView;
        private SelectableRoundedImageView headImage;
        private ImageView identificationImage;
        private TextView contentText;
        private TextView titleText;
        private TextView timeText;
        private TextView unreadText;
        private TextView deleteText;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            headImage = itemView.findViewById(R.id.iv_head_pic);
            identificationImage = itemView.findViewById(R.id.iv_identification);
            titleText = itemView.findViewById(R.id.tv_title);
            contentText = itemView.findViewById(R.id.tv_content);
            timeText = itemView.findViewById(R.id.tv_time);
            unreadText = itemView.findViewById(R.id.tv_unread);
            deleteText = itemView.findViewById(R.id.tv_del);
        }
    }
}
