/*
 * Bottom sheet that hosts PayTypeFragment in room mode, passing on the anchor, room and item ids
 * given to newInstance. The back button opens RechargeRoomDetailDf and then dismisses this sheet.
 */
package happy.ui.recharge

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.zalveren.live.R
import happy.ui.base.BaseBottomSheetDialogFragment
import happy.util.ToastUtil

class PayTypeDF:BaseBottomSheetDialogFragment() {
    companion object {
        /**
         * The keys anchorid, roomId and piid must match the ones PayTypeFragment.getExtraData
         * reads back.
         */
        fun newInstance(anchorid: Int,roomId: Int,piid: Int) = PayTypeDF().apply {
            arguments = Bundle().apply {
                putInt("anchorid",anchorid)
                putInt("roomId", roomId)
                putInt("piid", piid)
            }
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.df_recharge_paytype
    }
    override fun initView(view: View) {
        requireView().findViewById<ImageView>(R.id.backnew).setOnClickListener {
                activity?.let {
                RechargeRoomDetailDf().showDialog(it.supportFragmentManager)
                dismiss()
            }
        }
        val bunData = arguments
        if (bunData != null) {
            // Puts type into this sheet's own arguments Bundle, and that same object becomes the
            // child fragment's arguments.
            bunData.putInt("type", PayTypeFragment.SHOW_PAY_TYPE_IN_ROOM)
            // Skips the add when the container already holds a fragment, such as one restored
            // after recreation, so no second copy is stacked on top.
            if (childFragmentManager.findFragmentById(R.id.container) == null) {
                childFragmentManager.beginTransaction().apply {
                    add(R.id.container, PayTypeFragment.newInstance(bunData))
                    // Commits even after the state has been saved, accepting that the add may be
                    // lost on restore.
                    commitAllowingStateLoss()
                }
            }
        } else {
            ToastUtil.showToast("数据格式不对")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
