/*
 * Grid of recharge items that sets its own padding, column count and item layout from type, and
 * gives mData to a CommonRechageAdapter.
 */
package happy.ui.recharge

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalveren.live.R
import happy.entity.PayItemInfo
import happy.ui.recharge.adapter.CommonRechageAdapter
import happy.util.DeviceInfo
import java.util.ArrayList

class RechargeRecyclerView(context: Context, val type: Int) : RecyclerView(context) {
    /**
     * Handed to the adapter in init, so it must exist before the init block runs.
     */
    var mData: MutableList<PayItemInfo> = ArrayList()

    init {
        val adapter: CommonRechageAdapter
        when (type) {
            // Type 1 gives a two-column VIP grid with 16dp side padding. Any other type gives
            // three columns with 7dp padding. Both add 10dp at the bottom.
            1 -> {
                setPadding(DeviceInfo.dpToPx(16.0f),0,DeviceInfo.dpToPx(16.0f),DeviceInfo.dpToPx(10.0f))
                layoutManager = GridLayoutManager(context, 2)
                adapter = CommonRechageAdapter(R.layout.item_recharge_vip, mData)
            }
            else -> {
                setPadding(DeviceInfo.dpToPx(7.0f),0,DeviceInfo.dpToPx(7.0f),DeviceInfo.dpToPx(10.0f))
                layoutManager = GridLayoutManager(context, 3)
                adapter = CommonRechageAdapter(R.layout.item_recharge_common, mData)
            }
        }
        setAdapter(adapter)
    }

    /**
     * Returns the adapter set in init, cast back from the RecyclerView adapter property.
     */
    fun getmAdapter(): CommonRechageAdapter {
        return adapter as CommonRechageAdapter
    }
}
