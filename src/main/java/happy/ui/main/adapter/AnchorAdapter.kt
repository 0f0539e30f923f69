/*
 * Feeds LiveInfoBean items into a BaseQuickAdapter list and picks one of two row layouts from the
 * anchorType given at construction. All rows in one adapter share that holder type, because
 * onCreateDefViewHolder ignores viewType. convert hands each non-null item to the holder's
 * bindLiveBeanUI, which draws the row.
 */
package happy.ui.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalveren.live.R
import happy.entity.LiveInfoBean
import happy.ui.main.holder.AnchorViewHolder
import happy.ui.main.holder.BaseAnchorViewHolder
import happy.ui.main.holder.LikeAnchorViewHolder

/**
 * anchorType is read each time a holder is created, so changing it only affects rows inflated
 * after the change.
 */
class AnchorAdapter(var anchorType: Int) : BaseQuickAdapter<LiveInfoBean, BaseAnchorViewHolder>(null) {

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseAnchorViewHolder {
        return createAnchorViewHolder(parent, anchorType)
    }

    override fun convert(helper: BaseAnchorViewHolder, item: LiveInfoBean?) {
        item?.let {
            helper.bindLiveBeanUI(item)
        }
    }

    private fun createAnchorViewHolder(parent: ViewGroup?, anchorType: Int): BaseAnchorViewHolder {
        // Rebuilds the inflater from mContext before every inflation.
        mLayoutInflater = LayoutInflater.from(mContext)
        val holder: BaseAnchorViewHolder

        // An anchorType of -1 selects the like-list layout with LikeAnchorViewHolder. Any other
        // value, such as 0 or 5, falls to the small hot-item layout with AnchorViewHolder.
        when (anchorType) {
            -1 -> {
                val view = mLayoutInflater.inflate(R.layout.item_like_archor, parent, false)
                holder = LikeAnchorViewHolder(view)
            }
            else -> {
                val view = mLayoutInflater.inflate(R.layout.home_hot_small_item, parent, false)
                holder = AnchorViewHolder(view)
            }
        }
        return holder
    }

}
