/*
 * Binds quick-chat strings to a single item layout, giving each item its text and a background
 * chosen from four drawables by its position.
 */
package happy.ui.live

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalveren.live.R

class QuickChatAdapter : BaseQuickAdapter<String?, BaseViewHolder?>(R.layout.item_quick_chat) {
    val iconBg = arrayListOf<Int>(
        R.drawable.icon_quick_1,
        R.drawable.icon_quick_2,
        R.drawable.icon_quick_3,
        R.drawable.icon_quick_4
    )

    override fun convert(helper: BaseViewHolder, s: String?) {
        // A null item leaves the recycled view unchanged. For example, position 5 gives 5 / 4 = 1,
        // then (1 + 5) % 4 = 2, so icon_quick_3; positions 4 to 7 get indices 1, 2, 3, 0.
        s?.let {
            helper.setText(R.id.item_quick_tv, s)
            // Shift the background cycle by one after each full pass over the icons
            val k =
                (((helper.layoutPosition / iconBg.size) + helper.layoutPosition) % iconBg.size)
            (helper.getView<View>(R.id.item_quick_tv) as TextView).setBackgroundResource(iconBg[k])
        }
    }
}
