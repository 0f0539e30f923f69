/*
 * Keeps a live room's chat list and draws each chat row. Every addChatMsg overload builds a
 * ChatContentBean from a string resource, format arguments or plain text, adds clickable spans for
 * users or a URL, and hands it to addChat. addChat puts it in the list through addContent, then
 * either reports unread messages to the ChatListener or asks it to scroll to the end. addContent
 * keeps at most one guest-enter row at the tail and holds the list to 200 items, while
 * isChatMiddle and unreadNum carry the scroll state that callers set. On bind, convert and setData
 * reset a recycled row, then style it by the bean's type: plain text, one user, several users, URL
 * banner or red packet.
 */
package happy.ui.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalveren.live.R;

import happy.entity.ChatColor;
import happy.entity.ChatContentBean;
import happy.entity.GuardBeanSocket;
import happy.entity.RedResultInfo;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.ui.WebViewBannerActivity;
import happy.util.BaseConfigNew;
import happy.util.DeviceInfo;
import happy.util.EmptyUtils;
import happy.util.LogUtil;
import happy.util.PixValue;
import happy.util.Utility;
import happy.view.LevelView;

/**
 * Each row uses the chart_content_view layout. How a row is styled depends on the bean's type (0
 * to 5), its content type (an index into color_content), its event and its font color index.
 */
public class RoomChatAdapter extends BaseQuickAdapter<ChatContentBean, RoomChatAdapter.ChatViewHolder> {
    /**
     * Content types index color_content directly, so the value picks the base text color: INFO 0
     * is blue, CHAT 1 is white, GIFT 2 is red, MIC 3 is the mic color.
     */
    public static int CONTENT_TYPE_CHAT = 1;//聊天内容
    public static final int CONTENT_TYPE_GIFT = 2;// 礼物信息
    public static final int CONTENT_TYPE_INFO = 0;// 进出房信息等系统信息 显示蓝色
    public static final int CONTENT_TYPE_MIC = 3;//上下封麦消息
    /**
     * Events are stored on the bean. Guest-enter rows get merged in addContent and are not counted
     * as unread, and private-chat rows get the speak_private marker drawn in red.
     */
    public static final int EVENT_GUEST_ENTER_ROOM = 1;//访客进房消息
    public static final int EVENT_PRIVATE_CHAT = 2;//私聊消息
    public static final int CHAT_TYPE_TED = 5;

    public int EVENT_INTENT_URL = 3;

    private static final int COLOR_BLUE = 0xFF7BA0FF;//蓝色
    private static final int COLOR_WHITE = 0xFFFFFFFF;//白色 聊天颜色
    private static final int COLOR_RED = 0xFFFF7B7B;//红色
    private static final int COLOR_MIC = 0XFFE74EFF;//封麦消息颜色
    private static final int COLOR_NAME = 0XFFFFE07B;//名字颜色
    /**
     * Fully transparent. It is used to clear any content background left by an earlier bind, such
     * as the red banner in case 4.
     */
    private static final int COLOR_ALPHA = 0x0;


    /**
     * Holds the result of the most recent BaseConfigNew color lookup. Every bind that needs it
     * overwrites it, so it carries nothing from one row to the next.
     */
    private ChatColor.Colors colors;
    /**
     * Indexed by contentType in setData. Any content type outside 0..3 throws
     * ArrayIndexOutOfBoundsException when the row is bound.
     */
    private final int[] color_content = {COLOR_BLUE, COLOR_WHITE, COLOR_RED, COLOR_MIC};


    /**
     * Goes up only for non-guest messages added while isChatMiddle is true. clearChatCountFlag
     * resets it, and addContent lowers it when the cap drops a counted item.
     */
    private int unreadNum;//未读消息数
    private boolean isChatMiddle = false;//聊天区域处于中间位置--未处于底部
    private ChatListener mChatListener;
    /**
     * True when the last item is a guest-enter message. addContent then overwrites that item with
     * the next one instead of appending.
     */
    private boolean isGuestEndLine;//访客模块是否是最后一个item

