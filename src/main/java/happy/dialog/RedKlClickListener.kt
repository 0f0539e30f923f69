/*
 * On a click of the kl button, posts a RefreshEvent carrying the packet info through EventBus,
 * then dismisses the detail dialog.
 */
package happy.dialog

import android.view.View
import happy.entity.RedPacketInfo
import happy.event.RefreshEvent
import org.greenrobot.eventbus.EventBus

internal class RedKlClickListener(val info: RedPacketInfo, val df: RedDetailDF) : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(RefreshEvent(131075, info))
        df.dismissAllowingStateLoss()
    }
}
