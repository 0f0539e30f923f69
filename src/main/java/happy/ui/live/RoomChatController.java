/*
 * Drives the room's chat list. The constructor finds the views, initViews installs the layout
 * manager, adapter, listeners and content height, and the controller then registers on the default
 * EventBus. ChatEvents arrive on the main thread and become adapter add calls, chosen by code and
 * action type. Scroll-idle checks and adapter callbacks decide when the unread badge appears or
 * clears. Through ResourceHolder, reset recomputes the height, clear empties the list, and destroy
 * also unregisters, which is what stops further events reaching this instance.
 */
package happy.ui.live;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.entity.ChatContentBean;
import happy.entity.ChatContentReceived;
import happy.entity.RedResultInfo;
import happy.event.ChatEvent;
import happy.event.ValueEvent;
import happy.util.DeviceInfo;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.view.WrapContentLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomChatController implements ResourceHolder {

    private Context context;
    private WrapContentLinearLayoutManager layoutManager;
    private RoomChatAdapter chatAdapter;
    private RecyclerView chatList;
    private TextView unreadView;
    private LinearLayout contentLayout;
    private ConstraintLayout.LayoutParams contentParams;

    private PositionListener positionListener;
    private String tag = RoomChatController.class.getSimpleName();

    public interface PositionListener {
        void onPositionSelected(int position);
    }

    /**
     * parentLayout must contain chatlist, msg_unread and chat_content_rl, and chat_content_rl must
     * sit in a ConstraintLayout, otherwise the cast throws. The isRegistered guard matters because
     * EventBus throws on a second registration of the same subscriber.
     */
    RoomChatController(Context context, View parentLayout) {
        this.context = context;

        chatList = parentLayout.findViewById(R.id.chatlist);
        unreadView = parentLayout.findViewById(R.id.msg_unread);
        contentLayout = parentLayout.findViewById(R.id.chat_content_rl);
        contentParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        initViews();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }


    @Override
    public void clear() {
        clearChatMessages();
    }

    @Override
    public void destroy() {
        // Clears the messages first, then unregisters so no event can re-add messages afterwards.
        this.clear();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMesage(ChatEvent data) {
        // Code 2304 carries a ready ChatContentBean that is added as-is, bypassing the action-type
        // dispatch below.
        if (data.code == 2304) {
            chatAdapter.addChat((ChatContentBean) data.objArgs[0]);
            return;
        }

        // Every other event needs the adapter, the event and a non-empty objArgs. The first
        // element is read as a ChatContentReceived, and its action type picks the addChatMsg
        // overload.
        if (chatAdapter != null && data != null && !EmptyUtils.isEmpty(data.objArgs)) {
            ChatContentReceived chatContentReceived = (ChatContentReceived) data.objArgs[0];
            switch (chatContentReceived.getActionType()) {
                case 4628:
                    // Gift messages under 4628 are forced to content type 2 instead of their own
                    // type.
                    if (chatContentReceived.isGift()) {
                        chatAdapter.addChatMsg(chatContentReceived.getFontColor(), chatContentReceived.getContent(), 2);
                    } else {
                        chatAdapter.addChatMsg(chatContentReceived.getFontColor(), chatContentReceived.getContent(), chatContentReceived.getContentType());
                    }
                    break;
                case 4630:
                    chatAdapter.addChatMsg(chatContentReceived.getFontColor(), chatContentReceived.getContent(), chatContentReceived.getUserInfo(), 0);
                    break;
                case 4627:
                    // 4627 passes a string id instead of content text, along with the gift flag.
                    chatAdapter.addChatMsg(chatContentReceived.getFontColor(), chatContentReceived.getStringId(), chatContentReceived.isGift());
                    break;
                case 4631:
                    chatAdapter.addChatMsg(chatContentReceived.getFontColor(), chatContentReceived.getContent(),
                            chatContentReceived.getUserInfos(), chatContentReceived.getContentType());
                    break;
                case 4632:
                    chatAdapter.addChatMsg(chatContentReceived.getFontColor(), chatContentReceived.getContent(), chatContentReceived.getUrl());
                    break;
                default:
                    // Any unlisted action uses the full overload, which also carries the event
                    // type.
                    chatAdapter.addChatMsg(chatContentReceived.getFontColor(), chatContentReceived.getContent(),
                            chatContentReceived.getUserInfo(), chatContentReceived.getContentType(), chatContentReceived.getEventType());
            }
        }
    }


    /**
     * Voice rooms get 150dp and other rooms 187dp. The params are fetched again if they were lost,
     * and setLayoutParams applies the change. reset calls this so that a change to
     * AVConfig.isVoiceRoom takes effect.
     */
    private void updateContentHeight() {
        if (contentLayout == null) {
            return;
        }
        if (contentParams == null) {
            contentParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        }
        if (AVConfig.isVoiceRoom) {
            contentParams.height = DeviceInfo.dpToPx(150F);
        } else {
            contentParams.height = DeviceInfo.dpToPx(187F);
        }
        contentLayout.setLayoutParams(contentParams);
    }

    private void initViews() {
        layoutManager = new WrapContentLinearLayoutManager(context);
        chatList.setLayoutManager(layoutManager);
        chatAdapter = new RoomChatAdapter(context);
        chatList.setAdapter(chatAdapter);
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is checked. If the last visible index equals itemCount − 1
                // (for example 9 of 10 items), the list is at the bottom and the badge clears.
                // Otherwise the adapter is marked as mid-list so it counts unread messages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The item count and the comparison are read while holding the adapter's lock,
                    // the same lock the badge click takes.
                    synchronized (chatAdapter) {
                        int endCount = chatAdapter.getItemCount() - 1;
                        LogUtil.debug(tag, "lvChat onScrollStateChanged view.getLastVisiblePosition(): " + layoutManager.findLastVisibleItemPosition());
                        LogUtil.debug(tag, "lvChat onScrollStateChanged endCount : " + endCount);
                        if (layoutManager.findLastVisibleItemPosition() == endCount) {
                            updateUnreadBadge(false);
                        } else {
                            chatAdapter.setChatMiddle(true);
                        }
                    }
                }
            }
        });
        // Adapter events are routed out: the bottom state goes to the badge, scroll requests go to
        // the list, user taps go to positionListener, and red-packet taps are posted as ValueEvent
        // 307.
        chatAdapter.setChatListener(new RoomChatAdapter.ChatListener() {
            @Override
            public void onBottomStateChanged(boolean bottomed) {
                updateUnreadBadge(bottomed);
            }

            @Override
            public void onScrollToPosition(int position) {
                chatList.smoothScrollToPosition(position);
            }

            @Override
            public void onUserClick(int position) {
                if (positionListener != null) {
                    positionListener.onPositionSelected(position);
                }
            }

            @Override
            public void onRedPacketClick(RedResultInfo redResultInfo) {
                EventBus.getDefault().post(new ValueEvent(307, new Object[]{redResultInfo}));
            }
        });
        unreadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the badge hides it and smoothly scrolls to the newest message.
                synchronized (chatAdapter) {
                    updateUnreadBadge(false);
                    chatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }
        });
        updateContentHeight();
    }

    @Override
    public void reset() {
        updateContentHeight();
    }

    /**
     * false clears the adapter's count flag and hides the badge (INVISIBLE keeps its space). true
     * shows the badge with the count only when the adapter is mid-list and has unread messages,
     * and otherwise leaves the badge as it is.
     */
    private void updateUnreadBadge(boolean bottomed) {
        if (!bottomed) {
            chatAdapter.clearChatCountFlag();
            unreadView.setVisibility(View.INVISIBLE);
        } else {
            if (chatAdapter.isChatMiddle() && chatAdapter.getUnreadNum() > 0) {
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setText(context.getString(R.string.unread_msg, chatAdapter.getUnreadNum()));
            }
        }
    }

    private void clearChatMessages() {
        if (chatAdapter != null) {
            chatAdapter.clearChatList();
        }
    }

    /**
     * May be null, in which case user taps are ignored.
     */
    void setPositionListener(PositionListener listener) {
        positionListener = listener;
    }

}
