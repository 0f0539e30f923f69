/*
 * Shows a two-page recharge dialog: a TabLayout bound to a ViewPager whose pages are two
 * RechargeRecyclerView lists, the first for recharge items and the second for VIP items. initView
 * builds the pages, wires the buy button and then calls getPayInfo, which fetches the pay
 * configuration and fills each page's mData. The buy button reads the selection from the current
 * page's adapter and passes its id to PayTypeDF. The dialog listens on EventBus from initView
 * until onDestroyView.
 */
package happy.ui.recharge

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.zalveren.live.R

import happy.application.AppStatus
import happy.entity.AVConfig
import happy.entity.PayItemInfo
import happy.entity.UserInformation
import happy.event.NotifyEvent
import happy.https.HttpManager
import happy.ui.base.BaseDialogFragment
import happy.util.ApiUrls
import happy.util.DeviceInfo
import happy.util.ToastUtil
import happy.util.Utility

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class RechargeRoomDetailDf : BaseDialogFragment() {

    /**
     * Index 0 is the recharge page and index 1 the VIP page; the pager adapter, the JSON callback
     * and the buy button all rely on this order.
     */
    var mViews: MutableList<RechargeRecyclerView> = mutableListOf()

    /**
     * Walks every entry of "payconfigs" and every string in its "PayOptions", parsing each with
     * Gson into a PayItemInfo; missing entries and options that parse to null are skipped. Items
     * are appended, not replaced, so each call adds to what the pages already hold. The success
     * callback indexes both pages, so mViews must already be filled by initView. On failure the
     * error message is shown as a toast.
     */
    fun getPayInfo() {
        val url = ApiUrls.getPayConfigUrl()
        HttpManager.getJSONObject(url).subscribe({ json: JSONObject ->
            val array = json.optJSONArray("payconfigs")
            if (array != null) {
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i)
                    if (item != null) {
                        val options = item.optJSONArray("PayOptions")
                        if (options != null) {
                            val gson = Gson()
                            for (j in 0 until options.length()) {
                                val payItem = gson.fromJson(options.optString(j), PayItemInfo::class.java)
                                if (payItem != null) {
                                    // mode 1 items belong to the VIP page, the rest to the recharge page
                                    if (payItem.mode == 1) {
                                        mViews[1].mData.add(payItem)
                                    } else {
                                        mViews[0].mData.add(payItem)
                                    }
                                }
                            }
                        }
                    }
                }
                // Both lists refresh once, after every item is sorted; if "payconfigs" is missing,
                // neither list is touched.
                mViews[0].adapter?.notifyDataSetChanged()
                mViews[1].adapter?.notifyDataSetChanged()
            }
        }, { throwable -> ToastUtil.showToast(throwable.message) })
    }

    override fun getLayoutResId() = R.layout.df_recharge_room

    override fun initView(view: View) {
        EventBus.getDefault().register(this)
        // The TabLayout's first child is cast to LinearLayout and set to draw ver_line between its
        // children, inset by 10dp.
        val titleView = requireView().findViewById<TabLayout>(R.id.rechage_title)
        val linearLayout = titleView.getChildAt(0) as LinearLayout
        linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        linearLayout.dividerDrawable = ContextCompat.getDrawable(linearLayout.context, R.drawable.ver_line)
        linearLayout.dividerPadding = DeviceInfo.dpToPx(10f)

        // The tab labels come from the pager adapter's getPageTitle.
        requireView().findViewById<TabLayout>(R.id.rechage_title)
            .setupWithViewPager(requireView().findViewById(R.id.rechage_vp))

        requireView().findViewById<TextView>(R.id.recharge_coin).text = "余额：" + Utility.formatNumberFixed(AppStatus.mContext, UserInformation.getInstance().crystal)
        // Both pages are created only when a context is attached, and getPayInfo reads from them
        // later.
        if (context != null) {
            mViews.add(RechargeRecyclerView(requireContext(), 0))
            mViews.add(RechargeRecyclerView(requireContext(), 1))
            requireView().findViewById<ViewPager>(R.id.rechage_vp).apply {
                adapter = object : PagerAdapter() {
                    // Each page object is the view itself, so it is added on instantiate, removed
                    // on destroy and matched by identity.
                    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                        container.removeView(mViews[position])
                    }

                    override fun getCount(): Int {
                        return mViews.size
                    }

                    override fun instantiateItem(container: ViewGroup, position: Int): Any {
                        container.addView(mViews[position])
                        return mViews[position]
                    }

                    override fun getPageTitle(position: Int): CharSequence? {
                        return if (position == 0) "充值" else "VIP"
                    }

                    override fun isViewFromObject(view: View, obj: Any): Boolean {
                        return view === obj
                    }
                }
            }
        }

        // Takes the selected item from whichever page is showing. No selection shows tip1; on the
        // VIP page, a user whose baseLevel is 14 or more gets tip2 and nothing opens. Otherwise
        // PayTypeDF opens with the peer id, room id and item id, and this dialog closes.
        requireView().findViewById<Button>(R.id.recharge_buy).setOnClickListener {
            val item = mViews[requireView().findViewById<ViewPager>(R.id.rechage_vp).currentItem].getmAdapter().selectedPayItem

            if (item == null) {
                ToastUtil.showResource(R.string.recharge_error_tip1)
            } else {
                val info = UserInformation.getInstance()
                if (requireView().findViewById<ViewPager>(R.id.rechage_vp).currentItem == 1 && info.baseLevel >= 14) {
                    ToastUtil.showResource(R.string.recharge_error_tip2)
                    return@setOnClickListener
                }

                PayTypeDF.newInstance(AVConfig.peerid, AVConfig.m_nRoomID, item.id).showDialog(fragmentManager)
                dismiss()
            }
        }
        // This is called last, so both pages and their adapters exist when the response arrives.
        getPayInfo()
    }

    /**
     * This pairs with the registration at the start of initView.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NotifyEvent) {
        when (event.code) {
            16384 -> {
                val manager = fragmentManager
                if (manager != null && manager.findFragmentByTag("PayTypeDF") != null) {
                    dismiss()
                }
                dismiss()
            }
            else -> {
            }
        }
    }
}
