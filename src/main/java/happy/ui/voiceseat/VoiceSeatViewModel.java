/*
 * Keeps the nine seat records for the voice room, turns ReplyEvents received on the main thread
 * into seat, leader and mute updates, and asks the fragment to redraw or to change the engine's
 * role and mute state. The seats list is the one the fragment's adapter shows, so every change
 * here becomes visible through refreshSeat or refreshAll. isOnMic, set only from the full seat map
 * in updateSeatUsers, records whether the local user holds a seat, and the fragment reads it to
 * decide what taps and teardown do. Seat requests and chat notices leave as EventBus posts.
 */
package happy.ui.voiceseat;

import android.text.TextUtils;
import android.util.Log;

import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.entity.ChatContentReceived;
import happy.entity.UserInfo;
import happy.entity.UserInformation;
import happy.entity.VoiceSeatInfo;
import happy.event.ChatEvent;
import happy.event.ExtendedEvent;
import happy.event.ReplyEvent;
import happy.socket.RoomBufferWorker;
import happy.util.EmptyUtils;
import happy.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceSeatViewModel {

    public boolean isOnMic;


    private VoiceSeatFragment fragment;

    /**
     * The same list object is given to the adapter and is never replaced, only filled and mutated.
     */
    private List<VoiceSeatInfo> seats = new ArrayList<>();


    public VoiceSeatViewModel(VoiceSeatFragment f) {
        this.fragment = f;
        initSeats();
    }

    public static VoiceSeatViewModel create(VoiceSeatFragment fragment) {
        return new VoiceSeatViewModel(fragment);
    }

    /**
     * 初始化座位
     */
    private void initSeats() {
        for (int i = 0; i < 9; i++) {
            seats.add(new VoiceSeatInfo(i));
        }
    }

    /**
     * Scans from index 1, so seat 0 is never requested; with seats 1 and 2 taken and 3 empty, seat
     * 3's position is requested, and a toast appears only when every seat is taken.
     */
    private void requestFirstFreeSeat() {
        boolean isMicFull = true;
        for (int i = 1; i < seats.size(); i++) {
                if (seats.get(i).userInfo == null) {
                    requestMic(seats.get(i).postion);
                    isMicFull = false;
                    break;
                }
            }
        if (isMicFull) {
            ToastUtil.showToast("上麦人数已满");
        }
    }


    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * Also drops every sticky event on the default bus; the isRegistered check lets this run
     * safely more than once.
     */
    public void unregister() {
        EventBus.getDefault().removeAllStickyEvents();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(ReplyEvent evt) {
        switch (evt.code) {
            case 983079://更新管理等级
                // The casts are unchecked, so a payload of another type throws ClassCastException
                // on the main thread.
                updateLeader((Integer) evt.objArgs[0], (Integer) evt.objArgs[1], (Integer) evt.objArgs[2]);
                break;
            case 1://自动上麦
                requestFirstFreeSeat();
                break;
            case 983078://显示邀请对话框
                fragment.showInviteDialog((Integer) evt.objArgs[1]);
                break;
            case 983077://控制静音
                handleAudioOption((Integer) evt.objArgs[0], (Integer) evt.objArgs[1], (Integer) evt.objArgs[2]);
                break;
            case 983059://更新上麦用户
                String ch = (String) evt.objArgs[2];
                fragment.setChannel(ch);
                // objArgs[1] maps seat positions to occupants, and objArgs[0] is the channel to
                // join.
                updateSeatUsers((String) evt.objArgs[0], (Map<Integer, UserInfo>) evt.objArgs[1]);
                break;
            default:
                break;
        }
    }

    private void updateLeader(int roomidx, int userIdx, int leader) {
        // Updates for another room are ignored.
        if (roomidx != AVConfig.peerid) return;

        if (userIdx == UserInformation.getInstance().getUserId()) {
            RoomBufferWorker.getInstance().userInfo.SetLeader(leader);
        }
        VoiceSeatInfo seat = findSeatByUid(userIdx);
        if (!EmptyUtils.isEmpty(seat)) {
            seat.userInfo.SetLeader(leader);
            // A level of 100 or more marks the seat as a manager, so 100 sets the flag and 99
            // clears it.
            seat.isManager = leader >= 100;
            fragment.refreshSeat(seat.postion);
        }
    }



    public List<VoiceSeatInfo> getSeats() {
        return seats;
    }


    private void handleAudioOption(int roomIdx, int userIdx, int opt) {

        // Acts on the local user's own seat, or on any seat when engineType is 1; a user not found
        // in any seat is ignored.
        if (userIdx == UserInformation.getInstance().getUserId() || AVConfig.engineType == 1) {

            if (EmptyUtils.isEmpty(findSeatByUid(userIdx))) {
                return;
            }

            Log.i("VoiceViewModel", "optAudio: " + opt);
            // An opt of 1 passes true both to setAudioMuted, for the local user only, and to
            // updateAudioOff; any other value passes false.
            boolean audioOn = opt==1;
            if (userIdx == UserInformation.getInstance().getUserId()) fragment.setAudioMuted(audioOn);
            fragment.updateAudioOff(userIdx, audioOn);
        }
    }


    private void updateSeatUsers(String channel, Map<Integer, UserInfo> info) {

        boolean onMic = false;
        boolean isOff = false;
        int leader = 0;

        fragment.joinChannel3(channel);
        for (int i = 0; i < seats.size(); i++) {
            VoiceSeatInfo seat = seats.get(i);
            // A position missing from the map yields null, which empties that seat, so the map
            // replaces the whole layout.
            UserInfo userInfo = info.get(seat.postion);
            seat.setUserInfo(userInfo);

            if (userInfo != null && userInfo.getIntID() == UserInformation.getInstance().getUserId()) {
                isOff = seat.isAudioOff;
                leader = userInfo.GetLeader();
                onMic = true;
            }
        }


        // Role and mute change only when the seated state flips: taking a seat switches to role 1
        // with the seat's mute flag, and leaving switches to role 2 unmuted with leader level 0.
        if (onMic != isOnMic) {
            isOnMic = !isOnMic;
            RoomBufferWorker.getInstance().userInfo.SetLeader(leader);
            fragment.setClientRole2(isOnMic?1:2);
            fragment.setAudioMuted(isOff);
        }
        fragment.refreshAll();
    }


    /**
     * 上麦
     */
    public void requestMic(int pos) {
        // A user already seated gets a chat notice instead of a second request.
        if (isOnMic) {
            sendChatMessage(fragment.getString(R.string.voice_already_mic));
        } else {
            EventBus.getDefault().post(new ExtendedEvent(100, 983057, pos));
            sendChatMessage(fragment.getString(R.string.mic_wait));
        }
    }


    /**
     * A linear scan that returns the first seat whose user index equals uid, or null when none
     * does.
     */
    public VoiceSeatInfo findSeatByUid(int uid) {
        for (int i = 0; i < seats.size(); i++) {
            VoiceSeatInfo s = seats.get(i);
            if (s.getUserIdx() == uid) {
                return s;
            }
        }
        return null;
    }


    public void sendChatMessage(String message) {

        // Null or empty text is dropped, so no blank chat line is posted.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        EventBus.getDefault().post(new ChatEvent(new ChatContentReceived().setGift(false).setContent(message).setContentType(3).setActionType(4628).build()));
    }
}
