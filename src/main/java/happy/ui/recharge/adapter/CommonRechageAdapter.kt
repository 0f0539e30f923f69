/*
 * Binds PayItemInfo rows for a recharge list with single selection. isVip depends on whether the
 * layout is item_recharge_vip, and a VIP list gets one extra trailing slot that opens
 * VipPrivilegeActivity. Tapping a row stores its position and rebinds every row so only that one
 * shows as selected, and selectedPayItem reads it back.
 */
package happy.ui.recharge.adapter

import android.content.Intent

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalveren.live.R

import happy.entity.PayItemInfo
import happy.ui.VipPrivilegeActivity

class CommonRechageAdapter(layoutResId: Int, data:MutableList<PayItemInfo>)
    : BaseQuickAdapter<PayItemInfo, BaseViewHolder>(layoutResId,data) {

    /**
     * This starts at 0, so the first item is selected before any tap.
     */
    var selectedPosition = 0
    var isVip = mLayoutResId == R.layout.item_recharge_vip

    override fun getItemViewType(position: Int): Int {
        return 0
    }


    override fun getItemCount(): Int {
        // the VIP list shows one extra trailing item linking to the privilege page
        return if (isVip) {
            super.getItemCount() +1
        } else {
            super.getItemCount()
        }
    }

    override fun convert(helper: BaseViewHolder, item: PayItemInfo?) {


        // The extra VIP slot is the last position and has no matching item, so it is handled
        // before the null check and returns early.
        if (helper.layoutPosition == itemCount - 1 && isVip) {
            helper.itemView.setBackgroundResource(R.drawable.icon_hight_recharge)
            helper.itemView.setOnClickListener {
                val intent = Intent(mContext,VipPrivilegeActivity::class.java)
                mContext.startActivity(intent)
            }
            return
        }

        if (item == null) {
            return
        }
        if (isVip) {
            helper.itemView.setBackgroundResource(R.drawable.select_money_vip_bg)
        } else {
            helper.itemView.setBackgroundResource(R.drawable.select_money_bg)
        }
        // Rows are recycled, so the selected state is reset on every bind.
        helper.itemView.isSelected = selectedPosition == helper.layoutPosition
        helper.setText(R.id.item_recharge_1, item.name)
        helper.setText(R.id.item_recharge_2, item.amount)
        helper.itemView.setOnClickListener {
            selectedPosition = helper.layoutPosition
            notifyDataSetChanged()
        }

    }

    /**
     * This is null when the list is empty or selectedPosition lies outside mData.
     */
    val selectedPayItem: PayItemInfo?
        get() = mData?.getOrNull(selectedPosition)
}
