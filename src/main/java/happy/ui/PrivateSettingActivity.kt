/*
 * Shows the privacy settings screen: it reads the user's bound phone and ID code from
 * UserInformation, shows them masked, and locks the bind-phone and real-name rows once a value is
 * present. The back, account-cancellation and permission rows go through onClick, while the
 * bind-phone and real-name rows use their own listeners that open web verification pages. The
 * activity stays registered with the default EventBus from onCreate to onDestroy, and a
 * NotifyEvent2 with code 785 makes it re-read the user data through updateInfo.
 */
package happy.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalveren.live.R
import happy.entity.UserInformation
import happy.event.NotifyEvent2
import happy.ui.base.BaseActivity
import happy.util.ApiUrls
import happy.util.LogUtil
import happy.util.StringUtils
import happy.util.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PrivateSettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the masked bound phone, not the raw number; the real-name row only checks it for
     * emptiness.
     */
    private var verifiedPhone = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pivate_setting)
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.title_center_text).setText(R.string.setting_private)
        findViewById<ImageView>(R.id.title_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_cancellation).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_permission).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_bind_phone).setOnClickListener {
            WebViewBannerActivity.goWebBindPhoneVerify(this@PrivateSettingActivity)
        }
        findViewById<RelativeLayout>(R.id.rl_real_name).setOnClickListener {
            // Real-name verification is refused with a toast until a phone is bound, judged by the
            // value last stored by updateInfo.
            if (TextUtils.isEmpty(verifiedPhone)) {
                ToastUtil.showResource(R.string.authentication_bind_phone)
                return@setOnClickListener
            }
            WebViewBannerActivity.goWebVerify(this@PrivateSettingActivity, false)
        }
        // Must run after the listeners above, because setOnClickListener makes a row clickable
        // again and would undo the setClickable(false) in updateInfo.
        updateInfo()
    }

    private fun updateInfo() {
        verifiedPhone = UserInformation.getInstance().bindPhone
        verifiedPhone = StringUtils.maskString(verifiedPhone, 3, 4, '*')
        val bindIDCode = UserInformation.getInstance().bindIDCode
        val maskString = StringUtils.maskString(bindIDCode, 6, 8, '*')
        LogUtil.info(TAG, "updateInfo: $verifiedPhone $maskString")
        // Rows are only ever locked here, never unlocked, so a value that later turns empty leaves
        // the earlier text and grey background in place.
        if (!TextUtils.isEmpty(verifiedPhone)) {
            findViewById<RelativeLayout>(R.id.rl_bind_phone).setClickable(false)
            findViewById<RelativeLayout>(R.id.rl_bind_phone)
                .setBackgroundColor(Color.parseColor("#e5e5e5"))
            findViewById<TextView>(R.id.tv_bind_phone).text = verifiedPhone
        }
        if (!TextUtils.isEmpty(maskString)) {
            findViewById<RelativeLayout>(R.id.rl_real_name).setClickable(false)
            findViewById<RelativeLayout>(R.id.rl_real_name)
                .setBackgroundColor(Color.parseColor("#e5e5e5"))
            findViewById<TextView>(R.id.tv_real_idcode).text = maskString
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEventMessae(notifyEvent2: NotifyEvent2) {
        Log.i(TAG, "onEventMessae: ")
        if (notifyEvent2.code == 785) {
            updateInfo()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // The !! throws if onClick is ever called with a null view, and ids not listed here fall
        // through without effect.
        when (v!!.id) {
            R.id.title_back -> finish()
            R.id.rl_cancellation -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("weburl", ApiUrls.getAccountWriteOffUrl())
                intent.putExtra("webtitle", getString(R.string.cancelation_account))
                startActivity(intent)
            }
            R.id.rl_permission -> startActivity(
                Intent(
                    this@PrivateSettingActivity,
                    PermissionActivity::class.java
                )
            )
        }
    }
}
