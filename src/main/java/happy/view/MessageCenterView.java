/*
 * A ConstraintLayout that lists message-center conversations, one MessageCenterType per row, in a
 * RecyclerView with SwipeItemLayout's touch listener. The rows are backed by the messages list
 * passed to MessageCenterAdapter. Adapter clicks are turned into the entry at the clicked position
 * and passed to a single outer listener. Each public method changes messages and then notifies the
 * adapter, either with a full refresh or with a single-row insert, remove or change.
 * updateOneMessage moves an updated or new conversation to the top.
 */
package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.live.R;

import app.listener.ItemClickListener;

import happy.entity.MessageCenterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 消息中心， 标题页面
 */
public class MessageCenterView extends ConstraintLayout {

    /**
     * Every constructor reaches initRecycler through the three-argument constructor, so
     * messages is set up for all of them.
     */
    private Context context;
    private MessageCenterAdapter adapter;
    private List<MessageCenterType> messages = null;
    private RecyclerView recyclerView;
    private ItemClickListener itemClickListener;

    public MessageCenterView(Context context) {
        this(context, null);
    }

    public MessageCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initRecycler();
    }

    private void initRecycler() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_message_list, this);
        recyclerView = view.findViewById(R.id.recycler_view);
        messages = new ArrayList<>();
        adapter = new MessageCenterAdapter(messages);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter position is used directly as an index into messages, so adapter rows and
        // list indexes must line up.
        adapter.setRecyclerViewItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(Object data, View view, int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(messages.get(position), view, position);
                }
            }

            @Override
            public void onItemChildClick(Object data, View view, int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemChildClick(messages.get(position), view, position);
                }
            }
        });
    }

    public void addMessage(List<MessageCenterType> messageCenterTypes) {
        // A null list is ignored; otherwise the entries are appended, not swapped in.
        if (messageCenterTypes == null)
            return;
        messages.addAll(messageCenterTypes);
        adapter.notifyDataSetChanged();
    }

    public void clearAllMessage() {
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    // 消息中心的消息数量
    public int getMessageCenterList() {
        // messages is set up by initRecycler, which every constructor reaches.
        if (messages != null)
            return messages.size();
        // Count is 0 when messages is null.
        return 0;
    }

    public void readAllMessage() {
        for (int i = 0; i < messages.size(); i++) {
            // Every entry's unread count becomes 0, followed by one full refresh.
            messages.get(i).setUnread(0);
        }
        adapter.notifyDataSetChanged();
    }

    public void readMessageByID(int position) {
        // Positions at or past the end and null entries are ignored; otherwise only that row is
        // redrawn.
        if (position >= messages.size())
            return;
        if (messages.get(position) == null)
            return;
        messages.get(position).setUnread(0);
        adapter.notifyItemChanged(position);
    }

    public void removeMessageByID(int position) {
        if (position >= messages.size())
            return;
        if (messages.get(position) == null)
            return;
        // The list and the adapter lose the same index together, so later positions stay aligned.
        messages.remove(position);
        adapter.removeData(position);
    }

    public void removeMessageByMessageCenterType(MessageCenterType messageCenterType) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getFrom_id() == messageCenterType.getFrom_id()) {
                // The post-decrement re-checks index i after a removal, so adjacent duplicates for
                // one sender are all removed; a full refresh follows because several rows may go.
                messages.remove(i--);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setRecyclerViewItemClickListener(ItemClickListener recyclerViewItemClickListener) {
        this.itemClickListener = recyclerViewItemClickListener;
    }

    public void updateOneMessage(MessageCenterType messageCenterType) {
        boolean flag = true;
        int position = -1;
        // On a match, the existing entry takes the new unread count, time and content.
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
        // position is 0 only when the match is the first row; that row is updated in place and the
        // passed object is not inserted.
        if (position == 0) {
            adapter.updateOneData(position, messages.get(0));
        } else {
            // Otherwise the old row, if any, is removed and the passed object is inserted at the
            // top; for [A, B] with an update for B the result is [B', A], and a new sender X gives
            // [X, A, B].
            if (!flag) {
                messages.remove(position);
                adapter.removeData(position);
            }
            messages.add(0, messageCenterType);
            adapter.insertData(0);
        }
    }
}
