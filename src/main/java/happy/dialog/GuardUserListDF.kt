/*
 * Shows a bottom sheet with the guard users of the current peer. initView sets up the list with a
 * header and an adapter, loads the peer's head image and requests the guard list. Every outcome of
 * the request (success, a non-1 Code, or an error) ends in bindDataToUi, so the count label is
 * refreshed even when nothing was parsed. Entries 0 to 2 fill the header, and entries from index 3
 * on go to the adapter. Tapping any head or row posts a TargetEvent with that user's uidx. The
 * request subscription lives in disposable and is disposed in onDestroy.
 */
package happy.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalveren.live.R
import happy.dialog.adapter.GuardUserListAdapter
import happy.entity.AVConfig
import happy.entity.GuardUserInfo
import happy.https.HttpManager
import happy.ui.base.BaseBottomSheetDialogFragment
import happy.ui.voice.df.WebViewDF
import happy.util.ApiUrls
import happy.util.DeviceInfo
import happy.util.EmptyUtils
import happy.util.GlideHelper
import happy.util.ToastUtil
import happy.util.Utility
import happy.view.CircularImage
import happy.view.GuardCommonHeadView
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import happy.event.TargetEvent
import happy.util.ScreenUtil
import java.lang.reflect.Type

class GuardUserListDF  : BaseBottomSheetDialogFragment() {
    private val TAG = "GuardUserListDF"
    /**
     * Inflated on first use against the fragment's root only for layout params (attachToRoot is
     * false), then given to the adapter as its header in initView.
     */
    private val headView by lazy {  LayoutInflater.from(context).inflate(R
            .layout.view_guarduser_head, view as? ViewGroup, false) as ViewGroup }
    /**
     * bindDataToUi removes this from the adapter's footer as soon as at least one entry exists.
     */
    private val emptyView by lazy { LayoutInflater.from(context).inflate(R.layout.empty_guard_user, view as? ViewGroup, false) as TextView  }
    private val guardUserFirstDay by lazy {headView.findViewById<TextView>(R.id.guard_user_first_day)}
    private val guardNum by lazy { headView.findViewById<TextView>(R.id.guard_num) }
    private val guardUserFirstHead by lazy { headView.findViewById<CircularImage>(R.id.guard_user_first_head)}
    private val guardUserFirstName by lazy { headView.findViewById<TextView>(R.id.guard_user_first_name)}
    private val guardUserSecondHead by lazy { headView.findViewById<GuardCommonHeadView>(R.id.guard_user_second_head) }
    private val guardUserThreeHead by lazy { headView.findViewById<GuardCommonHeadView>(R.id.guard_user_three_head) }
    /**
     * Starts empty and is replaced by each successful parse; positions matter because 0–2 map to
     * header views and 3+ map to adapter rows.
     */
    private var data: List<GuardUserInfo> = ArrayList()

