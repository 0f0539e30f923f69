/*
 * Filter row adapter whose data strings are the shown labels. The selected row's position picks a
 * filter key from filters.
 */
package happy.dialog.beauty.filterAdapter

import com.chad.library.adapter.base.BaseViewHolder
import com.zalveren.live.R

class NewBeautyFilterAdapter(data: MutableList<String>) : BaseFilterAdapter<String, BaseViewHolder>(data) {

    private val icons = intArrayOf(R.drawable.beauty_head, R.drawable.beauty_head,
            R.drawable.beauty_head, R.drawable.beauty_head, R.drawable.beauty_head,
            R.drawable.beauty_head, R.drawable.beauty_head)
    private var names = arrayOf("恢复默认", "原图", "自然", "清新", "美艳", "经典", "自定义")
    private val filters = arrayOf("origin","origin","delta","slowlived","tokyo","warm","origin")

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.filter_name, item)
        // Each bind of the selected row calls the listener again with filters[layoutPosition]. For
        // example, position 2 gives "delta". Because of this, filters must cover every row that
        // can be selected.
        if (selectPosition == helper.layoutPosition) {
            helper.setImageResource(R.id.filter_head, R.drawable.heauty_head_selected)
            if (filterSelect != null) {
                filterSelect!!.onFilterSelect(filters[helper.layoutPosition], selectPosition)
            }
        } else {
            helper.setImageResource(R.id.filter_head, R.drawable.beauty_head)
        }
    }

}