    private Context context;

    /**
     * context is kept as a fallback. getContentStr and addChatMsg copy it into mContext when
     * mContext is still null, so strings can be resolved before the adapter has bound a row.
     */
    RoomChatAdapter(Context context) {
        super(R.layout.chart_content_view);
        this.context = context;
    }


    /**
     * Resets both the scroll flag and the badge count. It does not notify the listener, so the
     * caller must update any unread indicator itself.
     */
    void clearChatCountFlag() {
        isChatMiddle = false;
        unreadNum = 0;
    }

    void setChatMiddle(boolean chatMiddle) {
        isChatMiddle = chatMiddle;
    }

    void setChatListener(ChatListener chatListener) {
        mChatListener = chatListener;
    }

    public interface ChatListener {
        void onBottomStateChanged(boolean isUnRead);

        void onScrollToPosition(int pos);

        void onUserClick(int intId);

        void onRedPacketClick(RedResultInfo redInfo);

    }

    int getUnreadNum() {
        return unreadNum;
    }

    boolean isChatMiddle() {
        return isChatMiddle;
    }

    /**
     * Locks on the same monitor as addChat, so a clear cannot interleave with an add. The guest
     * flag is reset so the next guest message appends instead of overwriting a row that no longer
     * exists. unreadNum is left as it is.
     */
    public void clearChatList() {
        synchronized (this) {
            if (mChatListener != null) {
                mChatListener.onBottomStateChanged(false);
            }

            setNewData(null);
            isGuestEndLine = false;
        }
    }


    @Override
    protected void convert(ChatViewHolder helper, ChatContentBean item) {
        // Skips binds for a null holder, an empty item, or a position past the current data size,
        // which can happen when a bind arrives after the list has shrunk.
        if (helper == null || !EmptyUtils.isNotEmpty(item) ||
                helper.getAdapterPosition() >= getData().size())
            return;

        setData(helper, item);
    }

