/*
 * Shows the messages from one sender, whose id arrives as the from_id extra, and appends new ones
 * as they come in. On create it records that sender in AppStatus as the thread being read, sets
 * the unread count to 0 in the database, loads the stored contents and titles the screen with the
 * first entry's sender name. onDestroy writes 0 back to AppStatus and unregisters from EventBus.
 * Tapping an image opens a dialog built from that image's content, width and height.
 */
package happy.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.live.R;

import app.database.LocalDatabase;
import app.listener.ImageClickListener;

import happy.application.AppStatus;
import happy.entity.MessageCenterContent;
import happy.entity.MessageInfo;
import happy.ui.base.BaseActivity;
import happy.util.prefs.UserSession;
import happy.view.MessageCenterContentView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageCenterContentActivity extends BaseActivity {

    private MessageCenterContentView contentView;
    private TextView titleView;
    private ImageView backButton;
    private List<MessageCenterContent> contentList;
    private int fromId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center_content);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Defaults to 0 when the extra is absent, the same value onDestroy writes back to
        // AppStatus.
        fromId = getIntent().getIntExtra("from_id", 0);
        AppStatus.setMessageContentReading(fromId);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.title_left_btn);
        backButton.setOnClickListener(v -> finish());
        contentView = (MessageCenterContentView) findViewById(R.id.view_message);
        contentList = new ArrayList<>();
        // Unread is cleared for this sender and user before the contents are loaded.
        LocalDatabase.getInstance(this).updateUnread(fromId, Integer.parseInt(UserSession.getUserIdx()), 0);
        List<MessageCenterContent> list = LocalDatabase.getInstance(this).listMessageCenterContents(fromId, Integer.parseInt(UserSession.getUserIdx()));
        // The title comes from the first stored entry, so the thread must hold at least one item
        // when the screen opens.
        titleView.setText(list.get(0).getFrom_name());
        contentList.addAll(list);
        contentView.addContent(contentList);
        contentView.setRecyclerViewItemImageViewClickListener(new ImageClickListener() {
            @Override
            public void onImageClick(Object o) {
                MessageInfo.MessageContentBean messageContentBean = (MessageInfo.MessageContentBean) o;
                ImageDetailFragment.newInstance(messageContentBean.getContent(), messageContentBean.getWidth(), messageContentBean.getHeight())
                        .showDialog(getSupportFragmentManager());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppStatus.setMessageContentReading(0);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageInfo messageInfo){
        // Events from other senders are ignored, so only messages for the open thread are
        // appended.
        if(fromId != messageInfo.getIdx()){
            return;
        }
        MessageCenterContent content=new MessageCenterContent ();
        content.setFrom_id(messageInfo.getIdx());
        content.setFrom_name(messageInfo.getNickname());
        content.setFrom_head(messageInfo.getPhoto());
        content.setUser_id(Integer.parseInt(UserSession.getUserIdx()));
        // The text stored is the toString() of the event's content bean list, and the timestamp is
        // read as milliseconds for the Date.
        content.setContent(messageInfo.getContentBeans().toString());
        content.setRecvtime(new Date(messageInfo.getTimestamp()));
        contentView.addOneContent(content);
    }

}
