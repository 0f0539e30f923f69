/*
 * Binds message-content rows: the sender's head image, a relative receive time, and the content
 * JSON string, which MessageCenterContentCustomView turns into child views. Long presses on text
 * pieces go to the item listener's onItemClick with that piece's bean and the row's current
 * position. Taps on images go to the image listener with the image's bean.
 */
package happy.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import recycler.listener.ContentClickListener;
import app.listener.ImageClickListener;
import app.listener.ItemClickListener;

import happy.entity.MessageCenterContent;
import happy.util.DateUtil;

import java.util.List;

public class MessageCenterContentAdapter extends BaseQuickAdapter<MessageCenterContent,MessageCenterContentAdapter.ViewHolder> {

    private ItemClickListener mRecyclerViewItemClickListener;
    private ImageClickListener mRecyclerViewItemImageVIewClickListener;
    /**
     * Set from the constructor, it hides the base adapter's field of the same name; the date
     * formatting in this class uses it.
     */
    private Context mContext;

    public MessageCenterContentAdapter(@Nullable List<MessageCenterContent> data ,Context context) {
        super(R.layout.item_message_center_content, data);
        this.mContext=context;

    }

    /**
     * 将数据绑定到ItemView
     *
     * @param helper 参数ViewHolder
     * @param item   参数对象数据
     */
    @Override
    protected void convert(final MessageCenterContentAdapter.ViewHolder helper, final MessageCenterContent item) {

        if (item == null) return;
        setItemView(helper, item);
    }


    /**
     * 通知插入数据
     *
     * @param index 参数位置
     */
    public void insertData(int index) {
        // Notifies only the insertion and rebinds no other row; rows here read their position at
        // press time, so there is no captured position to refresh.
        notifyItemInserted(index);
    }

    /**
     * 通知移除数据，并刷新全部条目
     *
     * @param index 参数位置
     */
    public void removeData(int index) {
        notifyItemRemoved(index);
        // notifyDataSetChanged after the removal rebinds every row.
        notifyDataSetChanged();
    }

    private void setItemView(final MessageCenterContentAdapter.ViewHolder helper, final MessageCenterContent item) {
        ImageLoader.getInstance().displayImage(item.getFrom_head(), helper.headImage);
        helper.timeText.setText(DateUtil.formatRelativeTime(mContext,item.getRecvtime().getTime()));
        helper.contentView.addChildView(item.getContent());
        // A new listener is set on each bind, replacing the one left from the holder's previous
        // item.
        helper.contentView.setRecyclerViewItemLongClickListener(new ContentClickListener() {
            @Override
            public void onContentLongClick(Object o, View v) {
                if (mRecyclerViewItemClickListener != null) {
                    // getAdapterPosition is read at press time, so it reflects moves since
                    // binding; RecyclerView returns NO_POSITION (-1) while the row has no current
                    // position.
                    mRecyclerViewItemClickListener.onItemClick(o,helper.contentView,helper.getAdapterPosition());
                }
            }

            @Override
            public void onContentImageClick(Object o, View v) {
                if (mRecyclerViewItemImageVIewClickListener != null) {
                    mRecyclerViewItemImageVIewClickListener.onImageClick(o);
                }
            }
        });
    }

    public void setItemViewOnClickListener(ItemClickListener l) {
        this.mRecyclerViewItemClickListener = l;
    }

    public void setRecyclerViewItemImageViewClickListener(ImageClickListener l){
        this.mRecyclerViewItemImageVIewClickListener=l;
    }

    /**
     * Child views are found once per holder.
     */
    public class ViewHolder extends BaseViewHolder {
        private TextView timeText;
        private MessageCenterContentCustomView contentView;
        private SelectableRoundedImageView headImage;
        public ViewHolder(View itemView) {
            super(itemView);
            headImage=itemView.findViewById(R.id.iv_head_pic);
            timeText=itemView.findViewById(R.id.tv_time);
            contentView=itemView.findViewById(R.id.cl_content);
        }

    }
}
