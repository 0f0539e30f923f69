/*
 * A bottom dialog that lists the current user's message-center conversations. It loads them from
 * LocalDatabase into messages and hands them to a MessageCenterView. addMessage copies the entries
 * into the view's own list, so the fragment and the view each hold a list of the same objects, and
 * the code keeps the two aligned by position. Item taps mark an entry read and forward it to an
 * outer listener. Child clicks delete the entry from the view, the database and messages.
 * updateMessage and removeMessage keep both lists in step, and the empty hint appears once the
 * view's count reaches zero.
 */
package happy.view;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalveren.live.R;

import app.database.LocalDatabase;
import app.listener.ItemClickListener;

import happy.entity.MessageCenterType;
import happy.ui.base.BaseDialogFragment;
import happy.util.DeviceInfo;
import happy.util.prefs.UserSession;

import java.util.List;

/**
 * Description: 消息中心弹窗
 */
public class MessageCenterDialogFragment extends BaseDialogFragment {

    /**
     * Receives the entry from messages at the clicked position, not the adapter's data object.
     */
    private ItemClickListener itemClickListener;
    private MessageCenterView messageView;
    private RelativeLayout emptyView;
    /**
     * Indexed with positions from the view's adapter, so its order must match the view's list.
     */
    private List<MessageCenterType> messages;

    @NonNull
    @Override
    protected void initView(View view) {
        emptyView = view.findViewById(R.id.rl_no_message);
        messageView = view.findViewById(R.id.view_message);
        // A non-numeric user id makes Integer.parseInt throw NumberFormatException.
        messages = LocalDatabase.getInstance(getContext()).listMessageCenterTypes(Integer.parseInt(UserSession.getUserIdx()));
        messageView.addMessage(messages);
        messageView.setRecyclerViewItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(Object data, View view, int position) {
                messageView.readMessageByID(position);
                if (itemClickListener != null)
                    itemClickListener.onItemClick(messages.get(position), view, position);
            }

            @Override
            public void onItemChildClick(Object data, View view, int position) {
                // Child click means delete: the view row goes first, then the database row for
                // this sender and user, then the same index in messages.
                MessageCenterType obj = (MessageCenterType) data;
                // 删除这条
                messageView.removeMessageByID(position);
                LocalDatabase.getInstance(getContext()).deleteMessageCenter(obj.getFrom_id(), Integer.parseInt(UserSession.getUserIdx()));
                messages.remove(position);
                // Despite its name, getMessageCenterList returns the number of entries, so zero
                // means the list is empty.
                if (messageView.getMessageCenterList() == 0) {
                    setEmptyState(false);
                }
            }
        });
        // This path only switches to the empty hint; the list is shown again only by
        // updateMessage.
        if (messageView.getMessageCenterList() == 0)
            setEmptyState(false);

    }

    public void checkEmpty() {
        if (messageView.getMessageCenterList() == 0) setEmptyState(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, so each time the dialog resumes it is anchored to the bottom, full
        // width, with a height of 250.5 dp converted to pixels.
        setWindowAttr(Gravity.BOTTOM, ConstraintLayout.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(250.5f));
    }

    /**
     * The entry leaves both the view's list and messages, matched in messages by from_id.
     */
    public void removeMessage(MessageCenterType messageCenterType) {
        // Only the first match in messages is removed, while the view's method removes every entry
        // with that from_id.
        messageView.removeMessageByMessageCenterType(messageCenterType);
        for (int i = 0; i < messages.size(); i++) {
            if (messageCenterType.getFrom_id() == messages.get(i).getFrom_id()) {
                messages.remove(i);
                break;
            }
        }
    }

    /**
     * A matching entry is updated in place and then dropped, and the passed object goes to index
     * 0; for [A, B, C] with an update for C, the result is [C', A, B], and a new sender X gives
     * [X, A, B, C].
     */
    public void upsertMessage(MessageCenterType messageCenterType) {
        boolean flag = true;
        int position = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (messageCenterType.getFrom_id() == messages.get(i).getFrom_id()) {
                flag = false;
                position = i;

                messages.get(i).setUnread(messageCenterType.getUnread());
                messages.get(i).setRecvtime(messageCenterType.getRecvtime());
                messages.get(i).setContent(messageCenterType.getContent());
                break;
            }
        }
        // flag false means a match was found at position.
        if (!flag)
            messages.remove(position);
        messages.add(0, messageCenterType);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // true 显示消息列表，false 显示无消息提示
    private void setEmptyState(boolean hasMessage) {
        emptyView.setVisibility(hasMessage ? View.GONE : View.VISIBLE);
        messageView.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
    }

    public void updateMessage(MessageCenterType messageCenterType) {
        // messageView is null until initView runs, so updates that arrive earlier are dropped.
        if (messageView == null)
            return;
        upsertMessage(messageCenterType);
        messageView.updateOneMessage(messageCenterType);
        setEmptyState(true);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_message_center;
    }
}
