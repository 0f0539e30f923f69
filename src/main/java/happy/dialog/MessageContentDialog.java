/*
 * Shows the stored messages of one message-center conversation in a window at the bottom of the
 * screen, and lets new messages be appended while it is open. onCreate marks the conversation as
 * being read in AppStatus and sets its unread count to 0 in the local database for the signed-in
 * user. It then loads the conversation's contents from the database and hands them to the message
 * view. The caller supplies the back handler and calls clearReadingState when finished, since the
 * dialog resets neither of these itself.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalveren.live.R;

import app.database.LocalDatabase;

import app.listener.ImageClickListener;

import happy.application.AppStatus;
import happy.entity.MessageCenterContent;
import happy.entity.MessageInfo;
import happy.ui.ImageDetailFragment;
import happy.ui.live.RoomActivity;
import happy.util.prefs.UserSession;
import happy.view.MessageCenterContentView;
import happy.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageContentDialog extends Dialog {
    private RoomActivity activity;
    private int messageId;
    private RelativeLayout leftLayout;
    private TextView titleText;
    private MessageCenterContentView messageView;
    private List<MessageCenterContent> contentList;
    private OnBackClickListener backListener;
    public MessageContentDialog(@NonNull Context context, int messageId) {
        super(context);
        this.messageId = messageId;
        // Because of the cast, the context must be a RoomActivity or construction throws
        // ClassCastException; the activity is used later for its fragment manager.
        activity = (RoomActivity) context;
    }

    /**
     * Makes the window full width and 300 dp tall, aligns it to the bottom and removes the window
     * background; onCreate calls this after setContentView.
     */
    private void setupWindow() {
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(null);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(300.0F));
        getWindow().setWindowAnimations(R.style.mypopwindow_anim_style);//设置动画
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_message_content);
        setupWindow();
        // Touches outside the window do not close it, so closing is left to the back listener or
        // the caller.
        setCanceledOnTouchOutside(false);
        AppStatus.setMessageContentReading(messageId);
        contentList = new ArrayList<>();
        leftLayout = findViewById(R.id.rl_left);
        titleText = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.view_message);
        messageView.setSpecialUpCenter(true);
        // The dialog does not dismiss itself here; it only forwards the click, and it does nothing
        // when no listener is set.
        leftLayout.setOnClickListener(view -> {
            if (backListener != null) {
                backListener.onBackClick();
            }
        });
        // Both database calls parse the user index as an int, so a non-numeric value throws
        // NumberFormatException here.
        LocalDatabase.getInstance(getContext()).updateUnread(messageId, Integer.parseInt(UserSession.getUserIdx()), 0);
        List<MessageCenterContent> messageContents = LocalDatabase.getInstance(getContext()).listMessageCenterContents(messageId, Integer.parseInt(UserSession.getUserIdx()));
        // The title comes from the sender of the first stored item; with no items, the title keeps
        // whatever text the layout gives it.
        if (messageContents.size() > 0) {
            MessageCenterContent messageCenterContent = messageContents.get(0);
            titleText.setText(messageCenterContent.getFrom_name());
        }
        contentList.addAll(messageContents);
        messageView.addContent(contentList);
        messageView.setRecyclerViewItemImageViewClickListener(new ImageClickListener() {
            @Override
            public void onImageClick(Object obj) {
                // Expects the view to pass a MessageContentBean, whose content, width and height
                // open the full image as a dialog fragment.
                MessageInfo.MessageContentBean contentBean = (MessageInfo.MessageContentBean) obj;
                ImageDetailFragment fragment = ImageDetailFragment.newInstance(contentBean.getContent(),
                        contentBean.getWidth(), contentBean.getHeight());
                fragment.showDialog(activity.getSupportFragmentManager());
            }
        });
    }


    public void addMessage(MessageCenterContent messageCenterContent) {
        // Messages added before onCreate has run are dropped, because the view does not exist yet.
        if (messageView == null) {
            return;
        }
        messageView.addOneContent(messageCenterContent);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        backListener = listener;
    }

    public void clearReadingState() {
        // Setting 0 clears the reading mark that onCreate set.
        AppStatus.setMessageContentReading(0);
    }

    public interface OnBackClickListener {
        void onBackClick();

    }
}
