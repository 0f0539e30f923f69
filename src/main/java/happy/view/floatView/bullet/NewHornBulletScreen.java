/*
 * Builds a horn banner in one of two layouts chosen by notice.status. Status 0 inflates the
 * room-name layout and shows the name, a colon and the message in one styled line. Any other
 * status uses the plain layout, with the name and the message in separate views. The name gets a
 * guard icon in front when Utility.findGuardBean returns an entry for the peer id, and the tags
 * feed BaseBulletScreen's click handling.
 */
package happy.view.floatView.bullet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.entity.ChatColor;
import happy.entity.GuardBeanSocket;
import happy.socket.SessionState;
import happy.util.BaseConfigNew;
import happy.util.Utility;
import happy.util.GlideHelper;
import happy.util.EmptyUtils;
import happy.util.FaceEmojiParser;
import happy.view.CircularImage;
import happy.util.DeviceInfo;

/**
 * 喇叭弹幕
 */
public class NewHornBulletScreen extends BaseBulletScreen {

    private ChatColor.Colors chatColor;
    private Drawable guardIcon;

    public NewHornBulletScreen(Context context) {
        super(context);
    }

    public NewHornBulletScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewHornBulletScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loaded once per instance. The bounds are set to the drawable's minimum size because
     * ImageSpan measures and draws the drawable by its bounds, which would otherwise be empty.
     */
    private Drawable getGuardIcon() {
        if (guardIcon == null) {
            guardIcon = context.getResources().getDrawable(R.drawable.icon_sh);
            guardIcon.setBounds(0, 0, guardIcon.getMinimumWidth(), guardIcon.getMinimumHeight());
        }
        return guardIcon;
    }

    public void bindData(SessionState notice) {
        int status = notice.status;
        infaterLayout(status == 0);//利用“状态”字段判断是何种类型的喇叭

        // Null becomes empty so that the length and append calls below work.
        String description = notice.description == null ? "" : notice.description;
        String image = notice.errorMessage;
        int peerid = notice.active ? 0 : notice.remaining;
        //补全头像地址的前缀
        if (image != null && !image.startsWith("http")) {
            image = "http://" + image;
        }

        if (!notice.active
                && ("官方消息".equals(notice.title) || !TextUtils.isEmpty(notice.description))) {
            GlideHelper.withContext(context).load(image).into(headView);
            headView.setClickable(true);
            // Only the avatar branch attaches the head click listener here.
            setHeadViewClick();

        } else {
            headView.setImageResource(R.drawable.defaulthead);
            headView.setClickable(false);
            description = context.getString(R.string.secret_user)
                    + context.getString(R.string.room_user_hiden);
        }
        //记录点击弹幕时跳转所用的id
        setTag(notice.level);
        // Unlike the description, peerid is kept in the hidden branch, so findGuardBean below
        // still looks up the notice's id.
        headView.setTag(peerid);

        String message = FaceEmojiParser.replaceFaceTags(notice.payload);

        chatColor = BaseConfigNew.getChatColorByIndex(context, notice.pageIndex);

        if (EmptyUtils.isEmpty(chatColor) || EmptyUtils.isEmpty(chatColor.color)) {
            bulletScreenText.setTextColor(Color.WHITE);
        } else {
            bulletScreenText.setTextColor(Color.parseColor(chatColor.color));
        }

        GuardBeanSocket bean = Utility.findGuardBean(peerid);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // start and end bound the coloured name. Without a guard entry the colour covers 0 up to
        // the name's length. With one, a space carrying the icon is inserted at index 0 and the
        // range shifts by one. For the name Ann with a guard entry, the text is a space plus Ann,
        // the icon spans 0 to 1 and the colour spans 1 to 4.
        int start = description.length();
        int end = 0;
        if (EmptyUtils.isNotEmpty(bean)) {
            builder.append(" ");
            builder.setSpan(new ImageSpan(getGuardIcon()), 0, 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            end = 1;
            start = start + 1;
        }
        builder.append(description);
        // Only the status 0 layout looks up roomname, and only the other layout looks up
        // sendUserName, so each branch writes just the views its layout provided.
        if (notice.status == 0) {
            //判断是何种类型的喇叭
            roomname.setText(notice.title);
            builder.append("：");
            builder.append(message);
            // Colours only the name range; the colon and the message keep the text colour set
            // above.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fef36b")), end, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            bulletScreenText.setText(builder);
        } else {
            sendUserName.setText(builder);
            bulletScreenText.setText(message);
        }
    }

    /**
     * 设置喇叭的padding
     */
    protected void infaterLayout(boolean hasRoomName) {
        View rootView;
        // The room-name layout clears the background and padding and accepts taps. The plain one
        // uses the bubble background, 2 dp padding with 10 dp on the right, and ignores taps.
        if (hasRoomName) {
            //带有房间名的喇叭
            rootView = inflater.inflate(R.layout.bullet_horn_view_new, this, true);
            rootView.setBackground(null);
            roomname = (TextView) rootView.findViewById(R.id.roomname);
            setPadding(0, 0, 0, 0);
            setClickable(true);
        } else {//无房间名的喇叭
            rootView = inflater.inflate(R.layout.bullet_horn_view, this, true);
            setClickable(false);
            rootView.setBackgroundResource(R.drawable.bullet_screen_style);

            int i = DeviceInfo.dpToPx(2);
            int j = DeviceInfo.dpToPx(10);
            setPadding(i, i, j, i);

            sendUserName = (TextView) rootView.findViewById(R.id.sendUserName);
        }
        headView = (CircularImage) rootView.findViewById(R.id.sendUserHead);
        bulletScreenText = (TextView) rootView.findViewById(R.id.bulletScreenText);
    }
}
