/*
 * Manages the PK button, its tip and the PK entrance dialog of a live room. startPk either opens
 * the entrance dialog, whose result is posted as an ExtendedEvent to start a PK with the chosen
 * friend, or, while a PK runs, posts an end event for pkToUserId. setPkIds and setPkState hold the
 * owner id, the opponent id and the started flag; clear resets all three and dismisses the dialog.
 */
package happy.ui.live;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.event.ExtendedEvent;
import happy.socket.RoomBufferWorker;
import happy.ui.base.BaseFragment;
import happy.ui.pk.BaseBottomSheetDialog;
import happy.ui.pk.PKEntranceDialog;
import happy.util.StringUtils2;
import happy.util.Utility;
import happy.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

class RoomPkController implements ResourceHolder {

    private PKEntranceDialog pkDialog;
    /**
     * ownerId is the user who started the PK. Only that user can set the started state or end the
     * PK.
     */
    private int pkToUserId, ownerId;
    private ImageView pkTip;
    private boolean pkStarted;
    private Button pkButton;
    private String tag = "RoomPkController";

    RoomPkController(View rootView) {
        pkTip = rootView.findViewById(R.id.iv_pk_tip);
        pkButton = rootView.findViewById(R.id.room_pk);

        // The host never sees the tip. For others, a visible tip hides itself after 4000 ms.
        if (AVConfig.isLive) {
            Utility.setViewVisibleState(pkTip, false);
        }

        if (pkTip.getVisibility() == View.VISIBLE) {
            pkTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utility.setViewVisibleState(pkTip, false);
                }
            }, 4000);
        }
    }


    @Override
    public void clear() {
        setPkIds(0, 0);
        setPkState(false);
        dismissPkDialog();
    }

    @Override
    public void destroy() {
        clear();
    }


    /**
     * Branches on pkStarted: open the entrance dialog, or request the end of the running PK.
     */
    void startPk(BaseFragment fragment) {
        LogUtil.debug(tag + " PK pkToUserId", "" + pkToUserId);

        if (!pkStarted) {
            LogUtil.debug(tag + " PK pkToUserId", "pk start");
            pkDialog = new PKEntranceDialog();
            pkDialog.setValueCallBack(new BaseBottomSheetDialog.ValueCallback2() {
                @Override
                public void onResult(String friendId, String roomId, String nickname, String headImg) {
                    // Integer.valueOf throws NumberFormatException if friendId is not numeric. Empty
                    // nickname and headImg are swapped for blanks before posting.
                    EventBus.getDefault().post(new ExtendedEvent(100, 35754617,
                            Integer.valueOf(friendId), roomId, StringUtils2.emptyToBlank(nickname),
                            StringUtils2.emptyToBlank(headImg)));
                }

                @Override
                public void onShown(boolean shown) {
                }
            });
            pkDialog.show(fragment.getChildFragmentManager(), "pk_entrance");
        } else {
            LogUtil.debug(tag + " PK pkToUserId", "pk end");
            // Ending needs a set opponent, and the current user must be ownerId. Otherwise the
            // method returns before the tip is hidden.
            if (0 == pkToUserId
                    || RoomBufferWorker.getInstance().getUserInfo().getIntID() != ownerId) {
                return;
            }

            EventBus.getDefault().post(new ExtendedEvent(100, 35754756, pkToUserId));
        }
        Utility.setViewVisibleState(pkTip, false);
    }

    void dismissPkDialog() {
        if (null == pkDialog) {
            return;
        }

        // Dropping the callback first keeps a late dialog result from posting a start event.
        pkDialog.setValueCallBack(null);
        pkDialog.dismissAllDialogs();
    }

    void setPkIds(int ownerId, int pkToUserId) {
        this.ownerId = ownerId;
        this.pkToUserId = pkToUserId;
    }

    /**
     * Turning PK on is ignored unless the current user is ownerId, so setPkIds must come first.
     * Turning it off always applies and zeroes both ids.
     */
    void setPkState(boolean state) {
        if (ownerId != RoomBufferWorker.getInstance().getUserInfo().getIntID() && state) {
            return;
        }
        if (null == pkButton) {
            return;
        }

        pkStarted = state;
        if (!pkStarted) {
            pkToUserId = ownerId = 0;
            pkButton.setBackgroundResource(R.drawable.btn_pk);
        } else {
            pkButton.setBackgroundResource(R.drawable.btn_pk_end);
        }
    }

    @Override
    public void reset() {
        RoomControlUtils.release(this);
    }
}
