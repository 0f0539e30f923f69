/*
 * Shows the signed-in user's private message threads, one row per sender, loaded from the local
 * database for the session user id, and keeps the list view, the database and the empty-state
 * layout in step. Tapping a row opens that sender's content screen and marks the row read. A row's
 * child click deletes it, and the title-bar button opens a popup to mark all rows read or delete
 * them all. EventBus events arrive on the main thread: one refreshes a row when a message comes
 * in, and another drops a row whose stored contents are gone. setContentVisible switches between
 * the list and the empty layout whenever the row count may reach zero or a message arrives.
 */
package happy.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalveren.live.R;

import app.database.LocalDatabase;
import app.listener.ItemClickListener;
import happy.application.AppStatus;
import happy.entity.MessageCenterContent;
import happy.entity.MessageCenterType;
import happy.entity.MessageInfo;
import happy.ui.base.BaseActivity;
import happy.util.prefs.UserSession;
import happy.view.MessageCenterView;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageCenterActivity extends BaseActivity {

    private MessageCenterView messageView;
    private TextView titleView;
    private AppCompatImageView leftButton;
    private AppCompatImageView rightButton;
    private RelativeLayout emptyLayout;
    /**
     * Built on first use by openMessageOperation and then reused, while deletePopup is built again
     * on every openMessageDelPop call.
     */
    private PopupWindow operationPopup;
    private PopupWindow deletePopup;
    /**
     * Rows loaded in onCreate. The child-click handler removes entries from it and delete-all
     * clears it, and its size decides when the empty layout shows.
     */
    private List<MessageCenterType> messageTypes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // The guard matters because EventBus throws when an already registered subscriber is
        // registered again.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.private_message);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_no_message);
        leftButton = (AppCompatImageView) findViewById(R.id.title_left_btn);
        rightButton = (AppCompatImageView) findViewById(R.id.title_right_btn);
        leftButton.setOnClickListener(v -> {
            finish();
        });
        rightButton.setOnClickListener(v -> openMessageOperation(v));
        messageView = (MessageCenterView) findViewById(R.id.view_message);
        // The session user id is a string parsed on each use, so a non-numeric value throws
        // NumberFormatException here and in every database call below.
        messageTypes = LocalDatabase.getInstance(this).listMessageCenterTypes(Integer.parseInt(UserSession.getUserIdx()));
        messageView.addMessage(messageTypes);
        messageView.setRecyclerViewItemClickListener(new ItemClickListener(){

            @Override
            public void onItemClick(Object o, View view, int position) {
                MessageCenterType messageCenterType = (MessageCenterType) o;
                Intent intent = new Intent(MessageCenterActivity.this, MessageCenterContentActivity.class);
                intent.putExtra("from_id", messageCenterType.getFrom_id());
                startActivity(intent);
                // Marks the row read only in the view. The opened content screen clears the
                // sender's unread count in the database itself.
                messageView.readMessageByID(position);
            }

            @Override
            public void onItemChildClick(Object o, View view, int position) {
                MessageCenterType messageCenterType = (MessageCenterType) o;
                // The view row, the database record and the local list entry are removed for the
                // same position so they stay aligned. The list size then decides whether the empty
                // layout shows.
                messageView.removeMessageByID(position);
                LocalDatabase.getInstance(MessageCenterActivity.this).deleteMessageCenter(messageCenterType.getFrom_id(), Integer.parseInt(UserSession.getUserIdx()));
                messageTypes.remove(position);
                if(messageTypes.size() == 0){
                    setContentVisible(false);
                }
            }
        });
        // Shows the empty layout at startup when the user has no stored threads.
        if(messageTypes.size() == 0){
            setContentVisible(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so events stop reaching the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageInfo messageInfo){
        // The stored row for the sender supplies the content and unread count, which the event
        // does not carry. Sender fields and receive time come from the event itself.
        MessageCenterType messageCenterType = LocalDatabase.getInstance(AppStatus.mContext).findMessageCenterType(messageInfo.getIdx(), Integer.parseInt(UserSession.getUserIdx()));
        MessageCenterType mmm = new MessageCenterType();
        mmm.setFrom_id(messageInfo.getIdx());
        mmm.setFrom_name(messageInfo.getNickname());
        mmm.setFrom_head(messageInfo.getPhoto());
        mmm.setFrom_identification(messageInfo.getIdentification());
        mmm.setUser_id(Integer.parseInt(UserSession.getUserIdx()));
        mmm.setContent(messageCenterType.getContent());
        mmm.setRecvtime(new Date(messageInfo.getTimestamp()));
        mmm.setUnread(messageCenterType.getUnread());
        // The view gets a freshly built object that combines both sources, and any arriving
        // message makes the list visible again.
        messageView.updateOneMessage(mmm);
        setContentVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A popup that is already showing is dismissed first, so at most one delete popup is on
     * screen.
     */
    public void openMessageDelPop(View parent, MessageCenterType type, int position){
        if(deletePopup != null && deletePopup.isShowing()){
            deletePopup.dismiss();
        }
        // rebuilt each time so the popup acts on the chosen message
        initDeletePopup(type, position);
        deletePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void openMessageOperation(View parent){
        if(operationPopup == null){
            initOperationPopup();
        }
        // A showing popup is dismissed before it is shown again at the bottom of the window.
        if(operationPopup.isShowing()){
            operationPopup.dismiss();
        }
        operationPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The two views are always opposite: true shows the list and hides the empty layout, and false
     * does the reverse.
     */
    private void setContentVisible(boolean visible){
        emptyLayout.setVisibility(visible?View.GONE:View.VISIBLE);
        messageView.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    private void initOperationPopup(){
        operationPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(this, R.layout.pop_message_operation, null);
        TextView allReadView = (TextView) view.findViewById(R.id.tv_allread);
        TextView delAllView = (TextView) view.findViewById(R.id.tv_delall);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancle);

        allReadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(messageView != null){
                    messageView.readAllMessage();
                }
                // After the view marks every row read, the database unread count is set to 0 for
                // every thread of this user.
                LocalDatabase.getInstance(MessageCenterActivity.this).updateUnreadByUser(Integer.parseInt(UserSession.getUserIdx()), 0);
                operationPopup.dismiss();
            }
        });
        delAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(messageView != null){
                    messageView.clearAllMessage();
                }
                // Clears the local list so it matches the emptied view before the empty layout
                // shows and the user's rows are deleted from the database.
                messageTypes.clear();
                setContentVisible(false);
                LocalDatabase.getInstance(MessageCenterActivity.this).deleteMessageCenterByUser(Integer.parseInt(UserSession.getUserIdx()));
                operationPopup.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationPopup.dismiss();
            }
        });

        operationPopup.setContentView(view);

        // A non-null background together with setFocusable(true) lets outside touches and the back
        // key dismiss the popup.
        operationPopup.setBackgroundDrawable(new BitmapDrawable());

        operationPopup.setFocusable(true);

        operationPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageCenterType messageCenterType){
        List<MessageCenterContent> messageCenterContents = LocalDatabase.getInstance(MessageCenterActivity.this).listMessageCenterContents(messageCenterType.getFrom_id(), Integer.parseInt(UserSession.getUserIdx()));
        if(messageCenterContents.size() == 0){
            LocalDatabase.getInstance(MessageCenterActivity.this).deleteMessageCenter(messageCenterType.getFrom_id(), Integer.parseInt(UserSession.getUserIdx()));
            messageView.removeMessageByMessageCenterType(messageCenterType);
        }
        if(messageView.getMessageCenterList() == 0){
            setContentVisible(false);
        }

    }

    /**
     * Reuses the operation popup layout: the mark-all-read entry is hidden, and the delete-all
     * entry is relabelled to delete only the row captured here.
     */
    private void initDeletePopup(MessageCenterType type, int position){
        deletePopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(this, R.layout.pop_message_operation, null);
        TextView allReadView = (TextView) view.findViewById(R.id.tv_allread);
        TextView delAllView = (TextView) view.findViewById(R.id.tv_delall);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancle);

        allReadView.setVisibility(View.GONE);
        delAllView.setText(R.string.del);
        delAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(messageView != null){
                    // Removes the view row at the position captured when the popup was built, then
                    // deletes that sender's record for this user.
                    messageView.removeMessageByID(position);
                }
                LocalDatabase.getInstance(MessageCenterActivity.this).deleteMessageCenter(type.getFrom_id(), Integer.parseInt(UserSession.getUserIdx()));
                deletePopup.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopup.dismiss();
            }
        });

        deletePopup.setContentView(view);

        deletePopup.setBackgroundDrawable(new BitmapDrawable());

        deletePopup.setFocusable(true);

        deletePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
    }
}
