/*
 * Holds one lucky-gift payout: how many hits fell in each multiplier tier (10, 50, 100, 500, 1000)
 * plus the sender and receiver fields, which the caller fills directly.
 */
package happy.entity;

import android.content.Context;
import android.util.Base64;

import com.zalveren.live.R;

public class LuckyBean {

    public int nHide;
    public int nMobLevel;
    public String tUsername;
    public int nCash;
    public int nRoomIdx;
    public int nLevel;
    public int zIdx;
    public int nItemCount;
    public int nItemindex;
    public int nFromUseridx;
    public String username;
    public String Head;
    public String tHead;
    public int nOdds500;
    public int nOdds50;
    public int nOdds100;
    public int nOdds10;
    public int nOdds1000;
    public int nToUserIdx;
    public String nReserve4;

    /**
     * The order is fixed by tier: 10, 50, 100, 500, 1000.
     */
    public int[] getMultiples() {
        return new int[]{nOdds10, nOdds50, nOdds100, nOdds500, nOdds1000};
    }

    /**
     * 幸运礼物总倍数
     *
     * @return
     */
    public int getTotalMultiple() {
        // Example: nOdds10 = 2 and nOdds50 = 1 give 20 + 50 = 70.
        return 10 * nOdds10 + 50 * nOdds50 + 100 * nOdds100 + 500 * nOdds500 + 1000 * nOdds1000;
    }

    public String getUsername(Context context) {
        // A visible sender's username is Base64-decoded with the platform charset and followed by
        // the id, as in "name(1234)". username must be non-null in that case.
        return isHide() ? context.getString(R.string.invisible_name) : (new String(Base64.decode(username.getBytes(), Base64.DEFAULT)) + "(" + nFromUseridx + ")");
    }

    /**
     * 是否是隐身
     *
     * @return
     */
    public boolean isHide() {
        // Any one condition is enough, including a sender id of 0.
        return "1".equals(nReserve4) || nHide == 1 || nFromUseridx == 0;
    }

    /**
     * 奖励倍数大于等于50才需要展示到聊天信息里面
     *
     * @return
     */
    public boolean isShowLuky() {
        // A payout made only of 10x hits gives false.
        return nOdds50 > 0 || nOdds100 > 0 || nOdds500 > 0 || nOdds1000 > 0;
    }
}
