/*
 * Bottom sheet of actions for one occupied voice seat: gift, mute, chat, take off the mic, manager
 * and profile. showForSeat stores the seat before showing. initView reads the isLive argument and
 * shows actions by role, while onClick turns the chosen action into an EventBus event and closes
 * the sheet. Both initView and onClick first check that the seat still has a user and close the
 * sheet if it does not.
 */
package happy.ui.voice.df;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalveren.live.R;

import happy.dialog.BaseDialog;
import happy.entity.UserInformation;
import happy.entity.VoiceSeatInfo;
import happy.event.DataEvent;
import happy.event.ExtendedEvent;
import happy.event.RefreshEvent;
import happy.event.TargetEvent;
import happy.socket.RoomBufferWorker;
import happy.ui.base.BaseBottomSheetDialogFragment;
import happy.util.EmptyUtils;
import happy.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class VoiceBottomOptDF extends BaseBottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Set by ButterKnife.bind in initView and released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.voice_opt_send)
    TextView voiceOptSend;
    @BindView(R.id.voice_opt_mute)
    TextView voiceOptMute;
    @BindView(R.id.voice_opt_chat)
    TextView voiceOptChat;
    @BindView(R.id.voice_opt_mic)
    TextView voiceOptMic;
    @BindView(R.id.voice_opt_manager)
    TextView voiceOptManager;
    @BindView(R.id.voice_opt_detail)
    TextView voiceOptDetail;


    /**
     * Set only by showForSeat; a sheet shown without it has a null seat and closes itself in
     * initView.
     */
    private VoiceSeatInfo seatInfo;
    private boolean isLive;

    //座位上已无用户时提示并关闭
    private boolean dismissIfEmpty() {
        if (seatInfo == null) {
            dismissAllowingStateLoss();
            return true;
        }
        // A null seat closes silently, while a seat whose user has gone also shows a toast; a
        // return of true tells the caller to stop.
        if (EmptyUtils.isEmpty(seatInfo.userInfo)) {
            ToastUtil.showToast("该用户已经不再麦上了");
            dismissAllowingStateLoss();
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    protected void initView(View view) {
        unbinder = ButterKnife.bind(this, view);

        // Without arguments isLive stays false, so the manager action is not made visible.
        if (getArguments() != null) {
            isLive = getArguments().getBoolean("isLive");
        }

        if (dismissIfEmpty()) {
            return;
        }

        int userId = seatInfo.userInfo.getIntID();

        int leader = RoomBufferWorker.getInstance().userInfo.GetLeader();

        // Any one of these three cases makes mic and mute visible, but manager needs live mode.
        // For example, a non-live user with leader 150 gets mic and mute without manager.
        if (isLive || leader >= 100 || userId == UserInformation.getInstance().getUserId()) {
            //直播模式、管理员或者是自己
            voiceOptMic.setVisibility(View.VISIBLE);
            voiceOptMute.setVisibility(View.VISIBLE);
            if (isLive) {
                voiceOptManager.setVisibility(View.VISIBLE);
            }
        }
        // The chat action is hidden for one's own seat even when the case above applies.
        if (userId == UserInformation.getInstance().getUserId()) {
            voiceOptChat.setVisibility(View.GONE);
        }

        // Labels follow the current state: a muted seat offers to open the mic and an unmuted seat
        // offers to close it, and the manager label works the same way.
        voiceOptMute.setText(getString((seatInfo.isAudioOff ? R.string.voice_open_mic : R.string.voice_colse_mic)));
        voiceOptManager.setText(getString((seatInfo.isManager ? R.string.voice_cancel_manager : R.string.voice_set_manager)));

        // Each action is routed to the same onClick the class implements.
        voiceOptSend.setOnClickListener(this::onClick);
        voiceOptMute.setOnClickListener(this::onClick);
        voiceOptChat.setOnClickListener(this::onClick);
        voiceOptManager.setOnClickListener(this::onClick);
        voiceOptDetail.setOnClickListener(this::onClick);
        voiceOptMic.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // The seat may have emptied while the sheet was open, so it is checked again before
        // userInfo is read.
        if (dismissIfEmpty()) {
            return;
        }

        switch (v.getId()) {
            case R.id.voice_opt_send:
                //送礼物
                EventBus.getDefault().post(new DataEvent(11, seatInfo.userInfo.GetName(), seatInfo.userInfo.getIntID(), 20));
                break;
            // The final argument flips the state: 1 when the seat is currently unmuted, 0 when it
            // is muted.
            case R.id.voice_opt_mute:
                //静音
                EventBus.getDefault().post(new ExtendedEvent(100, 983077, UserInformation.getInstance().getUserId(), seatInfo.userInfo.getIntID(), !seatInfo.isAudioOff ? 1 : 0));
                break;
            case R.id.voice_opt_chat:
                //聊天
                EventBus.getDefault().post(new RefreshEvent(131073, seatInfo.userInfo.GetName(), seatInfo.userInfo.getIntID()));
                break;
            case R.id.voice_opt_mic:
                //下麦
                new CommonTipDialog(getContext(), true) {
                    @Override
                    public String getTitle() {
                        return getContext().getString(R.string.voice_down_mic);
                    }

                    @Override
                    public void leftButtonClick(BaseDialog df) {
                        super.leftButtonClick(df);
                        // Posted only when the left button is pressed, after this sheet has
                        // already been dismissed below; seatInfo is still reached through the
                        // enclosing instance.
                        EventBus.getDefault().post(new ExtendedEvent(100, 983058, seatInfo.userInfo.getIntID(), seatInfo.postion));
                    }
                }.show();

                break;
            case R.id.voice_opt_manager:
                // Sends 0 to clear and 1 to grant, based on the seat's current manager flag.
                if (seatInfo.isManager) {
                    //取消管理员
                    setManager(0);
                } else {
                    //设为管理员
                    setManager(1);

                }
                break;
            case R.id.voice_opt_detail:
                //资料
                EventBus.getDefault().post(new TargetEvent(2, seatInfo.userInfo.getIntID()));
                break;
        }
        // Every action closes this sheet, including the one that opens a confirmation dialog.
        dismissAllowingStateLoss();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws if it runs twice, so it must stay paired with the single bind in initView.
        unbinder.unbind();
    }


    /**
     * Stores isLive in the arguments so it is restored with the fragment; the seat still has to
     * come through showForSeat.
     */
    public static VoiceBottomOptDF newInstance(boolean isLive) {
        Bundle args = new Bundle();
        args.putBoolean("isLive", isLive);

        VoiceBottomOptDF fragment = new VoiceBottomOptDF();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.df_voice_bottom_opt;
    }

    private void setManager(int i) {
        // Manager change request carrying the acting user, the target user and i, where 1 grants
        // and 0 revokes.
        EventBus.getDefault().post(new ExtendedEvent(100, 983078, UserInformation.getInstance().getUserId(), seatInfo.userInfo.getIntID(), i));

    }

    public void showForSeat(androidx.fragment.app.FragmentManager fragmentManager, VoiceSeatInfo seatInfo) {
        // Stored before showing, so initView can read it when the view is built.
        this.seatInfo = seatInfo;
        super.showDialog(fragmentManager);

    }
}
