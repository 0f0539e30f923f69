/*
 * Tracks the selected row of a filter list. It swaps the head icon between the old and new
 * selection and hands the chosen item to a listener.
 */
package happy.dialog.beauty.filterAdapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalveren.live.R

abstract class BaseFilterAdapter<T, VH : BaseViewHolder>(data: List<T>?) : BaseQuickAdapter<T, VH>(R.layout.item_beauty_filter, data) {

    /**
     * Starts at 1, so the second row counts as selected before any call.
     */
    var selectPosition = 1
    var filterSelect: OnFilterSelect<T>? = null


    fun setSelection(position: Int) {
        if (selectPosition == position) {
            return
        }
        (getViewByPosition(selectPosition, R.id.filter_head) as? ImageView)
                ?.setImageResource(R.drawable.beauty_head)
        (getViewByPosition(position, R.id.filter_head) as? ImageView)
                ?.setImageResource(R.drawable.heauty_head_selected)
        selectPosition = position
        if (filterSelect != null) {
            filterSelect!!.onFilterSelect(mData[selectPosition], selectPosition)
        }
    }

    interface OnFilterSelect<T> {
        fun onFilterSelect(item: T?, position: Int)
    }

}
