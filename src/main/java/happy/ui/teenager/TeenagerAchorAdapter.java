/*
 * Binds live room entries into home_hot_small_item cards for the teen list, showing cover, room
 * name, location, viewer count, anchor nick and an optional PK block with the opponent's head.
 * Each card's ViewHolder looks up its views once, and bind fills them from a LiveInfoBean. Image
 * views carry the URL they last showed as their tag. A load is skipped when the tag already
 * matches, so rebinding the same item while scrolling does not reload the image.
 */
package happy.ui.teenager;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import happy.entity.LiveInfoBean;
import happy.util.CommonUtil;
import happy.util.Utility;
import happy.view.CircularImage;

public class TeenagerAchorAdapter extends BaseQuickAdapter<LiveInfoBean, TeenagerAchorAdapter.ViewHolder> {
    private DisplayImageOptions mImgOptions;

    public TeenagerAchorAdapter() {
        super(R.layout.home_hot_small_item);
        // 默认头像作为占位图
        DisplayImageOptions.Builder mBuilderdfImgOp = new DisplayImageOptions.Builder();
        // RGB_565 uses two bytes per pixel instead of four and drops alpha. defaulthead covers
        // loading, an empty URI and failure, and caching is on for both memory and disk.
        mBuilderdfImgOp.bitmapConfig(Bitmap.Config.RGB_565);
        mBuilderdfImgOp.showImageOnLoading(R.drawable.defaulthead);
        mBuilderdfImgOp.showImageForEmptyUri(R.drawable.defaulthead);
        mBuilderdfImgOp.showImageOnFail(R.drawable.defaulthead);
        mBuilderdfImgOp.cacheInMemory(true);
        mBuilderdfImgOp.cacheOnDisc(true);
        mImgOptions = mBuilderdfImgOp.build();
    }

    @Override
    protected void convert(ViewHolder holder, LiveInfoBean item) {
        holder.bind(item);
    }

    /**
     * The inner holder type is the adapter's second generic argument; its fields are resolved once
     * per inflated view.
     */
    public class ViewHolder extends BaseViewHolder {

        ImageView coverImage;
        ImageView firstImage;
        TextView roomName;
        TextView location;
        TextView viewerNumber;
        TextView anchorName;
        CircularImage pkUserHead;
        Group pkInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover);
            firstImage = itemView.findViewById(R.id.first);
            roomName = itemView.findViewById(R.id.family);
            location = itemView.findViewById(R.id.location);
            viewerNumber = itemView.findViewById(R.id.viewer_number);
            anchorName = itemView.findViewById(R.id.anchor_name);
            pkUserHead = itemView.findViewById(R.id.pk_user_head);
            pkInfo = itemView.findViewById(R.id.pk_info);
        }

        public void bind(LiveInfoBean data) {
            // A null item leaves the holder's previous content in place.
            if (data == null) {
                return;
            }

            // 图片显示
            if (!TextUtils.isEmpty(data.imgCoverUrl) || !TextUtils.isEmpty(data.imgHeadUrl)) {
                // A null cover URL never matches the tag, so it is always handed to the loader.
                // When only the head URL is set, the cover passed is blank, and the loader's
                // empty-URI image, the default head, is shown.
                if (data.imgCoverUrl == null || !data.imgCoverUrl.equals(coverImage.getTag())) {
                    ImageLoader.getInstance().displayImage(data.imgCoverUrl, coverImage, mImgOptions);
                    coverImage.setTag(data.imgCoverUrl);
                }
            } else {
                // The default head is decoded only when the view does not already show it. "DefaultTag"
                // marks it so later binds skip the decode.
                if (!"DefaultTag".equals(coverImage.getTag())) {
                    coverImage.setImageBitmap(CommonUtil.decodeRawBitmap(mContext, R.drawable.defaulthead));
                    coverImage.setTag("DefaultTag");
                }
            }

            if (TextUtils.isEmpty(data.roomName)) {
                roomName.setVisibility(View.GONE);
            } else {
                roomName.setVisibility(View.VISIBLE);
                roomName.setText(data.roomName);
            }

            if (TextUtils.isEmpty(data.location)) {
                location.setVisibility(View.GONE);
            } else {
                location.setVisibility(View.VISIBLE);
                location.setText(data.location);
            }
            // 第一位显示标记
            firstImage.setVisibility(getLayoutPosition() == 0 ? View.VISIBLE : View.GONE);
            viewerNumber.setText(Utility.formatNumberFixed(mContext, (long) data.onlineUserNumber));
            anchorName.setText(data.nick);
            // All three PK fields at 0 means no PK, so the group is hidden; any nonzero field
            // shows it.
            if (data.PkId == 0 && data.PkUserId == 0 && data.PkType == 0) {
                pkInfo.setVisibility(View.GONE);
            } else {
                pkInfo.setVisibility(View.VISIBLE);
                // With no opponent head URL, the default head is shown.
                if (!TextUtils.isEmpty(data.PkUserHeadimg)) {
                    if (!data.PkUserHeadimg.equals(pkUserHead.getTag())) {
                        ImageLoader.getInstance().displayImage(data.PkUserHeadimg, pkUserHead, mImgOptions);
                        pkUserHead.setTag(data.PkUserHeadimg);
                    }
                } else {
                    pkUserHead.setImageResource(R.drawable.defaulthead);
                    // Clearing the tag makes sure a later non-empty URL is loaded rather than
                    // matched against a stale value.
                    pkUserHead.setTag(null);
                }
            }

        }
    }
}
