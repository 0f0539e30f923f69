/*
 * Binds one live room to the small hot-item row: cover, nick, optional family name, viewer count,
 * a coloured tag and a PK badge with the opponent's avatar. bindLiveBeanUI is the only entry
 * point. It looks up the PK views on each call. The family name, the tag and the PK badge are each
 * shown or hidden on every bind, because holders are reused for other items.
 */
package happy.ui.main.holder

import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.Group
import com.zalveren.live.R
import happy.application.AppStatus
import happy.entity.LiveInfoBean
import happy.util.EmptyUtils
import happy.util.Utility
import happy.view.CircularImage
import com.nostra13.universalimageloader.core.ImageLoader

class AnchorViewHolder(view: View) : BaseAnchorViewHolder(view) {
    /**
     * Tag ids 1 to 4 map to these backgrounds in order, so a tagId of 3 uses index 2, tag_3.
     */
    private val tagBackgrounds: IntArray = intArrayOf(
            R.drawable.tag_1,
            R.drawable.tag_2,
            R.drawable.tag_3,
            R.drawable.tag_4)
    lateinit var pkUser: CircularImage
    lateinit var pkInfo: Group

    override fun bindLiveBeanUI(liveInfoBean: LiveInfoBean) {
        setBaseDataUI(liveInfoBean)
        setText(R.id.anchor_name, liveInfoBean.nick)
        pkUser = getView(R.id.pk_user_head)
        pkInfo = getView(R.id.pk_info)
        /* 家族 */
        if (EmptyUtils.isEmpty(liveInfoBean.roomName)) {
            setVisible(R.id.family, false)
        } else {
            setVisible(R.id.family, true)
            setText(R.id.family,liveInfoBean.roomName)
        }

        /* 观看人数 */
        setText(R.id.viewer_number, Utility.formatNumberFixed(AppStatus.mContext, liveInfoBean.onlineUserNumber.toLong()))

        /* 标签 */
        if (liveInfoBean.tagId > 0 && !EmptyUtils.isEmpty(liveInfoBean.tagName)){
            setVisible(R.id.anchor_tag, true)
            setText(R.id.anchor_tag, liveInfoBean.tagName)
            val id = liveInfoBean.tagId
            // A tag id above 4 keeps the label visible but does not set a background, so the label
            // keeps whatever background it already had.
            if (id > 0 && id <= tagBackgrounds.size) {
                setBackgroundRes(R.id.anchor_tag, tagBackgrounds[id - 1])
            }
        } else {
            setVisible(R.id.anchor_tag, false)
        }

        /* PK */
        if (liveInfoBean.PkId != 0 || liveInfoBean.PkUserId != 0 || liveInfoBean.PkType != 0) {
            pkInfo.visibility = View.VISIBLE
            pkUser.setImageResource(R.drawable.defaulthead)
            val headUrl = liveInfoBean.PkUserHeadimg
            if (!TextUtils.isEmpty(headUrl)) {
                ImageLoader.getInstance().displayImage(headUrl, pkUser, mImgOptions)
            }
        } else {
            pkInfo.visibility = View.GONE
        }
    }
}
