/*
 * Shows the voice room's nine seats in a four-column grid and keeps each seat's speaking, mute and
 * occupant display in step with the RTC engine and with the seat list held by VoiceSeatViewModel.
 * The adapter and the view model share one list, so the view model changes seat objects and then
 * calls refreshSeat or refreshAll to redraw them. Engine callbacks arrive through
 * onAudioVolumeIndication and onUserMuteAudio, are posted to handler, and update that same list.
 * Seat taps become EventBus events or dialogs. The view model must be registered in initView and
 * unregistered in onDestroyView, and the engine is set up lazily by joinChannel3.
 */
package happy.ui.voiceseat;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalveren.live.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import happy.dialog.BaseDialog;
import happy.entity.AVConfig;
import happy.entity.UserInformation;
import happy.entity.VoiceSeatInfo;
import happy.event.ExtendedEvent;
import happy.event.TargetEvent;
import happy.socket.RoomBufferWorker;
import happy.ui.base.BaseRtcFragment;
import happy.ui.voice.adapter.VoiceUserHeadAapater;
import happy.ui.voice.df.CommonTipDialog;
import happy.ui.voice.df.VoiceBottomOptDF;
import happy.ui.voice.df.VoiceMicUserListDF;
import happy.util.EmptyUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import org.greenrobot.eventbus.EventBus;

public class VoiceSeatFragment extends BaseRtcFragment implements BaseQuickAdapter.OnItemClickListener {


    private RecyclerView seatList;
    private VoiceUserHeadAapater seatAdapter;
    /**
     * Built when the fragment is constructed, so its seat list already exists before initView
     * hands it to the adapter.
     */
    private VoiceSeatViewModel viewModel = VoiceSeatViewModel.create(this);
    /**
     * Created on the thread that builds the fragment; engine callbacks post here so seat objects
     * and views are touched on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the value from setChannel, which loadBackground passes to ImageLoader as the
     * background image URI.
     */
    private String channel;
    private ImageView backgroundView;
    private DisplayImageOptions imageOptions;


