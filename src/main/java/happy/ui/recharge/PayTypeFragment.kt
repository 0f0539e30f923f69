/*
 * Lists payment methods fetched from the pay-switch endpoint and forwards a tapped method to
 * PayMethodUtils. getExtraData reads the arguments, and onViewCreated starts the request. On code
 * 1 the data array is parsed into PayItemEntity objects and shown with a room-style or normal
 * adapter, chosen by showType. payMethodUtils is built lazily on the first tap, from the anchorid
 * and roomId read by then.
 */
package happy.ui.recharge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalveren.live.R
import happy.application.AppStatus
import happy.entity.PayItemEntity
import happy.https.HttpManager
import happy.ui.base.BaseFragment
import happy.ui.recharge.adapter.PayTypeRoomAdapter
import happy.util.ApiUrls
import happy.util.ToastUtil
import happy.view.adapter.PayItemAdapter
import com.chad.library.adapter.base.BaseQuickAdapter

class PayTypeFragment : BaseFragment(){
    companion object {

        /**
         * showType：0，充值中心 1，房间内的小型充值中心
         */
        const val SHOW_PAY_TYPE_IN_NORMAL = 0
        const val SHOW_PAY_TYPE_IN_ROOM = 1
        fun newInstance(args: Bundle):PayTypeFragment{
            val fragment = PayTypeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds one of the constants above. Any value other than SHOW_PAY_TYPE_IN_ROOM gets the normal
     * PayItemAdapter.
     */
    var showType: Int = 0
    var anchorid: Int = 0
    var roomId: Int = 0
    var piid: Int = 0

    /**
     * Built on first access, from an item click, and needs an attached activity. It registers
     * itself with this fragment's lifecycle through addLifeCyclerObserver.
     */
    val payMethodUtils: PayMethodUtils by lazy {
        val rechargeUtils = PayMethodUtils(activity!!, anchorid, roomId,0)
        rechargeUtils.addLifeCyclerObserver(lifecycle)
        rechargeUtils
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a bundle without type selects
     * SHOW_PAY_TYPE_IN_NORMAL.
     */
    override fun getExtraData(bundle: Bundle?) {
        super.getExtraData(bundle)
        bundle?.let {
            anchorid = bundle.getInt("anchorid")
            roomId = bundle.getInt("roomId")
            piid = bundle.getInt("piid")
            showType = bundle.getInt("type")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pay_type, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getPayTypeInfo()
    }

    private fun getPayTypeInfo() {
        val jsonParams = mapOf(
            "Channel" to AppStatus.ChannelCode,
            "isandroid" to 1,
            "packageName" to AppStatus.packageName,
            "Version" to AppStatus.versionCode,
            "ShowHWPAY" to true
        )
        // A code other than 1 shows a no-payment-method toast, and a request error shows the
        // throwable's message.
        HttpManager.getJSONObject(ApiUrls.getPaySwitchUrl(),jsonParams).subscribe({ json->
            if (json.getInt("code") ==1){
                // Gson returns null for a missing data field, because optString gives an empty
                // string. The list then stays empty and no toast is shown.
                val payEntity:List<PayItemEntity>? = Gson().fromJson(json.optString("data"),  object : TypeToken<List<PayItemEntity>>() {}.type)
                if  (payEntity != null) {
                    initRecyclerAdapter(payEntity)

                }
            }else{
                ToastUtil.showToast("暂无支付方式")
            }
        },{
            ToastUtil.showToast(it.message)
        })
    }
    private fun initRecyclerAdapter(d:List<PayItemEntity>){
        val payRecycler = requireView().findViewById<RecyclerView>(R.id.pay_rl)
        payRecycler.layoutManager = LinearLayoutManager(context)
        val adapter: BaseQuickAdapter<PayItemEntity, BaseViewHolder> = when (showType) {
            SHOW_PAY_TYPE_IN_ROOM -> PayTypeRoomAdapter(d)
            else -> PayItemAdapter(d)
        }
        // The click uses position to index d, the same list the adapter shows, and passes piid
        // along with the chosen item.
        adapter.setOnItemClickListener { adapter, view, position ->
            payMethodUtils.doClickPayType(piid, d.get(position))
        }
        val payRecyclerAgain = requireView().findViewById<RecyclerView>(R.id.pay_rl)
        payRecyclerAgain.setAdapter(adapter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
