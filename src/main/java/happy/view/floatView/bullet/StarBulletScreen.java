/*
 * Shows a star notice with an avatar, room name, sender description and emoji-converted message.
 * It sets no tag and turns clicks off, so taps on the banner are ignored.
 */
package happy.view.floatView.bullet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.socket.SessionState;
import happy.util.FaceEmojiParser;
import happy.view.CircularImage;
import happy.util.DeviceInfo;

/**
 * 明星弹幕
 */
public class StarBulletScreen extends BaseBulletScreen {

    public StarBulletScreen(Context context) {
        super(context);
    }

    public StarBulletScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarBulletScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void bindData(SessionState notice) {
        infaterLayout();

        String description = notice.description;
        String image = notice.errorMessage;
        //补全头像地址的前缀
        if (image != null && !image.startsWith("http")) {
            image = "http://" + image;
        }
        //明星弹幕不能点击
        setClickable(false);

        // The avatar is loaded for every star notice; there is no hidden-user branch as in the
        // horn banners.
        imageLoader.displayImage(image, headView, AppStatus.options);

        roomname.setText(notice.title);
        sendUserName.setText(description);

        String message = FaceEmojiParser.replaceFaceTags(notice.payload);
        bulletScreenText.setText(message);
    }

    protected void infaterLayout() {
        View rootView = inflater.inflate(R.layout.bullet_star_view, this, true);

        int i = DeviceInfo.dpToPx(2);
        int j = DeviceInfo.dpToPx(10);
        // 2 dp on three sides and 10 dp on the right, converted to pixels for the current screen
        // density.
        setPadding(i, i, j, i);

        headView = (CircularImage) rootView.findViewById(R.id.sendUserHead);
        sendUserName = (TextView) rootView.findViewById(R.id.sendUserName);
        roomname = (TextView) rootView.findViewById(R.id.roomname);
        bulletScreenText = (TextView) rootView.findViewById(R.id.bulletScreenText);
    }
}
