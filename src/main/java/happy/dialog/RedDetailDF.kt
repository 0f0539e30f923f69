/*
 * Shows the detail of one red packet. newInstance stores the RedPacketInfo under "redInfo", and
 * initArgs reads it back. initView sizes and positions the dialog, records the packet as
 * RoomRedComponent.currentRobRed, and shows one of two buttons based on nType. Type 1 shows the
 * rob button with a countdown of nTime seconds; any other type shows the kl button labelled with
 * nTip. When the countdown ends, or when nTime is not positive, the rob button is enabled and
 * restyled. onDestroy cancels the timer.
 */
package happy.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zalveren.live.R
import happy.entity.RedPacketInfo
import happy.ui.base.BaseDialogFragment
import happy.ui.live.RoomRedComponent
import happy.util.PixValue

class RedDetailDF : BaseDialogFragment() {
    companion object {
        fun newInstance(redPacketInfo: RedPacketInfo): RedDetailDF =
            RedDetailDF().apply {
                val b = Bundle()
                b.putSerializable("redInfo", redPacketInfo)
                arguments = b
            }
    }
    var redInfo: RedPacketInfo? = null

    var timer: CountDownTimer? = null
    /**
     * Counts down in whole seconds. For example, time 5 gives a 5000ms timer ticking every 1000ms,
     * and a tick with 4300ms left shows "4s".
     */
    private fun startRedTimer(time: Long) {
        if (time <= 0) {
            timerFinishUI()
            return
        }
        // An existing timer is reused rather than replaced, so at most one runs at a time.
        timer = timer ?: object :CountDownTimer(time * 1000, 1000){
            override fun onFinish() {
                timerFinishUI()
            }

            override fun onTick(millisUntilFinished: Long) {
                val time: Long = millisUntilFinished / 1000
                val s = "${time}s"
                requireView().findViewById<TextView>(R.id.red_sq_open_tv).text = s
            }

        }
        timer!!.start()


    }

    /**
     * Clears the seconds text, makes the rob button clickable and switches its background.
     */
    private fun timerFinishUI() {
         requireView().findViewById<TextView>(R.id.red_sq_open_tv).text = ""
         requireView().findViewById<FrameLayout>(R.id.red_sq_btn).isEnabled = true
         requireView().findViewById<TextView>(R.id.red_sq_open_tv).setBackgroundResource(R.drawable.layer_chou)
    }

    /**
     * Nulling the field lets a later startRedTimer build a fresh timer.
     */
    fun cancelTimer(){
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    override fun initArgs(arguments: Bundle) {
        redInfo = arguments.getSerializable("redInfo") as RedPacketInfo?
    }

    override fun initView(view: View) {
        // The dialog is 290×405dp and anchored to the top of the window.
        DFHeight = PixValue.dip.valueOf(405F)
        DFWith = PixValue.dip.valueOf(290.0F)
        gravity = Gravity.TOP
        redInfo?.let {
            RoomRedComponent.currentRobRed = it
            // nType 1 uses the timed rob button, and every other type uses the kl button.
            if (it.nType == 1) {
                requireView().findViewById<FrameLayout>(R.id.red_sq_btn).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.red_kl_btn).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.red_sq_btn).setOnClickListener(RedRobClickListener(it, this))
                startRedTimer(it.nTime)
            } else {
                requireView().findViewById<FrameLayout>(R.id.red_sq_btn).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.red_kl_btn).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.red_kl_btn).setOnClickListener(RedKlClickListener(it, this))
                requireView().findViewById<TextView>(R.id.red_kl_btn).text = getString(R.string.red_new_tip, it.nTip)

            }
            requireView().findViewById<TextView>(R.id.red_detail_info).text = getString(R.string.red_new_info, it.sUserName)
        }

    }

    override fun onDestroy() {
        cancelTimer()
        super.onDestroy()
    }

    /**
     * With TOP gravity, a verticalMargin of 0.03 moves the dialog down by 3% of the window height.
     */
    override fun setWindowAttr(gravity: Int, width: Int, height: Int) {
        super.setWindowAttr(gravity, width, height)
        // The attributes are written back so the window applies the changed margin.
        dialog?.window?.attributes?.run {
            verticalMargin = 0.03f
            dialog?.window?.attributes = this
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.df_red_detail
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