    /**
     * Binds the list in its current state to the views. With 5 entries, the header shows entries
     * 0, 1 and 2, the list gets a fixed height and 2 rows (entries 3 and 4). With 2 entries, only
     * the second head is bound. With 3 entries, the adapter is left unchanged.
     */
    private fun bindDataToUi() {
        // Runs before the empty check, so "0" is still shown when the list is empty.
        guardNum.text = String.format(getString(R.string.guard_nums), data.size)

        if (data.size <= 0) return
        adapter.removeFooterView(emptyView)
        guardUserFirstDay.setVisibility(View.VISIBLE)
        GlideHelper.withFragment(this).asDrawable().placeholder(R.drawable.icon_sh_default).load(data[0].head).into(guardUserFirstHead)
        guardUserFirstName.text = data[0].name
        guardUserFirstName.setCompoundDrawablesWithIntrinsicBounds(Utility.getGuardIconId(context, data[0].shLevel), 0, 0, 0)
        // If the fragment is no longer attached, context is null and the day text is skipped.
        context?.let {
            guardUserFirstDay.text = String.format(it.getString(R.string.guard_format_day), data[0].days)
        }
        // The lambda reads data[0] at click time, so it follows later replacements of data.
        guardUserFirstHead.setOnClickListener { EventBus.getDefault().post(TargetEvent(2, data[0].uidx)) }

        if (data.size <= 1) return
        if (data.size <= 2) {
            guardUserSecondHead.bindUserData(data[1])
        } else {
            // The list is sized and filled only for a fourth entry or more. It gets a fixed 337dp
            // height and the sheet's peek height is updated to match.
            if (data.size > 3) {
                var lp: ViewGroup.LayoutParams? = requireView().findViewById<RecyclerView>(R.id.rv).layoutParams
                // Falls back to fresh params when the RecyclerView has none yet.
                if (lp == null){
                    lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(337F))
                }
                lp.height = DeviceInfo.dpToPx(337F)
                requireView().findViewById<RecyclerView>(R.id.rv).setLayoutParams(lp)
                setPeekHeight()
                adapter.setNewData(data.subList(3, data.size))
            }
            guardUserSecondHead.bindUserData(data[1])
            guardUserThreeHead.bindUserData(data[2])
        }
    }

    /**
     * Assigned in initView before the request starts; bindDataToUi relies on it being set.
     */
    lateinit var adapter: GuardUserListAdapter

    override fun getLayoutResId(): Int {
        childFragmentManager
        return R.layout.df_guard_user_list
    }

    override fun initView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        adapter = GuardUserListAdapter()
        adapter.setHeaderView(headView)
        // Adapter rows hold data.subList(3, size), so row i maps back to data[i + 3].
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                EventBus.getDefault().post(TargetEvent(2, data[i + 3].uidx))
            }

        }
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = adapter
        requireView().findViewById<ImageView>(R.id.go_buy_guard).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The web dialog is four fifths of the screen width, e.g. 1080px gives 864px. It
                // is shown before this sheet is dismissed.
                WebViewDF.createWithType(ApiUrls.getBuyShUrl(), ScreenUtil.getScreenWidth(context) * 4 / 5).showDialog(fragmentManager)
                dismiss()
            }

        })

        GlideHelper.withFragment(this).
        asDrawable().
        placeholder(R.drawable.icon_sh_default).
        load(AVConfig.peerHeadImg).into(requireView().findViewById<CircularImage>(R.id.head_view))

        // The list is requested for the peer currently stored in AVConfig.
        val url: String = ApiUrls.getGuardShListUrl(AVConfig.peerid)

        // Kept so onDestroy can dispose it and stop callbacks after the fragment is gone.
        disposable = HttpManager.getJSONObject(url).subscribe(object :Consumer<JSONObject> {
            @Throws(Throwable::class)
            override fun accept(json: JSONObject) {
                // A Code of 1 means success. If Data is empty, data keeps its previous value.
                if (json.optInt("Code") == 1) {
                    val jsonObject = json.optJSONObject("Data")
                    if (EmptyUtils.isNotEmpty(jsonObject)) {
                        // "list" is read as a string and then parsed by Gson into GuardUserInfo
                        // items.
                        val jsonArray = jsonObject.optString("list")
                        val gson = Gson()
                        val listType: Type = object : TypeToken<List<GuardUserInfo>>() {}.getType()
                        data = gson.fromJson(jsonArray, listType)
                    }
                } else {
                    // For any other Code, the server's Msg is shown and the old data is bound
                    // again.
                    ToastUtil.showToast(json.optString("Msg"))
                }
                bindDataToUi()
            }
        }, object :Consumer<Throwable> {
            @Throws(Throwable::class)
            override fun accept(e: Throwable) {
                // On failure, the error message is shown and the existing data is bound, keeping
                // the count label current.
                ToastUtil.showToast(e.message)
                bindDataToUi()
            }

        })


    }
    var disposable: Disposable? = null
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
