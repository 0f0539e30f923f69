/*
 * Shows a centred dialog with a header built from a RedRobResultInfo argument and a list of
 * RedRobListInfo entries. The list does not come from the arguments: it arrives as a sticky
 * CodedEvent on the default EventBus. The dialog registers for it while reading its arguments and
 * unregisters in onDestroy. The current user's own entry is taken out of the list and shown in the
 * header, and the remaining entries go to the adapter.
 */
package happy.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalveren.live.R

import happy.entity.RedRobListInfo
import happy.entity.RedRobResultInfo
import happy.event.ExtendedEvent
import happy.event.CodedEvent
import happy.ui.base.BaseDialogFragment
import happy.util.EmptyUtils
import happy.util.GlideHelper
import happy.util.PixValue
import happy.util.ViewUtil
import happy.util.prefs.UserSession
import happy.view.CircularImage
import happy.view.adapter.RedRobListAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RedRobListDF : BaseDialogFragment() {

    var type = 0
    private var redIndex = 0
    private var redInfo: RedRobResultInfo? = null

    val adapter : RedRobListAdapter by lazy { RedRobListAdapter() }

    override fun initArgs(arguments: Bundle) {
        super.initArgs(arguments)
        arguments.apply {
            type = getInt("type", type)
            redIndex = getInt("redIndex", redIndex)
            redInfo = getSerializable("redInfo") as RedRobResultInfo?
        }
        // As a sticky subscriber, this also receives the last CodedEvent already posted on the
        // default bus, not only later ones.
        EventBus.getDefault().register(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.df_red_rob_list
    }

    override fun initView(view: View) {
        DFHeight = PixValue.dip.valueOf(385.0f)
        DFWith = PixValue.dip.valueOf(319.0f)
        gravity = Gravity.CENTER

        requireView().findViewById<RecyclerView>(R.id.red_rob_ty).adapter = adapter

        // set info
        redInfo?.apply {
            // This block runs only when redInfo is present. In that case it posts an ExtendedEvent
            // carrying nIndex. Without redInfo, nothing is posted and the header keeps its layout
            // defaults.
            EventBus.getDefault().post(ExtendedEvent(100, 34669331, nIndex))
            GlideHelper.withContext(requireContext())
                    .load(FromHead)
                    .into(requireView().findViewById<CircularImage>(R.id.red_rob_head))
            requireView().findViewById<TextView>(R.id.red_rob_name).text = getString(R.string.red_new_info,
                    FromName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().removeAllStickyEvents()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventMessage(msg: CodedEvent) {
        when (msg.code) {
            12292 -> {
                // objArgs[0] holds the list and objArgs[1] holds the coin as a Long. A null or
                // empty list only shows the empty label and leaves the adapter's data unchanged.
                val list = msg.objArgs[0] as MutableList<RedRobListInfo>?
                if (EmptyUtils.isEmpty(list)) {
                    requireView().findViewById<TextView>(R.id.red_rob_empty).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.red_rob_empty).visibility = View.GONE
                    var self: RedRobListInfo? = null
                    val coin = msg.objArgs[1] as Long
                    list!!.apply {
                        // One pass over the list finds the user's own entry and marks every entry
                        // whose nCash equals coin. If several entries share the user's index, the
                        // last one wins. Ties are all marked: with coin 50 and cash values 20, 50,
                        // 50, two rows are best.
                        forEach {
                            if (it.nFromIdx == UserSession.getUserIdxInt()) {
                                self = it
                            }
                            if (it.nCash == coin) {
                                it.isBest = true
                            }
                        }
                    }
                    val tv = requireView().findViewById<TextView>(R.id.red_rob_list_coin)
                    tv.text = if (self == null) {
                        getString(R.string.red_rob_done)
                    } else {
                        // The user's entry leaves the list. The rob_best icon shows only if that
                        // entry was marked best, and the header text shows its nCash. With no own
                        // entry, the header shows red_rob_done instead.
                        list.remove(self)
                        ViewUtil.setViewVisible(requireView().findViewById<ImageView>(R.id.rob_best), self.isBest)
                        getString(R.string.red_coin, self.nCash)
                    }

                    adapter.setNewData(list)
                }
            }
        }
    }

    companion object {
        /**
         * Only redInfo goes into the bundle, so type and redIndex keep their default 0 through
         * initArgs.
         */
        fun newInstance(redInfo: RedRobResultInfo): RedRobListDF {
            val bundle = Bundle()
            val df = RedRobListDF()
            bundle.putSerializable("redInfo", redInfo)
            df.arguments = bundle
            return df
        }
    }
}
