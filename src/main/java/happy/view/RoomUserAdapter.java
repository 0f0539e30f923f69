/*
 * Binds room members to a list of round avatars with level badges, using the item_list_room_user
 * layout and UserViewHolder to hold the avatar and badge views. A member with id 0 in the last
 * position is drawn as a "more" entry instead of a user.
 */
package happy.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import happy.application.AppStatus;
import happy.entity.UserInfo;
import happy.util.EmptyUtils;
import happy.util.LevelIconUtil;

public class RoomUserAdapter extends BaseQuickAdapter<UserInfo, RoomUserAdapter.UserViewHolder> {
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public RoomUserAdapter() {
		super(R.layout.item_list_room_user);
	}

	/**
	 * Linear search by getIntID that returns the first match, or null when no member has that id.
	 */
	public UserInfo getUserInfo(int idx) {
		for (int i = 0; i < getData().size(); i++) {
			if ( getData().get(i).getIntID() == idx) {
				return getData().get(i);
			}
		}
		return null;
	}

	@Override
	protected void convert(UserViewHolder helper, UserInfo userInfo) {

		if(EmptyUtils.isEmpty(userInfo)) return;


			// Rows are recycled, so the border and badge visibility are set on every bind, both
			// here and for ordinary users.
			if (userInfo.getIntID() == 0  && helper.getAdapterPosition() == getData().size() - 1) {
				helper.avatarView.setBorder(0);
				helper.avatarView.setImageResource(R.drawable.user_more);
				helper.levelView.setVisibility(View.GONE);
				return;
			}
			String url = userInfo.getM_sUserPhoto();
			if (!TextUtils.isEmpty(url)) {
				if (!url.startsWith("http")) {
					url = "http://" + url;
				}
			}
			helper.avatarView.setBorder(2);
			imageLoader.displayImage(url, helper.avatarView,AppStatus.options);

			helper.levelView.setVisibility(View.VISIBLE);
			// Leader values 100 and 105 get their own badges; every other value shows the
			// LevelIconUtil icon for m_nLevel.
			switch (userInfo.GetLeader()) {
				case 100:
					helper.levelView.setImageResource(R.drawable.lv_fu);
					break;
				case 105:
					helper.levelView.setImageResource(R.drawable.lv_shi);
					break;
				default:
					helper.levelView.setImageResource(LevelIconUtil.levelToIconRes(userInfo.m_nLevel));
					break;
			}


	}



	class UserViewHolder extends BaseViewHolder {
		private CircularImage avatarView;
		private ImageView levelView;

		public UserViewHolder(View itemView) {
			super(itemView);
			avatarView = (CircularImage) itemView.findViewById(R.id.ItemImage);
			avatarView.setBorder(2);
			levelView = (ImageView) itemView.findViewById(R.id.itemlevel);

		}
	}
}
