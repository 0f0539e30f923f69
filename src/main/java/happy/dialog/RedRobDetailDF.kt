/*
 * Dialog showing the result of grabbing a red envelope. newInstance stores a RedRobResultInfo as a
 * Serializable argument, and initArgs reads it back into redRobInfo. initView shows the sender's
 * avatar, name and coin amount, or a done message with no icon when nRet is -3. Tapping the list
 * text opens RedRobListDF with the same info and closes this dialog. With no info, only size and
 * gravity are set.
 */
package happy.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.zalveren.live.R
import happy.entity.RedRobResultInfo
import happy.ui.base.BaseDialogFragment
import happy.util.GlideHelper
import happy.util.PixValue
import happy.view.CircularImage

class RedRobDetailDF : BaseDialogFragment() {
    companion object {
        fun newInstance(redRobInfo: RedRobResultInfo): RedRobDetailDF {
            val buddle = Bundle()
            buddle.putSerializable("redRobInfo", redRobInfo)
            return RedRobDetailDF().apply {
                arguments = buddle
            }
        }
    }

    /**
     * Null when arguments lack the key; initView then fills no views.
     */
    var redRobInfo: RedRobResultInfo? = null

    override fun initArgs(arguments: Bundle) {
        redRobInfo = arguments.getSerializable("redRobInfo") as RedRobResultInfo?
    }

    override fun getLayoutResId(): Int = R.layout.df_red_rob_detail

    override fun initView(view: View) {
        DFHeight = PixValue.dip.valueOf(403f)
        DFWith = PixValue.dip.valueOf(294f)
        gravity = Gravity.TOP
        redRobInfo?.let {
            GlideHelper.withContext(requireContext()).load(it.FromHead).into(requireView().findViewById<CircularImage>(R.id.red_rob_head))
            requireView().findViewById<TextView>(R.id.red_rob_name).text = getString(R.string.red_new_info, it.FromName)
            requireView().findViewById<TextView>(R.id.red_rob_coin).text = getString(R.string.red_coin, it.nCash)
            // For code -3 the amount text is replaced and its compound drawables are removed.
            if (it.nRet == -3) {
                requireView().findViewById<TextView>(R.id.red_rob_coin).text = getString(R.string.red_rob_done)
                requireView().findViewById<TextView>(R.id.red_rob_coin).setCompoundDrawables(null, null, null, null)
            }
            requireView().findViewById<TextView>(R.id.red_rob_list).setOnClickListener { _: View ->
                RedRobListDF.newInstance(it).showDialog(fragmentManager)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun setWindowAttr(gravity: Int, width: Int, height: Int) {
        super.setWindowAttr(gravity, width, height)
        dialog?.window?.let {
            it.attributes?.let { attr: WindowManager.LayoutParams ->
                attr.verticalMargin = 0.05f
                dialog?.window?.attributes = attr
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
