/*
 * On a click of the rob button, shows a toast while info.nTime is positive. Otherwise it posts an
 * ExtendedEvent with the packet's index, type and tip, then dismisses the dialog even if its state
 * is already saved.
 */
package happy.dialog

import android.view.View
import com.zalveren.live.R
import happy.entity.RedPacketInfo
import happy.event.ExtendedEvent
import happy.util.ToastUtil
import org.greenrobot.eventbus.EventBus

internal class RedRobClickListener(val info: RedPacketInfo, val df: RedDetailDF) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (info.nTime > 0) {
            ToastUtil.showToast(df.getString(R.string.red_rob_time))

        } else {
            EventBus.getDefault().post(ExtendedEvent(100, 34669328, info.index, info.nType, info.nTip))
            df.dismissAllowingStateLoss()
        }

    }
}
