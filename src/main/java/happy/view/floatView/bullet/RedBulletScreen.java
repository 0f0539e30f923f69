/*
 * Shows a red-packet notice naming the sender, or a fixed invisible name when sSendnHide is 1. It
 * stores anchorId as the tag so that a tap goes through BaseBulletScreen.onClick.
 */
package happy.view.floatView.bullet;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.entity.RedInfo;
import happy.util.EmptyUtils;

public class RedBulletScreen extends BaseBulletScreen {

    public RedBulletScreen(Context context) {
        super(context);
    }

    public RedBulletScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedBulletScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindData(RedInfo redInfo) {

        // An empty info returns before anything is inflated, leaving the view blank.
        if (EmptyUtils.isEmpty(redInfo)) return;

        inflater.inflate(R.layout.floatscreen_red, this, true);
        TextView tvContent = (TextView) findViewById(R.id.red_content);

        setClickable(true);
        setTag(redInfo.anchorId);

        //如果发送者为隐身，则显示隐身名称而不显示其昵称
        String name = (redInfo.sSendnHide == 1) ? context.getString(R.string.invisible_name) : redInfo.sSendUserName;
        // The name is HTML-escaped before it is wrapped in the font tag, so characters such as <
        // or & in a nickname show as text instead of being parsed by Html.fromHtml.
        String content12 = String.format("<font color='#FFF685'>%s</font>", name == null ? null : TextUtils.htmlEncode(name));
        tvContent.setText(Html.fromHtml(getContext().getString(R.string.red_bullet_screen, content12)));
    }
}