    /**
     * Sets a transparent highlight so that tapping a ClickableSpan leaves no colored selection box
     * behind the name.
     */
    private void avoidHintColor(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Example: with [A, G1] and the flag set, a guest message G2 replaces G1, giving [A, G2]. A
     * chat message B then replaces G2, giving [A, B], and clears the flag, so a guest-enter row
     * always gives way to the next message of any kind.
     */
    private void addContent(ChatContentBean chatItem) {

        if (chatItem.getEvent() == EVENT_GUEST_ENTER_ROOM) {
            if (isGuestEndLine) {
                setData(getData().size() - 1, chatItem);
            } else {
                addData(chatItem);
                isGuestEndLine = true;
            }

        } else {
            if (isGuestEndLine) {
                setData(getData().size() - 1, chatItem);
            } else {
                addData(chatItem);
            }
            isGuestEndLine = false;
        }

        // Caps the list at 200 by dropping the oldest item. While scrolled up, a drop lowers
        // unreadNum only when the dropped item was itself counted, so the badge never exceeds the list.
        if (getData().size() > 200) { // 防越界
            remove(0);
            if (isChatMiddle && unreadNum >= getData().size())
                unreadNum--;
        }
    }

    /**
     * A guest-enter message never raises unreadNum but still reports unread state while scrolled
     * up. When the list is at the bottom, the listener is asked to scroll to the new last
     * position.
     */
    public void addChat(ChatContentBean chatItem) {

        synchronized (this) {

            addContent(chatItem);

            if (isChatMiddle) { // 聊天处于中间位置
                if (chatItem.getEvent() != EVENT_GUEST_ENTER_ROOM)
                    unreadNum++;

                if (mChatListener != null) {
                    mChatListener.onBottomStateChanged(true);
                }
            } else {
                if (mChatListener != null) {
                    mChatListener.onScrollToPosition(getItemCount() - 1);
                }
            }

        }
    }

    /**
     * isbroad picks the red GIFT color, otherwise the blue INFO color. objects is resolved through
     * getContentStr.
     */
    void addChatMsg(int textColorNum, Object[] objects, boolean isbroad) {
        if (EmptyUtils.isEmpty(objects)) {
            return;
        }

        ChatContentBean chatItem = new ChatContentBean(getContentStr(objects));
        chatItem.setContentType(isbroad ? CONTENT_TYPE_GIFT : CONTENT_TYPE_INFO);
        chatItem.setFontColor(textColorNum);

        LogUtil.error(TAG, "广播消息 bean: " + chatItem);
        addChat(chatItem);
    }

    /**
     * A resource id of 0 is treated as no message and ignored.
     */
    void addChatMsg(int textColorNum, int resId, boolean isBroad) {
        if (resId == 0)
            return;

        if (mContext == null)
            mContext = context;

        addChatMsg(textColorNum, mContext.getString(resId), isBroad);
    }

    void addChatMsg(int textColorNum, String string, boolean isBroad) {
        if (EmptyUtils.isEmpty(string)) {
            return;
        }

        ChatContentBean chatItem = new ChatContentBean(string);
        chatItem.setContentType(isBroad ? CONTENT_TYPE_GIFT : CONTENT_TYPE_INFO);

        LogUtil.error(TAG, "广播消息 bean: " + chatItem);
        chatItem.setFontColor(textColorNum);
        addChat(chatItem);
    }


    /**
     * Shorthand for a single-user message with the blue INFO content type.
     */
    void addChatMsg(int textColorNum, Object[] objects, UserInfo userInfo, int event) {
        addChatMsg(textColorNum, objects, userInfo, CONTENT_TYPE_INFO, event);
    }


    /**
     * userInfo must not be null, because its id is read without a check. A UserSpan goes into slot
     * 0 only for a positive id, and setData's single-user case lays slot 0 over the name prefix.
     */
    void addChatMsg(int textColorNum, Object[] objects, UserInfo userInfo, int contentType, int event) {
        if (EmptyUtils.isEmpty(objects)) return;

        ChatContentBean chatItem = new ChatContentBean(getContentStr(objects), userInfo);
        if (userInfo.getIntID() > 0)
            chatItem.addClicableSpan(0, new UserSpan(userInfo.getIntID()));

        chatItem.setContentType(contentType);
        chatItem.setEvent(event);
        chatItem.setFontColor(textColorNum);
        addChat(chatItem);

    }

    /**
     * Span slots follow the order of the users array, so setData's multi-user case can pair the
     * i-th name with the i-th span. A null element in userInfo throws when its id is read. The
     * event is always 0.
     */
    void addChatMsg(int textColorNum, Object[] objects, UserInfo[] userInfo, int contentType) {
        if (EmptyUtils.isEmpty(objects)) return;
        if (userInfo == null) return;

        ChatContentBean chatItem = new ChatContentBean(getContentStr(objects), userInfo);
        for (int i = 0; i < userInfo.length; i++) {
            UserInfo info = userInfo[i];
            if (info.getIntID() > 0)
                chatItem.addClicableSpan(i, new UserSpan(info.getIntID()));
        }

        chatItem.setContentType(contentType);
        chatItem.setEvent(0);
        chatItem.setFontColor(textColorNum);
        LogUtil.error(TAG, "多个用户的消息显示 bean: " + chatItem);
        addChat(chatItem);
    }

    /**
     * Without a URL, this falls back to a plain INFO row with no font color. With one, it builds a
     * type 4 banner whose single click slot holds a UrlSpan for that URL.
     */
    void addChatMsg(int textColorNum, Object[] objects, String url) {
        if (EmptyUtils.isEmpty(objects)) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            ChatContentBean chatItem = new ChatContentBean(getContentStr(objects));
            chatItem.setContentType(CONTENT_TYPE_INFO);
            addChat(chatItem);

            return;
        }
        ChatContentBean chatItem = new ChatContentBean(getContentStr(objects));
        chatItem.setType(4);
        chatItem.setClickSpans(new ClickableSpan[1]);
        chatItem.getClickSpans()[0] = new UrlSpan(url);
        chatItem.setFontColor(textColorNum);
        addChat(chatItem);
    }


