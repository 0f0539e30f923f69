/*
 * Counts a red packet down each second into nTime; on finish it zeroes nTime and removes its entry
 * from the component's timer map.
 */
package happy.util

import android.os.CountDownTimer
import happy.entity.RedPacketInfo
import happy.ui.live.RoomRedComponent

class RedPacketCountDown(
    private val component: RoomRedComponent,
    private val redInfo: RedPacketInfo,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {


    override fun onFinish() {
        redInfo.nTime = 0
        component.redTimer[redInfo.index] = null
        component.redTimer.remove(redInfo.index)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Floors to whole seconds: 2999 ms left gives 2.
        redInfo.nTime = millisUntilFinished / 1000
    }
}
