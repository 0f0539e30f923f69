/*
 * Shows a horizontal list of red packets in a live room, driven by events that EventBus delivers
 * on the main thread. Incoming packets go into a lazily created adapter, and type-1 packets also
 * get a countdown keyed by packet index in redTimer. Removal events drop packets by index. Grab
 * results update the packet held in the companion field currentRobRed, when it is set, and open a
 * detail dialog. init registers with EventBus and destroy() unregisters, so the two must stay
 * paired.
 */
package happy.ui.live

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalveren.live.R
import happy.dialog.RedDetailDF
import happy.dialog.RedRobDetailDF
import happy.dialog.RedRobListDF
import happy.entity.RedPacketInfo
import happy.entity.RedRobResultInfo
import happy.event.CodedEvent
import happy.ui.base.BasePresenter
import happy.util.RedPacketCountDown
import happy.util.ToastUtil
import happy.view.adapter.RedInfoAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoomRedComponent(context: FragmentActivity, root: View) : BasePresenter(root, context) {
    /**
     * Maps a packet index to its countdown. Only type-1 packets with a positive nTime get entries,
     * and an entry may hold null briefly while it is being cancelled.
     */
    var redTimer = mutableMapOf<Int, RedPacketCountDown?>()

    private val redRy: RecyclerView by lazy {
        root.findViewById<RecyclerView>(R.id.red_rv)
    }

    /**
     * Stays null until the first packet arrives. showRedInfo uses the null to decide whether to
     * set up the list, and clear() resets it so the next packet rebuilds everything.
     */
    private var redAdapter: RedInfoAdapter? = null

    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Acts only when an adapter exists, so calling it twice or before any packet does nothing.
     * currentRobRed is companion state, so clearing it affects every instance.
     */
    override fun clear() {
        redAdapter?.let {
            it.setNewData(null)
            redRy.visibility = View.GONE
            cancelAllTimer()
            redAdapter = null
            currentRobRed = null
        }
    }

    private fun cancelAllTimer() {
        // Every running countdown is cancelled before the map is emptied, so no timer keeps firing
        // after clear().
        redTimer.forEach { it.value?.cancel();redTimer[it.key] = null }
        redTimer.clear()
    }

    override fun destroy() {
        // clear() runs first so timers stop before this component stops receiving events.
        clear()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(codedEvent: CodedEvent) {
        // Each branch casts objArgs[0] without checking it, so a payload of another type throws
        // ClassCastException. Codes not listed here are ignored.
        when (codedEvent.code) {
            12288 -> {//发红包
                val redInfo = codedEvent.objArgs[0] as RedPacketInfo
                showRedInfo(redInfo)
            }
            12290 -> {//抢红包返回结果
                val redDetail = codedEvent.objArgs[0] as RedRobResultInfo
                doRobRedBack(redDetail)
            }
            12294 -> {
                val redIndex = codedEvent.objArgs[0] as Int
                removeRed(redIndex)
            }
            12293 -> {
                // Each packet goes through showRedInfo, so each one also restarts its own timer.
                val redList = codedEvent.objArgs[0] as MutableList<RedPacketInfo>
                redList.forEach {
                    showRedInfo(it)
                }
            }
        }
    }

    private fun doRobRedBack(redRobResultInfo: RedRobResultInfo) {
        // nRet 1 and -3 both mark the current packet as grabbed (nGet = 1) and show
        // RedRobDetailDF. Any other value only shows a toast.
        when (redRobResultInfo.nRet) {
            1 -> {//抢到
                currentRobRed?.let {
                    it.meRobDetail = redRobResultInfo
                    it.nGet = 1
                }
                val robDetailDF = RedRobDetailDF.newInstance(redRobResultInfo)
                robDetailDF.showDialog(mActivity.supportFragmentManager)
            }
            -3 -> {//红包已被抢完
                currentRobRed?.let {
                    // The result is filled from the current packet's sender fields so the dialog
                    // has them. With no current packet, only the toast appears.
                    redRobResultInfo.FromHead = it.sUeadurl
                    redRobResultInfo.FromName = it.sUserName
                    redRobResultInfo.nFromidx = it.sUserIdx
                    redRobResultInfo.nIndex = it.index
                    redRobResultInfo.nRedbagType = it.nType
                    it.meRobDetail = redRobResultInfo
                    it.nGet = 1
                    val robDetailDF = RedRobDetailDF.newInstance(redRobResultInfo)
                    robDetailDF.showDialog(mActivity.supportFragmentManager)
                } ?: kotlin.run { ToastUtil.showToast("红包抢完了") }
            }
            else -> {
                ToastUtil.showToast(redRobResultInfo.error.run {
                    // A null or empty error falls back to the default failure text.
                    if (this == null) "抢红包失败" else if (this.isEmpty()) "抢红包失败" else this
                })
            }
        }
    }

    private fun removeRed(nIndex: Int) {
        redAdapter?.let {
            // Only the first packet with a matching index is removed. With no match, or no
            // adapter, nothing changes.
            val find = it.data.find { infoNew ->
                infoNew.index == nIndex
            }
            if (find != null) {
                it.data.remove(find)
                it.notifyDataSetChanged()
            }
        }
    }

    private fun showRedInfo(redPacketInfo: RedPacketInfo) {
        run {
            // The first call creates, shows and wires the list. Every later call skips straight to
            // the also block.
            redAdapter?.let { it } ?: kotlin.run {
                val redInfoAdapter = RedInfoAdapter()
                this.redAdapter = redInfoAdapter
                redRy.visibility = View.VISIBLE
                // Horizontal, with reversed layout (third argument true) combined with
                // stackFromEnd.
                val layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, true)
                layoutManager.setStackFromEnd(true)
                redRy.layoutManager = layoutManager
                redRy.adapter = redInfoAdapter
                redInfoAdapter.setOnItemClickListener { adapter, _, position ->
                    val redAdapter = redAdapter!!
                    val item = redAdapter.data[position] as RedPacketInfo
                    // A packet with nGet 1 but no meRobDetail gets a result built from its own
                    // fields and nGetCash. The tap then opens RedRobListDF instead of RedDetailDF.
                    if (item.nGet == 1 && item.meRobDetail == null) {
                        //已经抢过红包 但未记录详情
                        val newRedRobResultInfo = RedRobResultInfo()
                        newRedRobResultInfo.FromHead = item.sUeadurl
                        newRedRobResultInfo.FromName = item.sUserName
                        newRedRobResultInfo.nFromidx = item.sUserIdx
                        newRedRobResultInfo.nIndex = item.index
                        newRedRobResultInfo.nCash = item.nGetCash
                        newRedRobResultInfo.nRedbagType = item.nType
                        item.meRobDetail = newRedRobResultInfo
                    }
                    val meRobDetail = item.meRobDetail
                    if (meRobDetail != null) {//已有抢红包详情
                        val redListDF = RedRobListDF.newInstance(meRobDetail)
                        redListDF.showDialog(mActivity.supportFragmentManager)
                    } else {//红包未抢
                        val redDetailDF = RedDetailDF.newInstance(item)
                        redDetailDF.showDialog(mActivity.supportFragmentManager)
                    }
                }
            }
        }.also {
            // This runs after the setup block whether or not the adapter already existed.
            redAdapter!!.addData(redPacketInfo)
            startRedTimer(redPacketInfo)
        }
    }

    private fun startRedTimer(redPacketInfo: RedPacketInfo) {
        if (redPacketInfo.nType == 1) {
            // Any timer for the same index is cancelled first, so a repeated packet restarts its
            // countdown instead of running two.
            redTimer[redPacketInfo.index]?.let { timer ->
                timer.cancel()
                redTimer[redPacketInfo.index] = null
                redTimer.remove(redPacketInfo.index)
            }
            // A zero or negative nTime leaves no timer, though any old one is still removed.
            if (redPacketInfo.nTime <= 0) return
            // nTime is in seconds, so 30 gives 30000 ms.
            val millis = redPacketInfo.nTime * 1000L
            val redPacketCountDown = RedPacketCountDown(this, redPacketInfo, millis)
            redTimer[redPacketInfo.index] = redPacketCountDown
            redPacketCountDown.start()
        }
    }

    companion object {
        /*** 抢到红包的对象 */
        @JvmField
        var currentRobRed: RedPacketInfo? = null

        @JvmStatic
        fun postRobResult(redDetail: RedRobResultInfo) {
            // Every registered component receives this as code 12290 on the main thread.
            EventBus.getDefault().post(CodedEvent(12290, redDetail))
        }

        /**
         * 测试：发送抢红包结果
         */
        @JvmStatic
        fun testRob(info: RedRobResultInfo) {
            postRobResult(info)
        }
    }
}