    /**
     * objects[0] must be a String or an Integer resource id. With two or more elements, only
     * objects[1] is used as a format argument. For example, {R.string.x, "Tom"} becomes
     * getString(x, "Tom"), and a third element is ignored. A non-Integer first element with length
     * above 1 throws ClassCastException.
     */
    private String getContentStr(Object[] objects) {
        if (EmptyUtils.isEmpty(objects)) return "";
        if (mContext == null)
            mContext = context;

        if (objects.length > 1) {
            return mContext.getString((int) objects[0], objects[1]);
        } else if (objects.length == 1) {
            if (objects[0] instanceof String) {
                return ((String) objects[0]);
            } else {
                return mContext.getString((int) objects[0]);
            }
        } else {
            return "";
        }
    }

    /**
     * Same as the boolean overload, except the caller passes the content type (and so the
     * color_content index) directly.
     */
    public void addChatMsg(int textColorNum, Object[] objects, int broad) {
        if (EmptyUtils.isEmpty(objects)) {
            return;
        }

        ChatContentBean chatItem = new ChatContentBean(getContentStr(objects));
        chatItem.setContentType(broad);

        LogUtil.error(TAG, "广播消息 bean: " + chatItem);
        chatItem.setFontColor(textColorNum);
        addChat(chatItem);

    }


