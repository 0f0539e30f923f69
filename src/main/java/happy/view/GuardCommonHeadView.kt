/*
 * Shows one guard user's avatar, name with a level icon, and day count. The constructor inflates
 * the layout and bindUserData fills it in. A click then posts TargetEvent(2, uidx) for that user
 * on the default EventBus.
 */
package happy.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalveren.live.R
import happy.entity.GuardUserInfo
import happy.event.TargetEvent
import happy.util.GlideHelper
import happy.util.Utility
import org.greenrobot.eventbus.EventBus

class GuardCommonHeadView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Centers the inflated children horizontally within this LinearLayout.
        gravity = Gravity.CENTER_HORIZONTAL
        View.inflate(context, R.layout.view_guard_common_head, this)

    }

    fun bindUserData(guardBeanSocket: GuardUserInfo) {
        GlideHelper.withContext(context)
            .asDrawable()
            .placeholder(R.drawable.icon_sh_default)
            .load(guardBeanSocket.head)
            .into(findViewById<CircularImage>(R.id.guard_user_head))

        findViewById<TextView>(R.id.guard_user_name).text = guardBeanSocket.name

        // The same name view is looked up as a MarqueeTextView to place the icon for shLevel at
        // its start, with no other compound drawables.
        findViewById<MarqueeTextView>(R.id.guard_user_name).setCompoundDrawablesWithIntrinsicBounds(
            Utility.getGuardIconId(
                context,
                guardBeanSocket.shLevel
            ), 0, 0, 0
        )

        findViewById<TextView>(R.id.guard_user_day).visibility = View.VISIBLE
        findViewById<TextView>(R.id.guard_user_day).isSelected = true
        findViewById<TextView>(R.id.guard_user_day).text = String.format(context.getString(R.string.guard_format_day), guardBeanSocket.days)

        // Each bind replaces the click listener, so a click targets the most recently bound user.
        setOnClickListener { EventBus.getDefault().post(TargetEvent(2, guardBeanSocket.uidx)) }
    }

}
