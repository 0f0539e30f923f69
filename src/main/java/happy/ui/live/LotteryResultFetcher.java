/*
 * Requests a lucky-bag draw result for a room and, when the server reports a positive count, opens
 * a web dialog showing the reward for that count. fetchResult stores the count in lotteryCount
 * before showResultDialog reads it, and updates the room's cached user cash when the response
 * carries a balance.
 */
package happy.ui.live;

import android.view.Gravity;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.zalveren.live.R;

import happy.https.HttpManager;
import happy.socket.RoomBufferWorker;
import happy.ui.voice.df.WebViewDF;
import happy.util.ApiUrls;
import happy.util.PixValue;
import happy.util.ToastUtil;

import org.json.JSONObject;

public class LotteryResultFetcher{

    int lotteryId;
    int lotteryCount;
    int roomId;
    FragmentManager fragmentManager;
    WebViewDF resultDialog;

    public LotteryResultFetcher(int lotteryId, int roomId, FragmentManager fragmentManager) {
        this.lotteryId = lotteryId;
        this.roomId = roomId;
        this.fragmentManager = fragmentManager;
    }

    private void showResultDialog() {
        resultDialog = WebViewDF.create(ApiUrls.getLuckyBagRewardUrl(lotteryCount),
                2, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, PixValue.dip.valueOf(500f));

        resultDialog.isBackTrans = false;
        resultDialog.showDialog(fragmentManager);
    }

    public void fetchResult() {
        HttpManager.getJSONObject(ApiUrls.getLuckyBagRewardGetUrl(roomId, lotteryId)).subscribe(jsonObject -> {
            if (jsonObject != null && jsonObject.has("Data")) {
                JSONObject data = jsonObject.optJSONObject("Data");
                if (data != null) {
                    lotteryCount = data.optInt("num");
                    // cnum defaults to -1, so a missing balance leaves cached cash unchanged,
                    // while 0 is a real balance and is written.
                    long curCash = data.optLong("cnum",-1);
                    if(curCash>=0) {
                        RoomBufferWorker.getInstance().userInfo.m_nUserCash = curCash;
                    }
                    if (lotteryCount > 0) {
                        showResultDialog();
                        return;
                    }
                }
            }

            // Reached on any response without a positive count: the server's Msg is shown when
            // present, otherwise a generic error; request failures also show the generic error.
            if (jsonObject != null && jsonObject.has("Msg")) {
                ToastUtil.showToast(jsonObject.optString("Msg"));
            } else {
                ToastUtil.showResource(R.string.lucky_bag_lottery_error);
            }
        }, throwable -> {
            ToastUtil.showResource(R.string.lucky_bag_lottery_error);
        });
    }
}
