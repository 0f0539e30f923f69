/*
 * Fills a horn banner from a SessionState notice. Each bind inflates bullet_horn_view into this
 * view and picks the avatar and name from the notice. It stores the jump id as the view's tag for
 * BaseBulletScreen.onClick and the peer id on the head for setHeadViewClick. The message is
 * coloured with the chat colour at notice.pageIndex.
 */
package happy.view.floatView.bullet;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.ChatColor;
import happy.socket.SessionState;
import happy.util.BaseConfigNew;
import happy.util.EmptyUtils;
import happy.util.FaceEmojiParser;
import happy.view.CircularImage;
import happy.util.DeviceInfo;

/**
 * 喇叭弹幕
 */
public class HornBulletScreen extends BaseBulletScreen {
	
	private ChatColor.Colors chatColor;

	public HornBulletScreen(Context context) {
		super(context);
	}

	public HornBulletScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HornBulletScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bindData(SessionState notice) {
		infaterLayout();

		String description = notice.description;
		String image = notice.errorMessage;
		// Active notices carry peer id 0; otherwise the id comes from notice.remaining.
		int peerid=notice.active?0:notice.remaining;
		//补全头像地址的前缀
		if (image != null && !image.startsWith("http")) {
			// Values that already begin with http, which includes https, pass unchanged.
			image = "http://" + image;
		}
		// The avatar shows only for inactive notices that are official or carry a name. All others
		// get the default head and the hidden-user name, and put peer id 0 on the
		// head.
		if (!notice.active 
				&& ("官方消息".equals(notice.title)||!TextUtils.isEmpty(notice.description))) {
			imageLoader.displayImage(image, headView, AppStatus.options);
			headView.setClickable(true);
		} else {
			headView.setImageResource(R.drawable.defaulthead);
			headView.setClickable(false);
			peerid = 0;
			description = context.getString(R.string.secret_user)
					+ context.getString(R.string.room_user_hiden);
		}
		
		headView.setTag(peerid);

		setHeadViewClick();
		//记录点击弹幕时跳转所用的id
		setTag(notice.level);
		
		RelativeLayout.LayoutParams LayoutParams_sendUserName = 
				(android.widget.RelativeLayout.LayoutParams) sendUserName.getLayoutParams();
		// Status 0 shows the room name, lets the banner take taps and places the sender name after
		// the room name. Any other status hides the room name, ignores taps and anchors the name
		// after the avatar.
		if(notice.status==0) {
			setClickable(true);
			roomname.setVisibility(View.VISIBLE);
			roomname.setText(notice.title);
			LayoutParams_sendUserName.addRule(RelativeLayout.END_OF, R.id.roomname);
		}else {
			setClickable(false);
			roomname.setVisibility(View.GONE);
			LayoutParams_sendUserName.addRule(RelativeLayout.END_OF, R.id.sendUserHead);
		}

		sendUserName.setText(description);
		
		String message = FaceEmojiParser.replaceFaceTags(notice.payload);
		chatColor = BaseConfigNew.getChatColorByIndex(context, notice.pageIndex);
		// Falls back to white when no colour exists for the index. Otherwise the string must be in
		// a format Color.parseColor accepts, or it throws IllegalArgumentException.
		if (EmptyUtils.isEmpty(chatColor) || EmptyUtils.isEmpty(chatColor.color)) {
			bulletScreenText.setTextColor(Color.WHITE);
		} else {
			bulletScreenText.setTextColor(Color.parseColor(chatColor.color));
		}
		bulletScreenText.setText(message);
	}

	/**
	 * 设置喇叭的padding
	 */
	protected void infaterLayout() {
		// With attachToRoot true, inflate returns this view, so the background and the lookups
		// below apply to the banner itself.
		View rootView = inflater.inflate(R.layout.bullet_horn_view, this, true);
		rootView.setBackgroundResource(R.drawable.bullet_screen_style);
		int i = DeviceInfo.dpToPx(2);
		int j = DeviceInfo.dpToPx(10);
		setPadding(i, i, j, i);

		headView = (CircularImage) rootView.findViewById(R.id.sendUserHead);
		sendUserName = (TextView) rootView.findViewById(R.id.sendUserName);
		roomname=(TextView)rootView.findViewById(R.id.roomname);
		bulletScreenText = (TextView) rootView.findViewById(R.id.bulletScreenText);
	}
}
