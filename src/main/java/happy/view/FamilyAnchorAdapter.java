/*
 * Binds RoomUserSimpleInfo entries into list rows that show a round head image, a nickname, and
 * mic and voice markers. convert hands each row to setItemView. setItemView highlights the user
 * whose uid matches the id given to setCurrentAnchorId and loads the head image through the shared
 * ImageLoader. Each holder looks up its views once, when it is created.
 */
package happy.view;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.RoomUserSimpleInfo;
import happy.util.Utility;

public class FamilyAnchorAdapter extends BaseQuickAdapter<RoomUserSimpleInfo, FamilyAnchorAdapter.AnchorViewHolder2> {

    private long currentAnchorId;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public FamilyAnchorAdapter() {
        super(R.layout.home_achor_item);
    }

    private void setItemView(final AnchorViewHolder2 holder, RoomUserSimpleInfo user) {
        // The voice marker is reset first because rows are reused. It becomes visible only for the
        // current user when that user is in a voice room.
        holder.voiceIcon.setVisibility(View.GONE);
        if (user.uid == currentAnchorId) {
            holder.headImage.setCircleColor(mContext.getResources().getColor(R.color.green_light));
            holder.micIcon.setVisibility(View.VISIBLE);
            if (user.isVoiceRoom) {
                holder.voiceIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.headImage.setCircleColor(mContext.getResources().getColor(R.color.white));
            holder.micIcon.setVisibility(View.GONE);
        }
        holder.nicknameView.setText(user.nickname);
        Utility.getLevelDrawable(mContext, user.baseLevel);

         /*-----------------------设置头像-------------*/
        String imagePath = user.headurl;
        if (imagePath != null && !imagePath.equals("") && !imagePath.equals("null")) {
            if (!imagePath.regionMatches(true, 0, "http", 0, 4)) {
                imagePath = "http://" + imagePath;
            }
            this.imageLoader.displayImage(imagePath.trim(), holder.headImage, AppStatus.options);
        } else {
            holder.headImage.setImageResource(R.drawable.defaulthead);
        }
    }

    @Override
    protected void convert(AnchorViewHolder2 holder, RoomUserSimpleInfo roomUserSimpleInfo) {
        setItemView(holder,roomUserSimpleInfo);
    }

    static class AnchorViewHolder2 extends BaseViewHolder {
        private CircularImage headImage;
        private MarqueeTextView nicknameView;
        private ImageView micIcon;
        private ImageView voiceIcon;

        public AnchorViewHolder2(View itemView) {
            super(itemView);
            micIcon = (ImageView) itemView.findViewById(R.id.mic);
            voiceIcon = (ImageView) itemView.findViewById(R.id.voice_tag);
            headImage = (CircularImage) itemView.findViewById(R.id.head_image);
            nicknameView = (MarqueeTextView) itemView.findViewById(R.id.nikename);
        }
    }

    /**
     * This setter does not refresh rows by itself. Only rows bound after the call use the new id.
     */
    public void setCurrentAnchorId(long currentAnchorId) {
        this.currentAnchorId = currentAnchorId;
    }

}
