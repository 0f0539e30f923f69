/*
 * Shows a bottom-sheet list of mic requests, copied from the shared RoomBufferWorker micUserList
 * into a local list that backs MicUserAdapter. Tapping agree or disagree posts the answer through
 * EventBus, removes the user from the shared list, refreshes and closes the dialog. Agreeing is
 * refused while the RoomMicController callback reports an active link. The dialog registers on
 * EventBus in doLogicFunc, unregisters in onDestroy, and reloads whenever an ArgsEvent with code
 * 34669185 arrives, including the one it posts itself on a refusal.
 */
package happy.ui.live;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.live.R;

import happy.entity.ChatContentReceived;
import happy.entity.MicUserInfo;
import happy.event.ChatEvent;
import happy.event.ExtendedEvent;
import happy.event.ArgsEvent;
import happy.socket.RoomBufferWorker;
import happy.ui.pk.BaseBottomSheetDialog;
import happy.util.CommonUtil;
import happy.util.Throttle;
import happy.util.EmptyUtils;
import happy.view.adapter.MicUserAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc:拉麦弹窗列表
 */

public class MicListDialog extends BaseBottomSheetDialog {

    private ImageView emptyImage;
    private View emptyView;
    private MicUserAdapter micAdapter;
    private RecyclerView micList;

    private RoomMicController callback;
    /**
     * Refilled in place by loadMicUsers rather than replaced, since the adapter was constructed
     * with this list.
     */
    private List<MicUserInfo> micUsers = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.fm_mic_list;
    }

    /**
     * Builds the adapter from a fresh load; the empty view is attached only when nothing was
     * loaded.
     */
    private void initData() {
        loadMicUsers();
        micAdapter = new MicUserAdapter(micUsers);
        micList.setAdapter(micAdapter);
        if (EmptyUtils.isEmpty(micUsers))
            micAdapter.setEmptyView(emptyView);
        micAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            MicUserInfo item = micAdapter.getData().get(position);
            switch (view.getId()) {
                case R.id.iv_mic_agree:
                    // While a link is active, a chat line with the micing text is posted and the
                    // dialog closes without answering or removing the user.
                    if (callback != null && callback.isMicing()) {
                        EventBus.getDefault().post(new ChatEvent(new ChatContentReceived().setGift(false)
                                .setContent(mContext.getResources().getString(R.string.micing))
                                .setContentType(3)
                                .setActionType(4628)
                                .build()));
                        dismiss();
                        return;
                    }
                    // The agree path answers with 0, drops the user from the shared list, reloads,
                    // then posts code 770 carrying the accepted user.
                    notifyMicResult(0, item.userId);
                    removeMicUser(item);
                    refreshList();

                    EventBus.getDefault().post(new ArgsEvent(770, -1, item));
                    break;
                case R.id.iv_mic_disagree:
                    notifyMicResult(1, item.userId);
                    removeMicUser(item);
                    refreshList();

                    // This dialog also subscribes to 34669185, so posting it here runs onEvent and
                    // refreshes the list again.
                    EventBus.getDefault().post(new ArgsEvent(34669185));
                    break;
            }
            dismiss();
        });
    }

    private void loadMicUsers() {
        micUsers.clear();
        // The list is cleared first, so an empty or missing shared list leaves an empty local list
        // rather than stale entries.
        if (EmptyUtils.isEmpty(RoomBufferWorker.getInstance().micUserList)) return;
        micUsers.addAll(RoomBufferWorker.getInstance().micUserList);

        // Only the local copy is passed to removeDuplicates; the shared list is not passed.
        CommonUtil.removeDuplicates(micUsers);
    }

    private void refreshList() {
        // Called before the adapter exists, it falls back to initData.
        if (micAdapter == null) {
            initData();
            return;
        }

        loadMicUsers();
        micAdapter.notifyDataSetChanged();

        if (EmptyUtils.isEmpty(micAdapter.getData()))
            micAdapter.setEmptyView(emptyView);
    }


    public void setCallback(RoomMicController callback) {
        this.callback = callback;
    }

    @Override
    protected void doLogicFunc() {
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // The empty view shows only the mic image on a white background, with its text hidden.
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.include_empty_view, null);
        emptyImage = emptyView.findViewById(R.id.iv_empty);
        emptyImage.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.empty_mic);
        emptyView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        emptyView.findViewById(R.id.tv_empty).setVisibility(View.GONE);

        micList = mRootView.findViewById(R.id.rcv_mic);
        micList.setLayoutManager(new LinearLayoutManager(mContext));

        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArgsEvent event) {
        if (event.code == 34669185) {
            if (EmptyUtils.isEmpty(micAdapter))
                initData();
            else
                refreshList();
        }
    }

    public static void show(FragmentManager fm, RoomMicController callback) {
        // Returns without creating a dialog when Throttle reports a call within the 1000 window.
        if (Throttle.isThrottled(1000))
            return;
        MicListDialog listDialog = new MicListDialog();
        listDialog.setCallback(callback);
        listDialog.show(fm, "mic");
    }

    /**
     * type 0--接受 1--拒绝
     */
    private void notifyMicResult(int type, String userId) {
        // userId must parse as an int, or Integer.parseInt throws NumberFormatException before
        // anything is posted.
        EventBus.getDefault().post(new ExtendedEvent(100, 34669186,
                type, Integer.parseInt(userId)));
    }

    private void removeMicUser(MicUserInfo item) {
        if (EmptyUtils.isEmpty(RoomBufferWorker.getInstance().micUserList))
            return;
        // removeAll with a singleton removes every element equal to item, not only the first.
        RoomBufferWorker.getInstance().micUserList.removeAll(Collections.singleton(item));
    }
}
