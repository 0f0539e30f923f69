/*
 * Drives the family anchor strip of a room: a count view that slides aside to reveal a horizontal
 * list of anchors, a level icon, and an activity view. The constructor registers on EventBus,
 * binds the views, builds the adapter and wires the click handlers, and it skips all of these when
 * the root view is null. Tapping the count view toggles the list, rebuilds it from the shared
 * RoomBufferWorker room info and shifts the count view by 80dp. Tapping an anchor marks it current
 * and reports its uid to the listener. PairEvent messages reset or refresh the strip, clear()
 * undoes the slide and empties the list, and destroy() also frees the activity bitmaps and
 * unregisters from EventBus.
 */
package happy.ui.live;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.animation.SlideInRightAnimation;
import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.entity.RoomUserSimpleInfo;
import happy.event.PairEvent;
import happy.socket.RoomBufferWorker;
import happy.util.EmptyUtils;
import happy.util.ToastUtil;
import happy.util.ViewUtil;
import happy.view.FamilyAnchorAdapter;
import happy.util.DeviceInfo;
import happy.util.LogUtil;
import happy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FamilyAnchorController implements ResourceHolder {
    private String tag = "RoomAnchorFamilyController";
    private View rootView;
    private Context context;
    /**
     * 家族人数
     */
    private View familyCountView;
    /**
     * 播主列表
     */
    private RecyclerView anchorList;
    private ImageView levelArrowView;
    private RoomActivityView activityView;

    /**
     * Anchors currently shown; rebuilt from the room info's anchorIDList on every refresh and then
     * passed to the adapter.
     */
    private List<RoomUserSimpleInfo> anchorUsers = new ArrayList<>();
    
    /**
     * 播主适配器
     */
    private FamilyAnchorAdapter anchorAdapter;

    /**
     * Set from the PairEvent subCode, but refreshAnchorList overwrites it with the anchor count;
     * the count-view tap is ignored only when this is 0 and the list is empty.
     */
    private int familyLevel;
    /**
     * Set through setActivityHidden; when true, the activity view stays hidden after toggling and
     * updateVisibility hides the count view.
     */
    private boolean activityHidden;
    /**
     * Toggle state of the anchor list; flipped by a count-view tap and reset to false by
     * resetState.
     */
    private boolean expanded;
    private RoomEventListener listener;
    /**
     * Whether the count view is currently shifted left by 80dp; clear() reads it to shift the view
     * back, because translationXBy is relative and repeated shifts would otherwise add up.
     */
    private boolean listOpen;

    /**
     * Package-private. With a null root view only the fields are set, and no views, adapter or
     * EventBus registration exist; clear() tolerates this because it returns when the adapter is
     * null.
     */
    FamilyAnchorController(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        if (rootView == null) return;
        // 1.注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Order matters: the adapter binds to the RecyclerView found in initViews, and the
        // listeners need both the adapter and the count view.
        initViews();
        initAdapter();
        initListeners();
    }


    @Override
    public void clear() {
        if (anchorAdapter == null) return;
        // Same 80dp as the shift applied when the list opens, so the count view returns to its
        // resting position.
        int dp = DeviceInfo.dpToPx(80);
        if (listOpen) {
            familyCountView.animate().translationXBy(dp);
            listOpen = false;
        }
        if (EmptyUtils.isNotEmpty(anchorUsers)) anchorUsers.clear();
        updateVisibility(false, 0);
        // Gives the adapter no data, so no stale rows remain visible.
        anchorAdapter.setNewData(null);
    }

    @Override
    public void reset() {
        RoomControlUtils.release(this);
    }

    @Override
    public void destroy() {
        // 释放空间
        clear();
        // activityView can be null when the constructor returned early or findViewById found
        // nothing.
        if (activityView != null) activityView.destroyBitmaps();
        // 注销eventbus
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because both cases touch views; in live mode (AVConfig.isLive) both
     * codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PairEvent event) {
        if (event == null) return;
        LogUtil.debug(tag, event.code + " = " + event.subCode);
        switch (event.code) {
            // Takes subCode as the level, then resetState rebuilds the list collapsed and updates
            // the activity view.
            case 1286:
                // 默认是直播间,不处理事件
                if (AVConfig.isLive) break;
                familyLevel = event.subCode;
                updateVisibility(false, familyLevel);
                resetState();
                break;

            // Like the case above, but it only records the level and visibility and leaves the
            // list and the activity view as they are.
            case 1151:
                if (AVConfig.isLive) break;
                familyLevel = event.subCode;
                updateVisibility(false, familyLevel);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        familyCountView = rootView.findViewById(R.id.view_family_count);
        anchorList = rootView.findViewById(R.id.rv_family_anchor);
        levelArrowView = rootView.findViewById(R.id.iv_live_arrow);
        activityView = rootView.findViewById(R.id.view_activity);
        // 格式化播主等级图标
        if (RoomBufferWorker.getInstance().roomInfo.getFamilyLevel() != null) {
            int familyLevel = Integer.parseInt(
                    RoomBufferWorker.getInstance().roomInfo.getFamilyLevel());
            setFamilyLevelIcon(familyLevel);
        } else setFamilyLevelIcon(0);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        anchorAdapter = new FamilyAnchorAdapter();
        anchorAdapter.bindToRecyclerView(anchorList);
        // Rows slide in from the right when they first appear.
        anchorAdapter.openLoadAnimation(new SlideInRightAnimation());
        // 设置当前播主ID
        anchorAdapter.setCurrentAnchorId(AVConfig.peerid);
    }

    private void initListeners() {
        // Switching anchors is refused while broadcasting or offline, and tapping the current peer
        // does nothing; otherwise the tapped uid becomes the highlighted one and is passed to the
        // listener's onProgress.
        anchorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 默认是直播间,不处理事件
                if (AVConfig.isLive) {
                    ToastUtil.showResource(R.string.string_on_living);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtil.showResource(R.string.no_net);
                    return;
                }

                RoomUserSimpleInfo simpleInfo =
                        anchorAdapter.getData().get(position);
                // 点击当前播主不处理
                if (simpleInfo.uid == AVConfig.peerid) {
                    return;
                }

                // 设置当前播主ID
                anchorAdapter.setCurrentAnchorId(simpleInfo.uid);
                // A full refresh redraws both the previously highlighted row and the newly
                // highlighted one.
                anchorAdapter.notifyDataSetChanged();

                // 通知监听器
                if (listener != null) listener.onProgress(simpleInfo.uid);
            }
        });

        familyCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to show: there are no loaded anchors and no level.
                if (EmptyUtils.isEmpty(anchorUsers) && familyLevel == 0) {
                    return;
                }
                // expanded and listOpen flip together here; refreshAnchorList also stores the
                // flag, and updateVisibility may set it again.
                expanded = !expanded;
                refreshAnchorList(expanded);
                listOpen = !listOpen;
                // Opening shifts the count view left by dpToPx(80) pixels and closing shifts it
                // back by the same amount, so two taps leave it where it started.
                int dpToPx = DeviceInfo.dpToPx(80);
                if (listOpen) {
                    LogUtil.debug("\u5217\u8868\u5411\u5de6\u5c55\u5f00");
                    familyCountView.animate().translationXBy(0 - dpToPx);
                } else {
                    LogUtil.debug("\u5217\u8868\u9690\u85cf");
                    familyCountView.animate().translationXBy(dpToPx);
                }
                // With activities hidden the activity view stays hidden; otherwise it shows only
                // while the list is collapsed, so it gives way to the open list.
                if (activityHidden) {
                    activityView.showRoomActivity(false);
                } else activityView.showRoomActivity(!expanded);

                updateVisibility(expanded, familyLevel);
            }
        });
    }

    /**
     * 设置家族成员可见
     */
    void setFamilyVisible(boolean visible) {
        // Toggles only the activity view and the count view; the anchor list itself is not
        // touched.
        ViewUtil.setViewInvisible(activityView, !visible);
        ViewUtil.setViewInvisible(familyCountView, !visible);
    }

    /**
     * 设置家族等级图标
     *
     * @param level 等级
     */
    void setFamilyLevelIcon(int level) {
        // Levels 1 and 2 share one icon; values outside 0..5 leave the current image unchanged.
        switch (level) {
            default:
                break;
            case 5:
                levelArrowView.setImageResource(R.drawable.family_level_s);
                break;

            case 4:
                levelArrowView.setImageResource(R.drawable.family_level_a);
                break;

            case 3:
                levelArrowView.setImageResource(R.drawable.family_level_b);
                break;

            case 2:
            case 1:
                levelArrowView.setImageResource(R.drawable.family_level_c);
                break;

            case 0:
                levelArrowView.setImageResource(R.drawable.family_level_d);
                break;
        }
    }

    /**
     * 获取当前播主位置
     */
    private int getCurrentAnchorIndex() {
        // 数据为空,返回默认0
        if (EmptyUtils.isEmpty(anchorUsers)) return 0;
        // Linear search for AVConfig.peerid. It returns 0 when the list is empty or the peer is
        // absent, so the scroll then goes to the first row.
        for (int i = 0; i < anchorUsers.size(); i++) {
            RoomUserSimpleInfo simpleInfo = anchorUsers.get(i);
            if (simpleInfo.uid == AVConfig.peerid) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 刷新播主列表
     *
     * @param expanded 开关状态
     */
    private void refreshAnchorList(boolean expanded) {
        // Clearing first keeps anchors from being duplicated across refreshes.
        if (EmptyUtils.isNotEmpty(anchorUsers)) anchorUsers.clear();
        // 获取列表数据,重新刷新列表
        synchronized (RoomBufferWorker.getInstance().roomInfo.anchorIDList) {
            // Locks anchorIDList while iterating, so writers that synchronize on the same list
            // cannot change it mid-loop. Ids without an entry in anchorUserInfos are skipped, and
            // the order follows anchorIDList.
            for (Integer userID : RoomBufferWorker.getInstance().roomInfo.anchorIDList) {
                RoomUserSimpleInfo userSimpleInfo = RoomBufferWorker.getInstance()
                        .roomInfo.anchorUserInfos.get(userID);
                if (userSimpleInfo != null) anchorUsers.add(userSimpleInfo);
            }
        }
        anchorAdapter.setNewData(anchorUsers);
        // familyLevel now holds the number of anchors resolved; for example, 3 ids with user info
        // give 3.
        familyLevel = anchorUsers.size();
        updateVisibility(true, familyLevel);
        // 滚动到当前播主的位置
        anchorList.smoothScrollToPosition(getCurrentAnchorIndex());
        // Stores the caller's flag last, after updateVisibility(true, …) may have set expanded to
        // true.
        this.expanded = expanded;
    }

    /**
     * 设置当前播主ID
     */
    void setCurrentAnchorId(long anchorId) {
        // Does nothing when the constructor ran with a null root view and no adapter exists.
        if (anchorAdapter != null) anchorAdapter.setCurrentAnchorId(anchorId);
    }

    /**
     * 设置成员监听器
     */
    void setListener(RoomEventListener listener) {
        // Receives onProgress with the uid chosen in the anchor list; it may be null, and callers
        // check for that.
        this.listener = listener;
    }

    /**
     * 更新可见隐藏
     */
    private void updateVisibility(boolean expanded, int level) {
        // 直播、活动隐藏或语音房时直接隐藏家族
        if (!AVConfig.isLive && !activityHidden && !AVConfig.isVoiceRoom) {
            this.expanded = expanded;
            return;
        }
        ViewUtil.setViewVisible(familyCountView, false);
    }

    /**
     * 播放状态重置
     */
    void resetState() {
        // expanded is cleared before the refresh, and refreshAnchorList(false) leaves it false at
        // the end.
        expanded = false;
        refreshAnchorList(false);
        // 活动隐藏或语音房时不显示活动
        activityView.showRoomActivity(!(activityHidden || AVConfig.isVoiceRoom));
        updateVisibility(false, familyLevel);
    }

    /**
     * 设置活动显示状态
     */
    void setActivityHidden(boolean activityHidden) {
        this.activityHidden = activityHidden;
        activityView.showRoomActivity(!activityHidden);

        // In live mode with activities shown, the count view is left alone; otherwise it is made
        // invisible when activities are shown and visible when they are hidden.
        if (!activityHidden && AVConfig.isLive) return;
        ViewUtil.setViewInvisible(familyCountView, !activityHidden);
    }
}