    /**
     * Rows are recycled, so every view property any case may change is reset first. These are
     * background, top margin, guard icon, level badge, click listeners, text, text size and
     * red-packet layout. Without this, one message's styling would leak into the next.
     */
    private void setData(final ChatViewHolder holder, ChatContentBean data) {
        final ChatContentBean chatItem = data;
        Log.i(TAG, "setData: " + data.getFontColor());
        if (chatItem == null) return;

        holder.itemView.setBackground(null);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        param.topMargin = 0;
        holder.itemView.setLayoutParams(param);

        holder.guardIcon.setVisibility(View.GONE);
        holder.levelView.setVisibility(View.GONE);
        holder.contentView.setBackgroundColor(COLOR_ALPHA);
        holder.contentView.setOnClickListener(null);
        holder.contentView.setBackground(null);

        holder.contentView.setText("");
        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
        holder.redInfoLayout.setVisibility(View.GONE);
        holder.redContentView.setText("");
        holder.redInfoLayout.setOnClickListener(null);

        // The type decides the layout. A case that returns early because its user is null leaves
        // the row in the reset state.
        switch (chatItem.getType()) {
            case 1:
                holder.contentView.setTextColor(color_content[chatItem.getContentType()]);
                // A content that contains "color" or has no colon is rendered as HTML. Otherwise
                // the text up to and including the first colon is drawn in the name color:
                // "Tom:hi" gives endIndex 4, so "Tom:" is colored.
                if (chatItem.getContent().contains("color") || !chatItem.getContent().contains(":")) {
                    holder.contentView.setText(Html.fromHtml(chatItem.getContent()));
                } else {
                    int endIndex = chatItem.getContent().indexOf(":") + 1;
                    Spannable spannable = new SpannableString(chatItem.getContent());
                    spannable.setSpan(new ForegroundColorSpan(COLOR_NAME), 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contentView.setText(spannable);
                }
                break;

            case 3://多个用户名高亮
                // Only the first user sets the level badge and guard styling. Every user's name is
                // still highlighted below.
                UserInfo user = chatItem.getUsers()[0];
                if (user == null) return;

                if (user.getIntID() > 0 && (user.GetLevel() > 0 || user.getSependLevel() > 0)) {
                    holder.levelView.setVisibility(View.VISIBLE);
                    holder.levelView.setLevelInfo(user.GetLevel(), user.getSependLevel());
                } else {
                    holder.levelView.setVisibility(View.GONE);
                }

                holder.contentView.setTextColor(color_content[chatItem.getContentType()]);

                showGuardUI(holder, user.getIntID(), chatItem);

                Spannable spannable =
                        new SpannableString(chatItem.getContent());

                // Each search starts after the previous match, so names are matched to their
                // occurrences in order. For "Amy sent Bob a gift" with users [Amy, Bob], Amy
                // covers 0-3, the search resumes at 3, and Bob covers 9-12. A name that is not
                // found is skipped without moving startIndex.
                int startIndex = 0;
                for (int i = 0; i < chatItem.getUsers().length; i++) {
                    String name = chatItem.getUsers()[i].GetName();
                    int index = chatItem.getContent().indexOf(name, startIndex);
                    if (index >= 0) {
                        startIndex = index + name.length();
                        spannable.setSpan(new ForegroundColorSpan(COLOR_NAME), index, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // A click span is attached only when there is a slot for every user and
                        // that slot is non-null.
                        if (chatItem.getClickSpans() != null && chatItem.getClickSpans().length >= chatItem.getUsers().length && chatItem.getClickSpans()[i] != null)
                            spannable.setSpan(chatItem.getClickSpans()[i], index, index + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                String private_chat_str = mContext.getString(R.string.speak_private);
                // In this case the red marker is drawn only when it is not at the very start
                // (index > 0). The configured font color replaces the base color only for
                // private-chat rows.
                if (chatItem.getEvent() == EVENT_PRIVATE_CHAT && chatItem.getContent().contains(private_chat_str)) {
                    int index = chatItem.getContent().indexOf(private_chat_str);
                    if (index > 0) {
                        int end = index + private_chat_str.length();
                        spannable.setSpan(new ForegroundColorSpan(COLOR_RED), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    colors = BaseConfigNew.getChatColorByIndex(mContext, data.getFontColor());
                    if (!EmptyUtils.isEmpty(colors) && !EmptyUtils.isEmpty(colors.color)) {
                        holder.contentView.setTextColor(Color.parseColor(colors.color));
                    }
                }

                // LinkMovementMethod is needed for ClickableSpan.onClick to receive taps. Without
                // it, the user names cannot be clicked.
                holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.contentView.setText(spannable);

                break;

            case 2://单个用户的消息
                user = chatItem.getUsers()[0];
                if (user == null) return;

                if (user.getIntID() > 0 && (user.GetLevel() > 0 || user.getSependLevel() > 0)) {
                    holder.levelView.setVisibility(View.VISIBLE);
                    holder.levelView.setLevelInfo(user.GetLevel(), user.getSependLevel());
                } else {
                    holder.levelView.setVisibility(View.GONE);
                }

                holder.contentView.setTextColor(color_content[chatItem.getContentType()]);

                showGuardUI(holder, user.getIntID(), chatItem);

                // Unlike the multi-user case, the configured font color here replaces the
                // content-type color on every single-user row.
                colors = BaseConfigNew.getChatColorByIndex(mContext, data.getFontColor());
                if (!EmptyUtils.isEmpty(colors) && !EmptyUtils.isEmpty(colors.color)) {
                    holder.contentView.setTextColor(Color.parseColor(colors.color));
                }

                // endIndex points just past the first colon. If that colon is at index 1 or later,
                // the name is the text before it. Otherwise (no colon, giving 0, or a colon at
                // index 0, giving 1) the user's name length is used instead.
                int endIndex = chatItem.getContent().indexOf(":") + 1;
                String content = null;
                if (endIndex > 1) {
                    content = chatItem.getContent().substring(0, endIndex - 1);
                } else {
                    endIndex = user.GetName().length();
                    content = user.GetName();
                }

                // The !content.contains(user.City) check keeps the city from being added twice.
                // After the first bind the name already reads "Tom(X)", so later rebinds skip this
                // block.
                if (!TextUtils.isEmpty(user.City)
                        && user.getSependLevel() <= 3
                        && (LiveShowActivity.isAnchor ||
                        (UserInformation.getInstance().getBaseLevel() >= 21 && UserInformation.getInstance().getBaseLevel() <= 26)
                        || UserInformation.getInstance().getBaseLevel() == 36)
                        && !content.contains(user.City)) {//只有主播端和21-26级、36级用户可见

                    // The bean's content and users[0] are rewritten in place with a renamed clone,
                    // so the city persists across rebinds without renaming the original UserInfo.
                    // Example: "Tom:hi" with city X becomes "Tom(X):hi", and endIndex grows from 4
                    // to 7, covering "Tom(X):".
                    UserInfo newUser = user.clone();
                    //拿到拼接后的名字
                    String newContentStr = content + "(" + user.City + ")";
                    //拿到拼接后的text内容
                    String text = chatItem.getContent().replace(content, newContentStr);
                    chatItem.setContent(text);
                    endIndex += newContentStr.length() - content.length();

                    newUser.SetName(newContentStr);
                    chatItem.getUsers()[0] = newUser;
                }

                spannable = new SpannableString(chatItem.getContent());
                spannable.setSpan(new ForegroundColorSpan(COLOR_NAME), 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The user click span covers the same range as the name color, so the whole name
                // and colon can be tapped.
                if (chatItem.getClickSpans() != null && chatItem.getClickSpans()[0] != null) {
                    spannable.setSpan(chatItem.getClickSpans()[0], 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }

                private_chat_str = mContext.getString(R.string.speak_private);
                if (chatItem.getEvent() == EVENT_PRIVATE_CHAT && chatItem.getContent().contains(private_chat_str)) {
                    int index = chatItem.getContent().indexOf(private_chat_str);
                    // Here the marker is colored wherever it is found, including index 0.
                    if (index != -1) {
                        int end = index + private_chat_str.length();
                        spannable.setSpan(new ForegroundColorSpan(COLOR_RED), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                holder.contentView.setText(spannable);
                break;

            case 4:
                //显示小喇叭和箭头
                LogUtil.info("ChatContentAdapter", "带背景带跳转的提示 -- " + chatItem.getContent());
                holder.contentView.setTextColor(Color.WHITE);
                // The three leading spaces and five trailing spaces leave room for icons. For
                // content "Hi", space is "   Hi     " (length 10): the ring replaces index 0 and
                // the arrow replaces index 8. The URL click span covers the whole padded string.
                String space = "   " + chatItem.getContent() + "     ";
                spannable = new SpannableString(space);
                if (chatItem.getClickSpans() != null && chatItem.getClickSpans()[0] != null) {
                    spannable.setSpan(chatItem.getClickSpans()[0], 0, space.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }

                Drawable d = mContext.getResources().getDrawable(R.drawable.system_ring);
                d.setBounds(0, 0, PixValue.dip.valueOf(14.0F), PixValue.dip.valueOf(14.0F));
                ImageSpan ringSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                spannable.setSpan(ringSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                d = mContext.getResources().getDrawable(R.drawable.system_go);
                d.setBounds(0, 5, PixValue.dip.valueOf(8.0F), PixValue.dip.valueOf(14.0F));
                ImageSpan goSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                spannable.setSpan(goSpan, space.length() - 2, space.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // This size is in sp and stays set until the next bind restores defaultTextSize in
                // pixels.
                holder.contentView.setTextSize(14);
                holder.contentView.setText(spannable);
                holder.contentView.setBackgroundResource(R.drawable.background_red_corner);
                break;


            // The red-packet layout is shown even when otherInfo is null. In that case it stays
            // empty and cannot be clicked. otherInfo must be a RedResultInfo or null, otherwise
            // the cast throws.
            case 5://红包消息
                holder.redInfoLayout.setVisibility(View.VISIBLE);
                final RedResultInfo redInfo = (RedResultInfo) data.getOtherInfo();
                if (redInfo != null) {
                    String senderName = "";
                    // When nHide is 1, the sender's name is replaced by the invisible-name string
                    // before it is formatted into red_see_content.
                    if (redInfo.getNHide() == 1) {//隐身
                        senderName = mContext.getString(R.string.invisible_name);
                    } else {
                        senderName = redInfo.getSendName();
                    }

                    holder.redContentView.setText(context.getString(R.string.red_see_content, senderName));
                    holder.redInfoLayout.setOnClickListener(v -> {
                        if (mChatListener != null) {
                            mChatListener.onRedPacketClick(redInfo);
                        }
                    });
                }


                break;


            // Type 0 and any unknown type render the content as HTML in its content-type color.
            case 0:
            default:
                LogUtil.debug("ChatContentAdapter", "其他 -- " + chatItem.getContent());
                holder.contentView.setTextColor(color_content[chatItem.getContentType()]);
                holder.contentView.setText(Html.fromHtml(chatItem.getContent()));
                break;
        }
    }

    /**
     * Gift rows never get guard styling. otherInfo is used only when the flag is already set and
     * it holds a GuardBeanSocket. Otherwise the guard is looked up by uid and the flag is set.
     * When a guard is found, the row gets a 4dp top margin, the guard icon and the guard
     * background, and setData's reset undoes all three on the next bind.
     */
    private void showGuardUI(ChatViewHolder holder, int uid, ChatContentBean chatItem) {

        if (chatItem.getContentType() == CONTENT_TYPE_GIFT) return;
        GuardBeanSocket guardBean = null;
        if (chatItem.isGetGuardInfo() && (chatItem.getOtherInfo() instanceof GuardBeanSocket)) {
            guardBean = (GuardBeanSocket) chatItem.getOtherInfo();
        } else {
            guardBean = Utility.findGuardBean(uid);
            chatItem.setGetGuardInfo(true);
        }

        if (!EmptyUtils.isEmpty(guardBean)) {
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            param.topMargin = DeviceInfo.dpToPx(4.0F);
            holder.itemView.setLayoutParams(param);

            holder.guardIcon.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.drawable.icon_sh_chat_bg);
        }


    }

    /**
     * Looks up the row's child views once per holder. On the anchor side the text starts at 17sp,
     * and defaultTextSize is read afterwards in pixels so setData can restore exactly this size
     * with COMPLEX_UNIT_PX.
     */
    static class ChatViewHolder extends BaseViewHolder {
        final LevelView levelView;
        final TextView contentView;
        final RelativeLayout redInfoLayout;
        final TextView redContentView;
        final ImageView guardIcon;
        final float defaultTextSize;

        ChatViewHolder(View view) {
            super(view);

            levelView = view.findViewById(R.id.chat_levelview);
            contentView = view.findViewById(R.id.chat_user_content);
            redInfoLayout = view.findViewById(R.id.item_red_info);
            redContentView = view.findViewById(R.id.item_red_content);
            guardIcon = view.findViewById(R.id.chat_sh_icon);

            if (LiveShowActivity.isAnchor) {
                contentView.setTextSize(17);
            }
            defaultTextSize = contentView.getTextSize();
        }
    }

    /**
     * An inner class, so it can reach mChatListener and avoidHintColor. It reports only positive
     * ids, and draws the name in the name color without an underline.
     */
    class UserSpan extends ClickableSpan {
        private final int userId;

        UserSpan(int uid) {
            userId = uid;
        }

        @Override
        public void onClick(View view) {
            if (userId > 0 && mChatListener != null) {
                mChatListener.onUserClick(userId);
                avoidHintColor(view);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(COLOR_NAME);
            ds.setUnderlineText(false);
        }
    }


    /**
     * Opens WebViewBannerActivity with the URL in the "weburl" extra, using the adapter's
     * mContext. The text is drawn white without an underline, so it fits the red banner.
     */
    class UrlSpan extends ClickableSpan {
        private final String url;

        UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            LogUtil.debug(TAG, "intent url -- " + url);
            Intent intent = new Intent(mContext, WebViewBannerActivity.class);
            intent.putExtra("weburl", url);
            mContext.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(COLOR_WHITE);
            ds.setUnderlineText(false);
        }
    }

}
