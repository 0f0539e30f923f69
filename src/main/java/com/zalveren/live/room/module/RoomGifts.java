/*
 * Gift and crystal-balance module of a live room. The constructor finds the crystal and
 * system-chat views and builds the updater and chat helpers. Room queries and gift sends go out
 * over HTTP, and handlers that hold this module take the replies. The module keeps the user's and
 * the anchor's crystal counts and refreshes the views when they change. release clears the running
 * flags of its helpers and drops the dialog. GiftTime maps a gift count to a total time in
 * 500-unit rounds and a per-round count.
 */
package com.zalveren.live.room.module;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;
import com.zalveren.live.net.ApiUrls;
import com.zalveren.live.net.HttpHelper;
import com.zalveren.live.service.ModuleContext;
import com.zalveren.live.surface.LiveShow;
import com.zalveren.live.surface.adapter.ChatAdapter;
import com.zalveren.live.surface.dao.ChatContentBean;
import com.zalveren.live.surface.dao.RoomUserSimpleInfo;
import com.zalveren.live.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public final class RoomGifts extends BaseGiftModule {

    ListView systemChatList;

    TextView peerCrystalView;

    GiftPanel giftPanel;

    LayoutInflater inflater;

    List<ChatContentBean> chatContents = new ArrayList<ChatContentBean>();

    ChatListController chatListController;

    long myCrystal;

    long anchorCrystal;

    GiftSession giftSession;

    CrystalUpdater crystalUpdater;

    private GiftTipView giftTipView;

    TextView giftCountView;

    ChatAdapter chatAdapter;

    CustomDialog giftDialog;

    int[] giftCounts;//礼物可赠送数量 [1,18,66,168......,9999]

    public RoomGifts(LiveShow parent,
                     ModuleContext context,
                     ViewGroup rootView,
                     ModuleCallback callback) {
        super(parent, context, rootView, callback);
        SparseArray<Integer> counts_index = new SparseArray<Integer>();
        peerCrystalView = (TextView) this.rootView.findViewById(R.id.peercrystal);
        systemChatList = (ListView) this.rootView.findViewById(R.id.chatlist_system);
        inflater = activity.getLayoutInflater();
        // getNumsArray uses values(), so calling it on F1 gives the same result as any constant:
        // [1,18,66,168,520,666,888,1314,9999], with Other left out.
        giftCounts = GiftTime.F1.getNumsArray();
        crystalUpdater = new CrystalUpdater(this);
        chatListController = new ChatListController(this);
    }

    /**
     * 按房间号发起请求
     */
    void requestRoomQuery(int roomId, int reserved) {
        RequestParams params = new RequestParams();
        params.put("lrid", roomId);
        params.put("type", 0);
        String clientInfo = com.zalveren.live.cache.CachePref.getKey();
        // The client key from CachePref travels with the request, and RoomQueryHandler receives
        // the response with this module.
        HttpHelper.request(ApiUrls.getRoomQueryUrl(), clientInfo, params, new RoomQueryHandler(this));
    }

    /**
     * 通过 HTTP 赠送礼物
     */
    void sendGiftForHttp(int toUid, int giftId, int roomId, int count) {
        RequestParams params = new RequestParams();
        params.put("touid", toUid);
        params.put("giftid", giftId);
        params.put("lrid", roomId);
        params.put("count", count);
        String tag = this.tag;
        String message = "SendGiftForHttp params = " + params;
        String clientInfo = com.zalveren.live.cache.CachePref.getKey();
        // The send only starts the request; no balance is changed here, and SendGiftHandler gets
        // the reply.
        HttpHelper.request(ApiUrls.getSendGiftUrl(), clientInfo, params, new SendGiftHandler(this));
    }

    @Override
    public final void release() {
        // Each running flag is cleared only after a null check, so release works even when the
        // session, the panel items or the controller were never created.
        super.release();
        if (giftSession != null) {
            giftSession.running = false;
        }

        if (giftPanel != null) {
            if (giftPanel.firstItem != null) {
                giftPanel.firstItem.running = false;
            }
            if (giftPanel.secondItem != null) {
                giftPanel.secondItem.running = false;
            }
            if (giftPanel.thirdItem != null) {
                giftPanel.thirdItem.running = false;
            }
        }
        if (chatListController != null) {
            chatListController.running = false;
        }
        if (giftDialog != null) {
            giftDialog.dismiss();
            // Nulling the dialog makes showGiftDialog build a new GiftSendDialog next time.
            giftDialog = null;
        }

    }

    /**
     * 设置主播星币数，负数时不更新数值，只刷新显示
     *
     * @param crystal 更新值
     */
    public final void setAnchorCrystal(long crystal) {
        // A negative value keeps the stored count, so setAnchorCrystal(-1) only redraws the text
        // with the current anchorCrystal.
        if (crystal >= 0) {
            anchorCrystal = crystal;
        }

        if (peerCrystalView != null) {
            peerCrystalView.setText(activity.getString(R.string.anchor_crystal, anchorCrystal));
        }
    }

    /**
     * 设置自己星币数
     *
     * @param crystal 更新值 (-1, 0) 不更新数值 [0, max] 更新设置；type 为 2 时累加
     * @param type    命令类型
     */
    public final void updateMyCrystal(long crystal, int type) {
        String tag = this.tag;
        String message = "setMyCrystal crystal: " + crystal;
        // For any type but 2 a non-negative value replaces the balance. For type 2 the value is
        // added whatever its sign, so a balance of 100 with crystal -30 becomes 70.
        if (type != 2) {
            if (crystal >= 0) {
                myCrystal = crystal;
            }

            if (giftTipView != null) {
                giftTipView.refreshCrystal();
            }
            if (crystalUpdater != null) {
                crystalUpdater.refresh();
            }

        } else {
            myCrystal += crystal;
            if (giftTipView != null) {
                giftTipView.refreshCrystal();
            }
            if (crystalUpdater != null) {
                crystalUpdater.refresh();
            }
        }
    }

    public final void showUserInfo(RoomUserSimpleInfo userInfo) {
        if (giftTipView == null) {
            giftTipView = new GiftTipView(this);
        }

        if (giftTipView != null) {
            giftTipView.show(userInfo);
        }
    }

    public final void showGiftDialog() {
        // The dialog is created once and reused until release nulls it.
        if (giftDialog == null) {
            giftDialog = new GiftSendDialog(this, activity);
        }
        giftDialog.show();
    }

    public enum GiftTime {
        /**
         * The time is evaluated left to right: 500 * 8 = 4000, and 4000 / 5 = 800.
         */
        F1(1, 500 * 8/5),
        F18(18, 500 * 10),
        F66(66, 500 * 20),
        F168(168, 500 * 40),
        F520(520, 500 * 70),
        F666(666, 500 * 80),
        F888(888, 500 * 90),
        F1314(1314, 500 * 240),
        F9999(9999, 500 * 600),
        Other(10000, 500 * 1000);
        public int totalcount; //礼物需要发送的总个数
        public int totaltime;
        public int liveTimes; //发送轮次，totaltime 按每 500 一轮计算
        public int everyCount; //每轮发送的个数

        private GiftTime(int totalcount, int totaltime) {
            this.totalcount = totalcount;
            this.totaltime = totaltime;
            // Rounds are totaltime / 500 rounded up. F1 gives 800 / 500 = 1.6, so 2 rounds, and
            // F18 gives 5000 / 500 = 10 rounds.
            liveTimes = (int) Math.ceil((totaltime / 500d));
            // The per-round count is rounded up. F18 gives 18 / 10 = 1.8, so 2, and F9999 gives
            // 9999 / 600 = 16.665, so 17.
            everyCount = (int) Math.ceil(totalcount / (double) (liveTimes));
            // Counts above 10 are cut down to a multiple of 5, so F9999's 17 becomes 15. Other's
            // count of exactly 10 stays as it is.
            if (everyCount > 10) {
                if (everyCount % 5 != 0) {
                    everyCount -= everyCount % 5;
                }
            }
        }

        public final int[] getNumsArray() {
            GiftTime[] arr = GiftTime.values();
            // The array is one shorter than values(), which drops the last constant, Other.
            int[] ret = new int[arr.length - 1];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = arr[i].totalcount;
            }
            return ret;
        }

        /**
         * The constants are declared in ascending totalcount, so the first with totalcount >= num
         * is the smallest that fits. For example, 20 gives F66, 0 gives F1, and 10001 falls
         * through to Other.
         */
        public final GiftTime getTime(int num) {
            GiftTime[] arr = GiftTime.values();
            for (GiftTime time : arr) {
                if (time.totalcount >= num) {
                    return time;
                }
            }
            return GiftTime.Other;
        }

    }

}
