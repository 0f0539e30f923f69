/*
 * Feeds a RecyclerView with one avatar cell per UserInfo plus a trailing "more" cell. Each user
 * cell loads the photo through the shared ImageLoader and shows a level badge chosen from the
 * leader value or the numeric level. Clicks go to an optional OnItemClickListener, with the user's
 * ID placed in the item view's tag. Data can be swapped with setmDatas, and getUserInfo looks a
 * user up by integer ID in the current list.
 */
package happy.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.UserInfo;
import happy.util.EmptyUtils;
import happy.util.Utility;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    /**
     * May be null or empty; getItemCount and onBindViewHolder both guard against that.
     */
    private List<UserInfo> mDatas;// 数据列表
    private LayoutInflater mInflater;// 布局加载器
    public static List<String> ImageUrl = null;// 存储图片url列表
    public int count = 10;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;

    public GalleryAdapter(Context context, List<UserInfo> mDatas) {

        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
    }

    public List<UserInfo> getDatas() {
        return mDatas;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircularImage itemImage;
        ImageView levelImage;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.image_grid_title, parent,
                false);
        ViewHolder holder = new ViewHolder(view);
        holder.itemImage = (CircularImage)
                view.findViewById(R.id.ItemImage);
        // Border 2 is the default for user cells; onBindViewHolder sets it again because the
        // "more" cell sets it to 0 and holders are recycled.
        holder.itemImage.setBorder(2);
        holder.levelImage = (ImageView) (view.findViewById(R.id.itemlevel));
        return holder;
    }

    @Override
    public int getItemCount() {
        if (EmptyUtils.isNotEmpty(mDatas)) {
            // One extra position for the "more" cell: five users give six items, positions 0 to 4
            // for users and 5 for "more".
            return mDatas.size() + 1;
        } else {
            // With no data the count is still 1, but onBindViewHolder returns before binding, so
            // that cell keeps whatever its layout shows.
            return 1;
        }
    }

    /**
     * Linear scan comparing getIntID; returns the first match, or null when no user has that ID.
     */
    public UserInfo getUserInfo(int userIdx) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getIntID() == userIdx) {
                return mDatas.get(i);
            }
        }

        return null;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setmDatas(List<UserInfo> mDatas) {

        this.mDatas = mDatas;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (EmptyUtils.isEmpty(mDatas)) {
            return;
        }
        if (position < getItemCount()) {
            // 最后一项显示“更多”
            if (position >= mDatas.size()) {
                holder.itemImage.setBorder(0);
                holder.itemImage.setImageResource(R.drawable.user_more);
                holder.levelImage.setVisibility(View.GONE);
                // Clears any click handler left over from a user row when this holder is recycled
                // into the "more" cell.
                holder.itemView.setOnClickListener(null);
                return;
            }
            if (mDatas.get(position) == null) {
                return;
            }
            final UserInfo userInfo = mDatas.get(position);
            holder.itemImage.setBorder(2);
            String url = userInfo.getM_sUserPhoto();

            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                url = "http://" + url;
            }
            imageLoader.displayImage(url,
                    holder.itemImage, AppStatus.options);

            holder.levelImage.setVisibility(View.VISIBLE);
            // 设置图像级别
            if (userInfo.GetLeader() == 105) {
                // Leader values 105 and 100 map to fixed badges; any other value falls back to a
                // bitmap built from m_nLevel.
                holder.levelImage.setImageResource(R.drawable.lv_shi);
            } else if (userInfo.GetLeader() == 100) {
                holder.levelImage.setImageResource(R.drawable.lv_fu);
            } else
                holder.levelImage.setImageBitmap(Utility.getLevelBitmap(context, userInfo.m_nLevel));

            // 如果设置了回调，则设置点击事件
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The user's ID is written into the view tag just before the callback, so
                        // the listener can read it from the view it receives.
                        holder.itemView.setTag(userInfo.GetID());
                        mOnItemClickLitener.onItemClick(holder.itemView,
                                position);
                    }
                });
            }
        }

    }
}