    /**
     * pos is an adapter position of seatList; a seat whose view is not laid out is skipped. The
     * pulse background animates only when its drawable is an AnimationDrawable; the indicator
     * toggles either way. INVISIBLE keeps the cell size steady.
     */
    private void updateSeatSpeaking(int pos, boolean isSpeaking) {
        RecyclerView.ViewHolder holder = seatList.findViewHolderForAdapterPosition(pos);
        if (holder == null) return;
        View child = holder.itemView;
        ImageView spBg = child.findViewById(R.id.voice_seat_sp_bg);
        final Drawable drawable = spBg.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            if (isSpeaking) {
                spBg.setVisibility(View.VISIBLE);
                ((AnimationDrawable) drawable).start();
            } else {
                spBg.setVisibility(View.INVISIBLE);
                ((AnimationDrawable) drawable).stop();
            }
        }
        child.findViewById(R.id.voice_seat_sp).setVisibility(!isSpeaking ? View.INVISIBLE : View.VISIBLE);

    }

    /**
     * An empty channel shows the bundled default background; any other value is loaded, cached and
     * decoded with imageOptions.
     */
    private void loadBackground() {
        if (EmptyUtils.isEmpty(channel)) {
            backgroundView.setImageResource(R.drawable.voice_default_bg);
        } else {
            ImageLoader.getInstance().displayImage(channel, backgroundView, imageOptions);
        }
    }

    /**
     * Acts only on an occupied seat whose mute flag actually changes, so repeated identical
     * callbacks redraw nothing.
     */
    public void updateAudioOff(int userIdx, boolean isOff) {
        VoiceSeatInfo seatInfo = viewModel.findSeatByUid(userIdx);
        if (seatInfo != null && seatInfo.userInfo != null && seatInfo.isAudioOff != isOff) {
            seatInfo.isAudioOff = isOff;
            refreshSeat(seatInfo.postion);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_voice_playui;
    }

    @Override
    protected void getExtraData(Bundle data) {
        data.getString("channel");
        data.getBoolean("isLive");
    }


    @Override
    protected void initView(View view) {

      // One placeholder drawable covers loading, empty URI and failure; RGB_565 stores 2 bytes per
      // pixel instead of 4, at the cost of transparency.
      DisplayImageOptions.Builder imgOpb = new DisplayImageOptions.Builder();
      imgOpb.showImageOnLoading(R.drawable.startlive_bg);
      imgOpb.showImageForEmptyUri(R.drawable.startlive_bg);
      imgOpb.showImageOnFail(R.drawable.startlive_bg);
      imgOpb.cacheInMemory(true);
      imgOpb.cacheOnDisk(true);
      imgOpb.considerExifParams(true);
      imgOpb.bitmapConfig(Bitmap.Config.RGB_565);
      imageOptions   = imgOpb.build();
      seatList = view.findViewById(R.id.voice_user_voice);
      backgroundView = view.findViewById(R.id.voiceBg);
        GridLayoutManager gl = new GridLayoutManager(mContext, 4);
        seatList.setLayoutManager(gl);


        seatAdapter = new VoiceUserHeadAapater(viewModel.getSeats());
        seatList.setAdapter(seatAdapter);

        // Position 0 spans all 4 columns and every other seat takes 1, so the nine seats lay out
        // as 1, then positions 1 to 4, then 5 to 8.
        gl.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        loadBackground();
        seatAdapter.setOnItemClickListener(this::onItemClick);

        // Registered last, so any event delivered afterwards finds seatAdapter and backgroundView
        // already set.
        viewModel.register();

    }

    /**
     * Guards initEngine so the listener is added once and lets onPause and onResume skip the
     * engine before it exists.
     */
    private boolean engineInitialized=false;
    protected void initEngine(){
        if (engineInitialized)
            return;
        engineInitialized=true;
        // Adding the listener here is what routes volume and mute callbacks into this fragment.
        engineAdapter.getEngine().addListener(this);

        //直播模式
        engineAdapter.getEngine().setChannelProfile(1);
        //设置高质量模式
        engineAdapter.getEngine().setAudioProfile(4, 3);
        //视频关闭
        engineAdapter.getEngine().disableVideo();
        //设置AudioVolumeIndication
        engineAdapter.getEngine().enableAudioVolumeIndication(1000, 3, true);

        // In live mode, echo cancellation, noise suppression and automatic gain are switched off
        // and stereo capture is enabled.
        if (AVConfig.isLive){
            engineAdapter.getEngine().setParameters("{\"che.audio.enable.aec\":false}");
            engineAdapter.getEngine().setParameters("{\"che.audio.enable.ns\":false}");
            engineAdapter.getEngine().setParameters("{\"che.audio.enable.agc\":false}");
            engineAdapter.getEngine().setParameters("{\"che.audio.stereo.capture\":true}");
        }
    }


    public void refreshAll() {
        if (seatAdapter != null) {
            seatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        handler.post(() -> {
            // An empty report clears the speaking state of every occupied seat, so no pulse stays
            // on after everyone falls silent.
            if (EmptyUtils.isEmpty(speakers)) {
                for (int n = 0; n < viewModel.getSeats().size(); n++) {
                    if (viewModel.getSeats().get(n).userInfo != null) {
                        viewModel.getSeats().get(n).isSpeaking = false;
                        updateSeatSpeaking(n, false);
                    }
                }
            } else {
                for (int i = 0; i < speakers.length; i++) {
                    // The engine reports the local speaker as uid 0; it is replaced with the local
                    // user id so findSeatByUid can match it.
                    if (speakers[i].uid == 0) {
                        speakers[i].uid = UserInformation.getInstance().getUserId();
                    }
                    VoiceSeatInfo seatInfo = viewModel.findSeatByUid(speakers[i].uid);
                    if (seatInfo != null) {
                        // For example, volume 40 on an unmuted seat shows it speaking, while
                        // volume 8, or any volume on a seat with isAudioOff set, clears it.
                        if (speakers[i].volume > 10 && !seatInfo.isAudioOff) {
                            seatInfo.isSpeaking = true;
                            updateSeatSpeaking(seatInfo.postion, true);
                        } else {
                            seatInfo.isSpeaking = false;
                            updateSeatSpeaking(seatInfo.postion, false);
                        }
                    }
                }
            }
        });
    }





    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel.unregister();
        // When the local user still holds a seat, an ExtendedEvent carrying their user id is
        // posted as the view goes away.
        if (viewModel.isOnMic) {
            EventBus.getDefault().post(new ExtendedEvent(100, 983058, UserInformation.getInstance().getUserId(), 0));
        }
        handler.removeMessages(0);
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        Log.i(TAG, "onItemClick: ");
        // Seat 0, the full-width cell, does nothing on tap.
        if (position == 0) {
            return;
        }

        VoiceSeatInfo seat = (VoiceSeatInfo) adapter.getData().get(position);
        if (seat == null){
            return;
        }


        if (seat.userInfo != null) {
            // An ordinary listener outside live mode who is not seated and whose leader level is
            // below 100 gets a TargetEvent for the occupant; everyone else gets the seat options
            // sheet.
            if (!AVConfig.isLive && !viewModel.isOnMic && RoomBufferWorker.getInstance().userInfo.GetLeader() < 100) {
                EventBus.getDefault().post(new TargetEvent(2, seat.userInfo.getIntID()));
            } else {
                VoiceBottomOptDF.newInstance(AVConfig.isLive).showForSeat(getChildFragmentManager(), seat);
            }
        } else {
            // An empty seat opens the waiting-list dialog in live mode; otherwise a listener not
            // yet seated asks for that exact position.
            if (AVConfig.isLive) {
                new VoiceMicUserListDF().showDialog(getChildFragmentManager());
            } else {
                if (!viewModel.isOnMic) {
                    viewModel.requestMic(position);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Local capture is paused and resumed with the fragment, but only after initEngine has
        // run.
        if (engineInitialized) {
           engineAdapter.getEngine().enableLocalAudio(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (engineInitialized) {
            engineAdapter.getEngine().enableLocalAudio(true);
        }
    }

    @Override
    public void onUserMuteAudio(final int uid, final boolean muted) {
        // Marshalled onto handler because seat state and views are shared with the main-thread
        // event handlers.
        handler.post(() -> updateAudioOff(uid, muted));
    }


   /**
    * initEngine runs before joining so the listener and audio profile are in place for the first
    * callbacks; repeat calls after joining return at once.
    */
   public void joinChannel3(String channel) {
        if (isJoined) return;
        initEngine();
        this.joinChannel2(channel,UserInformation.getInstance().getUserId());
    }


    /**
     * pos is an adapter position, which the callers take from a seat's postion field.
     */
    public void refreshSeat(int pos) {

        if (seatAdapter != null) {
            seatAdapter.notifyItemChanged(pos);
        }
    }

    public void showInviteDialog(final int position) {

        // The left button replies 1 and the right button replies 0 for the same seat position.
        CommonTipDialog tipDialog= new CommonTipDialog(getContext(),true){

            @Override
            public BaseDialog.DialogInfo intiDialogInfo() {
                BaseDialog.DialogInfo dialogInfo = new BaseDialog.DialogInfo();
                dialogInfo.contentText = VoiceSeatFragment.this.getString(R.string.voice_invite_manager);
                dialogInfo.cancelText = VoiceSeatFragment.this.getString(R.string.voice_refuse);
                dialogInfo.okText = VoiceSeatFragment.this.getString(R.string.string_app_agree);
                return dialogInfo;
            }

            @Override
            public void leftButtonClick(BaseDialog dialog) {
                super.leftButtonClick(dialog);
                sendInviteReply(position, 1);
            }

            @Override
            public void rightButtonClick(BaseDialog dialog) {
                super.rightButtonClick(dialog);
                sendInviteReply(position, 0);
            }
        };
        tipDialog.show();
    }

    /**
     * Stores the channel even before the view exists; initView's loadBackground then picks it up.
     */
    public void setChannel(String ch) {

        channel = ch;
        if (backgroundView == null) return;
        loadBackground();
    }

    /**
     * Posts the position and the 0 or 1 reply chosen in showInviteDialog.
     */
    private void sendInviteReply(int postion, int reply) {
        EventBus.getDefault().post(new ExtendedEvent(100, 983079, postion, reply));
    }
}
