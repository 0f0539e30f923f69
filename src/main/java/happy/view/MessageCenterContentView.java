/*
 * A ConstraintLayout that shows one conversation's message-center items in a vertical
 * RecyclerView, backed by the contents list it passes to MessageCenterContentAdapter. Callers
 * append items through addContent or addOneContent, and compureTime sets each item's timestamp
 * flag. Tapping an item opens a MessageMenuPopup whose copy and delete actions act on that
 * position. Delete removes the item from the local database, the list and the adapter, then posts
 * a MessageCenterType on EventBus. Image clicks pass through to the listener set by
 * setRecyclerViewItemImageViewClickListener.
 */
package happy.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mob.tools.utils.Strings;
import com.zalveren.live.R;

import app.database.LocalDatabase;
import app.listener.ImageClickListener;
import app.listener.ItemClickListener;
import common.listener.MessageActionListener;

import happy.entity.MessageCenterContent;
import happy.entity.MessageCenterType;
import happy.entity.MessageInfo;
import happy.util.DateUtil2;
import happy.util.DeviceInfo;
import happy.util.ToastUtil;
import happy.util.prefs.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 消息中心， 内容页面
 */
public class MessageCenterContentView extends ConstraintLayout {

    private Context context;
    private MessageCenterContentAdapter adapter;
    /**
     * The list passed to the adapter in initViews; every change made here is followed by an
     * adapter notify call so the rows stay in step.
     */
    private List<MessageCenterContent> contents = null;
    private RecyclerView recyclerView;
    /**
     * May be null; the forwarder in initViews checks it before each call.
     */
    private ImageClickListener imageClickListener;

    // 决定长按菜单的弹出位置
    private boolean specialUpCenter = false;

    public MessageCenterContentView(Context context) {
        super(context);
    }

    public MessageCenterContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageCenterContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context is stored before initViews, which inflates the layout with it.
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout to this view, so the lookups below find
        // children of this view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_message_list, this);
        recyclerView = view.findViewById(R.id.recycler_view);
        contents = new ArrayList<>();
        adapter = new MessageCenterContentAdapter(contents, context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setItemViewOnClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(Object data, View view, int position) {
                // The cast assumes the adapter passes a MessageInfo.MessageContentBean as data;
                // any other type throws ClassCastException.
                showItemMenu((MessageInfo.MessageContentBean) data, position, view);
            }

            @Override
            public void onItemChildClick(Object data, View view, int position) {

            }
        });

        // The adapter holds this fixed forwarder, so the outer listener can be set or replaced
        // after construction.
        adapter.setRecyclerViewItemImageViewClickListener(new ImageClickListener() {
            @Override
            public void onImageClick(Object object) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick(object);
                }
            }
        });
    }

    /**
     * Appends and does a full refresh; timestamp flags are not recomputed here, and a null list
     * makes addAll throw NullPointerException.
     */
    public void addContent(List<MessageCenterContent> contentList) {
        contents.addAll(contentList);
        adapter.notifyDataSetChanged();
    }

    public void addOneContent(final MessageCenterContent content) {
        contents.add(content);
        // After the add, the new item's index is size - 1; with 3 items it lands at index 3, and
        // that row is inserted and scrolled into view.
        adapter.insertData(contents.size() - 1);
        recyclerView.scrollToPosition(contents.size() - 1);
    }

    // 第一条总是显示时间，其余按与上一条的接收时间比较决定是否显示
    public void compureTime() {
        // Each flag is the helper's result for the previous and current receive times with a
        // 10-minute window, so only neighbouring pairs are compared; an empty list does nothing.
        for (int i = 0; i < contents.size(); i++) {
            if (i == 0)
                contents.get(i).setTimeVisible(true);
            else
                contents.get(i).setTimeVisible(DateUtil2.isSameDayWithinMinutes(contents.get(i - 1).getRecvtime(), contents.get(i).getRecvtime(), 10));
        }
    }

    /**
     * position must index contents, or get throws IndexOutOfBoundsException; a non-numeric user id
     * makes parseInt throw NumberFormatException before anything is removed.
     */
    public void delMessageCenterContent(int position) {
        MessageCenterContent item = contents.get(position);
        LocalDatabase.getInstance(context)
                .deleteMessageCenterContent(item.getFrom_id(),
                        Integer.parseInt(UserSession.getUserIdx()),
                        item.getRecvtime().getTime());

        // Removes every item whose receive time in milliseconds equals the deleted item's; i--
        // re-checks the index after each removal, so with times [5,7,7,9] and a deleted 7, both 7s
        // go.
        for (int i = 0; i < contents.size(); i++) {
            long cardId = contents.get(i).getRecvtime().getTime();
            if (item.getRecvtime().getTime() == cardId) {
                contents.remove(i);
                i--;
            }
        }
        adapter.removeData(position);
        // Only from_id is set, which is enough for subscribers to tell which conversation changed.
        MessageCenterType messageCenterType = new MessageCenterType();
        messageCenterType.setFrom_id(item.getFrom_id());
        EventBus.getDefault().post(messageCenterType);
    }

    private void showItemMenu(MessageInfo.MessageContentBean messageContentBean, int position, View view) {
        // position is captured by the callbacks below, so it must still point at the same item
        // when the user picks an action.
        MessageMenuPopup messageMenuPopup = new MessageMenuPopup(context);
        messageMenuPopup.setActionListener(new MessageActionListener() {
            @Override
            public void onCopy() {
                // 复制
                if (context instanceof Activity
                        && contents.get(position).getContent() != null
                        && DeviceInfo.copyToClipboard(((Activity) context), messageContentBean.getContent()))
                    ToastUtil.showToast(Strings.getString(R.string.copy_success));
                // The toast shows only when the context is an Activity and the copy helper returns
                // true; the popup is dismissed in every case.
                messageMenuPopup.dismiss();
            }

            @Override
            public void onDelete() {
                // 删除
                delMessageCenterContent(position);
                messageMenuPopup.dismiss();
            }
        });
        // specialUpCenter is read each time a menu opens, so a change applies to the next tap.
        if (specialUpCenter) {
            messageMenuPopup.showAbove(view);
        } else {
            messageMenuPopup.showBelow(view);
        }
    }

    public void setRecyclerViewItemImageViewClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setSpecialUpCenter(boolean specialUpCenter) {
        this.specialUpCenter = specialUpCenter;
    }
}
