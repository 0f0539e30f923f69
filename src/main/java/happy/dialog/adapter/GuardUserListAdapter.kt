/*
 * Binds each GuardUserInfo to an item_guard_user row. The head image loads through Glide with a
 * default placeholder, days fill the guard_format_day string, and the name gets a level icon. A
 * null item leaves the row unbound.
 */
package happy.dialog.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalveren.live.R

import happy.entity.GuardUserInfo
import happy.util.GlideHelper
import happy.util.Utility

class GuardUserListAdapter : BaseQuickAdapter<GuardUserInfo, BaseViewHolder>(R.layout.item_guard_user) {
    override fun convert(helper: BaseViewHolder, item: GuardUserInfo?) {
        item?.apply {
            GlideHelper.withContext(mContext)
                .asDrawable()
                .placeholder(R.drawable.icon_sh_default)
                .load(head).into(helper.getView<ImageView>(R.id.item_guard_user_head))
            helper.setText(R.id.item_guard_user_day, String.format(mContext.getString(R.string.guard_format_day), days))
            helper.setText(R.id.item_guard_user_name, name)
            // Utility.getGuardIconId maps shLevel to a drawable placed on the left of the name.
            // The three zeros leave the other sides without a drawable.
            helper.getView<TextView>(R.id.item_guard_user_name)
                    .setCompoundDrawablesWithIntrinsicBounds(Utility.getGuardIconId(mContext, shLevel), 0, 0, 0)
        }
    }
}
