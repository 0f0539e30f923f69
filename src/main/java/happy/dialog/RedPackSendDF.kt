/*
 * Dialog for sending a red envelope: the user enters a total coin amount and a count, plus either
 * a duration or a tip of at most 8 characters, depending on the selected tab. When the view is set
 * up it applies built-in input limits, requests limits from the server and replaces them when a
 * usable answer arrives, or reapplies the defaults otherwise. Tab selection keeps redType and the
 * visible input in step, and sending checks only the inputs that type needs. The send step builds
 * a JSON object with Base64-encoded text and posts it on EventBus before closing. An info icon
 * opens or closes an explanation web view with a height animation.
 */
package happy.dialog

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.text.InputFilter
import android.text.InputType
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.rxjava.rxlife.life
import com.zalveren.live.R
import happy.entity.RedParamInfo
import happy.entity.UserInformation
import happy.event.ExtendedEvent
import happy.https.HttpManager
import happy.ui.base.BaseDialogFragment
import happy.util.ApiUrls
import happy.util.PixValue
import happy.util.Utility
import happy.view.RedInputItem
import happy.view.webView.CrystalWebView
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RedPackSendDF : BaseDialogFragment(), View.OnClickListener {
    /**
     * Whether the explanation web view is expanded; toggleOpen flips it each time it starts the
     * animation.
     */
    private var isOpen                                  = false
    /**
     * Selected tab position plus one: 1 for the first tab (duration shown), 2 for the second (tip
     * shown); the default 1 matches the tab that starts selected.
     */
    private var redType                                 = 1
    /**
     * Value sent as "horn"; replaced by the server's flyMoney when loadRedParams gets valid data.
     */
    private var flyMoney                                = 100000000L
    internal var opendHeight                            = PixValue.dip.valueOf(250f)
    /**
     * Built on first use and reused for both directions; each frame writes the animated int into
     * the explanation view's layout height.
     */
    private val changeAnim: ValueAnimator by lazy {
        ValueAnimator.ofInt(0, opendHeight).apply {
            addUpdateListener {
                val objectValue = it.animatedValue
                val explainView = requireView().findViewById<CrystalWebView>(R.id.red_explain)
                val layoutParams = explainView.layoutParams
                layoutParams.height = it.animatedValue as Int
                requireView().findViewById<CrystalWebView>(R.id.red_explain).layoutParams = layoutParams
            }
        }
    }

    private fun addListener() {
        requireView().findViewById<TabLayout>(R.id.red_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Shows the duration input on the first tab and the tip input on the second, then
            // derives redType from the position, so tab 1 gives type 2.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (requireView().findViewById<TabLayout>(R.id.red_tab).selectedTabPosition == 0) {
                    requireView().findViewById<RedInputItem>(R.id.red_send_time).visibility = View.VISIBLE
                    requireView().findViewById<RedInputItem>(R.id.red_send_tip).visibility = View.GONE
                } else {
                    requireView().findViewById<RedInputItem>(R.id.red_send_time).visibility = View.GONE
                    requireView().findViewById<RedInputItem>(R.id.red_send_tip).visibility = View.VISIBLE
                }
                redType = requireView().findViewById<TabLayout>(R.id.red_tab).selectedTabPosition + 1
            }
        })

        requireView().findViewById<Button>(R.id.red_send).setOnClickListener { senRed() }
        requireView().findViewById<ImageView>(R.id.red_show_explain).setOnClickListener(this)
    }

    /**
     * Lint check suppressed because a color state list is read from a drawable resource.
     */
    @SuppressLint("ResourceType")
    private fun getCustomTabView(): TextView {
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER
        textView.setBackgroundResource(R.drawable.select_red_tab)
        val colorStateList = textView.resources.getColorStateList(R.drawable.select_red_tab_tv)
        textView.setTextColor(colorStateList)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // TabLayout puts the tab's text into a custom view's android.R.id.text1 child, so this id
        // lets setText reach this TextView.
        textView.id = android.R.id.text1
        return textView
    }

    private fun initDefaultParams() {
        // Fallback limits, used when server limits are missing or failed; the total has only a
        // lower bound.
        requireView().findViewById<RedInputItem>(R.id.red_send_total).setRedParam(min = 2500000)
        requireView().findViewById<RedInputItem>(R.id.red_send_num).setRedParam(min = 20, max = 100)
        requireView().findViewById<RedInputItem>(R.id.red_send_time).setRedParam(min = 5, max = 180)
        requireView().findViewById<RedInputItem>(R.id.red_send_tip).setRedParam(hint = "最多8个字")
    }

    /**
     * Uses the infix and rather than &&, so each isInputRight call runs even after an earlier one
     * fails; redType picks the tip check for type 2 and the duration check for type 1.
     */
    private fun isCheckInputRight() = requireView().findViewById<RedInputItem>(R.id.red_send_total).isInputRight() and
            requireView().findViewById<RedInputItem>(R.id.red_send_num).isInputRight() and
            if (redType == 2) requireView().findViewById<RedInputItem>(R.id.red_send_tip).isInputRight() else requireView().findViewById<RedInputItem>(R.id.red_send_time).isInputRight()

    private fun loadRedParams() {
        // life(this) ties the request to this fragment's lifecycle; the success handler returns
        // early via the w label only when data was applied.
        HttpManager.getJSONObject(ApiUrls.getRedEnvelopeUrl()).life(this)
                .subscribe(w@{
                    if (it.optInt("code") == 1) {
                        // Only the first array element is parsed; a missing or empty array leaves
                        // data null and falls through to the defaults.
                        val data = it.optJSONArray("data")?.takeIf { jsonArray: JSONArray -> jsonArray.length() > 0 }?.let { jsonArray: JSONArray ->
                            Gson().fromJson(jsonArray.get(0).toString(), RedParamInfo::class.java)
                        }
                        if (data != null) {
                            requireView().findViewById<RedInputItem>(R.id.red_send_total).setRedParam(min = data.minCoin, max = data.maxCoin)
                            requireView().findViewById<RedInputItem>(R.id.red_send_num).setRedParam(min = data.minNum, max = data.maxNum)
                            requireView().findViewById<RedInputItem>(R.id.red_send_time).setRedParam(min = data.minTime, max = data.maxTime)
                            requireView().findViewById<RedInputItem>(R.id.red_send_tip).setRedParam(hint = "最多8个字")
                            // Kept for senRed and also shown formatted in the fly-money text.
                            flyMoney = data.flyMoney
                            requireView().findViewById<TextView>(R.id.red_send_fly).text = getString(R.string.red_send_fly, Utility.formatNumberFixed(requireContext(), data.flyMoney))
                            return@w
                        }

                    }
                    // Reached when code is not 1 or data is missing; the error callback also
                    // restores the defaults.
                    initDefaultParams()
                }, { initDefaultParams() })
    }

    /**
     * Does nothing unless every input the current type needs passes its check, so the dialog stays
     * open on bad input.
     */
    private fun senRed() {
        if (isCheckInputRight()) {
            val user = UserInformation.getInstance()
            val jo = JSONObject()
            try {
                // The type goes out as a string, "1" or "2".
                jo.put("nType", redType.toString() + "")
                jo.put("nCash", requireView().findViewById<RedInputItem>(R.id.red_send_total).editext.text.toString())
                jo.put("nNum", requireView().findViewById<RedInputItem>(R.id.red_send_num).editext.text.toString())
                // The tip is encoded and sent for both types, even when its input is hidden.
                jo.put("nTip", Base64.encodeToString(requireView().findViewById<RedInputItem>(R.id.red_send_tip).editext.text.toString().toByteArray(), Base64.NO_WRAP))
                if (redType == 1) {
                    jo.put("nTime", requireView().findViewById<RedInputItem>(R.id.red_send_time).editext.text.toString())
                } else {
                    // Type 2 has no duration, so an int 0 is sent, while type 1 sends the entered
                    // text.
                    jo.put("nTime", 0)
                }
                jo.put("sUserName", Base64.encodeToString(user.nickName.toByteArray(), Base64.NO_WRAP))
                jo.put("sUserIdx", user.userId.toString())
                jo.put("sUeadurl", user.headImage)
                jo.put("isFly", "1")
                jo.put("horn", flyMoney.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The JSON is handed to other subscribers as a string rather than sent from here; the
            // dialog closes right after posting.
            EventBus.getDefault().post(ExtendedEvent(100, 34669320, jo.toString()))
            dismissAllowingStateLoss()
        }

    }

    /**
     * Picks the animation range from the current state before flipping it: closed runs 0 to
     * opendHeight, open runs opendHeight to 0.
     */
    private fun toggleOpen() {
        if (isOpen) {
            changeAnim.setIntValues(opendHeight, 0)
        } else {
            changeAnim.setIntValues(0, opendHeight)
        }
        isOpen = !isOpen
        changeAnim.start()
    }

    override fun getLayoutResId(): Int = R.layout.df_red_send

    override fun initView(view: View) {
        // Top-aligned, 294dp wide and wrap-content high; these fields are read by the base dialog
        // setup.
        gravity = Gravity.TOP
        DFWith = PixValue.dip.valueOf(294f)
        DFHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        // Started before the defaults at the end of this method; a response arriving after that
        // overwrites them.
        loadRedParams()
        requireView().findViewById<TabLayout>(R.id.red_tab).addTab(requireView().findViewById<TabLayout>(R.id.red_tab).newTab().setText("手气红包").apply { setCustomView(getCustomTabView()) })
        requireView().findViewById<TabLayout>(R.id.red_tab).addTab(requireView().findViewById<TabLayout>(R.id.red_tab).newTab().setText("口令红包").apply { setCustomView(getCustomTabView()) })

        requireView().findViewById<CrystalWebView>(R.id.red_explain).loadUrl(ApiUrls.getRedEnvelopeExplainUrl())
        requireView().findViewById<CrystalWebView>(R.id.red_explain).isShowProgress = false
        // Limits the tip to one-line text of at most 8 characters.
        requireView().findViewById<RedInputItem>(R.id.red_send_tip).editext.inputType = InputType.TYPE_CLASS_TEXT
        requireView().findViewById<RedInputItem>(R.id.red_send_tip).editext.filters = arrayOf(InputFilter.LengthFilter(8))
        initDefaultParams()
        addListener()
    }

    override fun onClick(v: View?) {
        toggleOpen()
    }

    override fun setWindowAttr(gravity: Int, width: Int, height: Int) {
        super.setWindowAttr(gravity, width, height)
        dialog?.window?.let {
            it.attributes?.let { attr: WindowManager.LayoutParams ->
                it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                attr.verticalMargin = 0.03f
                dialog?.window?.attributes = attr
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
