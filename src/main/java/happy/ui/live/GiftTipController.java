/*
 * Shows a RoomKissDialog for the given gift 30 seconds after construction, and again after each
 * room change, but only while AVConfig.isLive is false. A single Runnable is posted on parentView
 * and is removed only while dialogShown is still false. changeRoom ignores the same room id. For a
 * new id it cancels the pending show, dismisses a visible dialog, and schedules again.
 */
package happy.ui.live;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import happy.entity.AVConfig;
import happy.entity.GiftItemEntity;
import happy.util.LogUtil;

public class GiftTipController {


    private final String tag = GiftTipController.class.getSimpleName();


    private int roomId;
    private View parentView;
    private FragmentManager fragment;
    private RoomKissDialog giftDialog;
    GiftItemEntity gift;
    /**
     * Set to true by delayedShowTask when it runs, and reset to false whenever a new show is
     * posted.
     */
    boolean dialogShown;


    public GiftTipController(Context context, int roomId, GiftItemEntity gift, View parentView, FragmentManager fragment) {
        this.roomId = roomId;
        this.fragment = fragment;
        this.parentView = parentView;
        this.gift = gift;
        scheduleDialog();
    }

    private void scheduleDialog() {
        if (!AVConfig.isLive) {
            postDelayedShow();
        }
    }

    private void postDelayedShow() {
        dialogShown = false;
        // 30 × 1000 ms = 30 s, run on parentView's message queue.
        parentView.postDelayed(delayedShowTask, 30 * 1000);
    }


    /**
     * Does nothing once the task has run, because dialogShown is true then.
     */
    public void cancelPendingShow() {
        if (!dialogShown) {
            parentView.removeCallbacks(delayedShowTask);
        }
    }

    Runnable delayedShowTask = new Runnable() {
        @Override
        public void run() {
            // Set before showing; reset when a new show is posted, so later cancels remove it.
            dialogShown = true;
            showGiftDialog();

        }
    };


    /**
     * Creates the dialog once and reuses it, updating the gift on each call. It shows the dialog
     * only if it isn't already visible. When called directly before the timer fires, it removes
     * the pending task so the dialog doesn't pop up a second time.
     */
    public void showGiftDialog() {

        if (giftDialog == null) {
            giftDialog = new RoomKissDialog();
        }
        giftDialog.setGiftItem(gift);
        if (!giftDialog.isShowing()) {
            giftDialog.showDialog(fragment);
        }

        LogUtil.debug(tag, "showGift isShowedDialog: " + dialogShown);
        if (!dialogShown) {
            parentView.removeCallbacks(delayedShowTask);
        }
    }


    public void changeRoom(int roomId) {
        LogUtil.debug(tag, "changeRoom roomId: " + roomId);
        // A repeated id is a no-op, which keeps the current timer and dialog.
        if (this.roomId != roomId) {
            if (!dialogShown) {
                parentView.removeCallbacks(delayedShowTask);
            }

            if (giftDialog != null && giftDialog.isShowing()) {
                giftDialog.dismiss();
            }
            this.roomId = roomId;
            scheduleDialog();
        }
    }



}
