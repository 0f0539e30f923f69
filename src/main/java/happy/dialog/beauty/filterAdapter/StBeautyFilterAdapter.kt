/*
 * Filter row adapter for FilterItem data that labels each row and highlights the one at
 * selectPosition.
 */
package happy.dialog.beauty.filterAdapter

import com.chad.library.adapter.base.BaseViewHolder
import com.zalveren.live.R

import sensetime.senseme.com.effects.view.FilterItem

class StBeautyFilterAdapter(data: List<FilterItem>) : BaseFilterAdapter<FilterItem, BaseViewHolder>(data) {

    private val names = arrayOf("恢复默认", "原图", "粉嫩", "白皙","自定义")
    override fun convert(helper: BaseViewHolder, item: FilterItem?) {
        // The first five rows are labelled from names; later rows use the item's own name.
        if (helper.layoutPosition < names.size) {
            helper.setText(R.id.filter_name, names[helper.layoutPosition])
        } else {
            helper.setText(R.id.filter_name, item?.name)
        }

        // Every bind of the selected row repeats the listener call with the bound FilterItem,
        // including re-binds after scrolling. The listener must therefore accept the same
        // selection more than once.
        if (selectPosition == helper.layoutPosition) {
            helper.setImageResource(R.id.filter_head, R.drawable.heauty_head_selected)
            if (filterSelect != null) {
                filterSelect!!.onFilterSelect(item, selectPosition)
            }
        } else {
            helper.setImageResource(R.id.filter_head, R.drawable.beauty_head)
        }
    }

}
