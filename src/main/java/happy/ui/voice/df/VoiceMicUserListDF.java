/*
 * Centred dialog listing users waiting for the mic, taken from the room's shared mic user list. It
 * keeps its own deduplicated copy in micUsers, which the adapter shows directly, and reloads that
 * copy when mic-list events arrive. Tapping agree or disagree posts the decision with the user and
 * seat, removes that user from both lists, announces the change and closes.
 */
package happy.ui.voice.df;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalveren.live.R;

import happy.entity.MicUserInfo;
import happy.event.ArgsEvent;
import happy.event.ExtendedEvent;
import happy.event.ReplyEvent;
import happy.socket.RoomBufferWorker;
import happy.ui.base.BaseDialogFragment;
import happy.ui.voice.adapter.VoiceUserListAdapter;
import happy.util.CommonUtil;
import happy.util.DeviceInfo;
import happy.util.EmptyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceMicUserListDF extends BaseDialogFragment implements BaseQuickAdapter.OnItemChildClickListener {
    private RecyclerView userList;
    private View emptyView;
    private TextView emptyText;

    private VoiceUserListAdapter adapter;
    /**
     * Owned by this dialog and handed to the adapter, so edits appear after notifyDataSetChanged;
     * it is a copy, separate from the shared room list.
     */
    private List<MicUserInfo> micUsers = new ArrayList<>();

    private void removeAt(int position) {
        // A position past the end is ignored.
        if (position >= micUsers.size()) {
            return;
        }
        MicUserInfo micUserInfo = micUsers.remove(position);
        if (EmptyUtils.isEmpty(micUserInfo)) {
            return;
        }
        // Removes every entry equal to this user from the shared list, not only the first one.
        RoomBufferWorker.getInstance().micUserList.removeAll(Collections.singleton(micUserInfo));

        refreshAdapter();
        // Announces the change; this dialog's own ArgsEvent handler also receives it and reloads
        // from the shared list.
        EventBus.getDefault().post(new ArgsEvent(34669185));

    }

    private void loadUsers() {
        // Cleared first, so an empty shared list leaves the dialog empty instead of showing stale
        // rows.
        micUsers.clear();
        if (EmptyUtils.isEmpty(RoomBufferWorker.getInstance().micUserList)) {
            return;
        }

        micUsers.addAll(RoomBufferWorker.getInstance().micUserList);
        // Duplicates are dropped from the copy only; the shared list is not changed here.
        CommonUtil.removeDuplicates(micUsers);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        // The empty view is attached only when no users remain.
        if (EmptyUtils.isEmpty(micUsers)) {
            adapter.setEmptyView(emptyView);
        }
    }

    private void reload() {
        loadUsers();
        refreshAdapter();
    }


    @NonNull
    @Override
    protected void initView(View view) {
        // Registered here and unregistered in onDestroyView, so reload events are handled only
        // while the view exists.
        EventBus.getDefault().register(this);

        userList = view.findViewById(R.id.voice_users_rl);
        // Inflated without a parent so the adapter can host it later as its empty view.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.include_empty_view, null);
        emptyText = emptyView.findViewById(R.id.tv_empty);
        emptyText.setText("虚位已待");

        emptyText.setBackgroundResource(R.drawable.voice_users_no_bg);
        emptyText.setTextColor(getResources().getColor(R.color.voice_empty_tv));
        emptyView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        adapter = new VoiceUserListAdapter(micUsers);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        userList.setLayoutManager(new LinearLayoutManager(getContext()));
        userList.setAdapter(adapter);

        reload();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(ReplyEvent event) {

        // Both codes trigger a full reload from the shared list; any other code is ignored.
        switch (event.code) {
            case 983057:
            case 34669185:
                reload();
                break;
        }

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Read before removeAt changes the list, using the position given by the adapter click.
        int seat = micUsers.get(position).seat;
        String userId = micUsers.get(position).userId;
        // Agree sends 1; any other child, including disagree, sends 0.
        int i = 0;
        switch (view.getId()) {
            case R.id.iv_voice_agree:
                i = 1;
                break;
        }
        EventBus.getDefault().post(new ExtendedEvent(100, 983060, userId, seat, i));

        removeAt(position);

        // The dialog closes after one decision instead of staying open for the next user.
        dismissAllowingStateLoss();

    }

    @Override
    public int getLayoutResId() {
        return R.layout.df_voice_mic_users;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is 316 dp converted to pixels and height wraps the content.
        setWindowAttr(Gravity.CENTER,DeviceInfo.dpToPx(316.0F),WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(ArgsEvent event) {
        // Gives the same reload as the ReplyEvent handler, for the code that removeAt posts.
        switch (event.code) {
            case 34669185:
                reload();
                break;
        }

    }
}
