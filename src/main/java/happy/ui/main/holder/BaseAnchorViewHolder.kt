package happy.ui.main.holder

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.zalveren.live.R
import d.e.a.b.c_2
import d.e.a.b.d_2
import happy.entity.LiveInfoBean
import happy.util.EmptyUtils

open class BaseAnchorViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * Built once per holder and reused for every cover and PK head load in it.
     */
    val mImgOptions: c_2 = c_2.b().apply {
            a(Bitmap.Config.RGB_565)
            c(R.drawable.defaulthead)
            a(R.drawable.defaulthead)
            b(R.drawable.defaulthead)
            a(true)
            c(true)
        }.a()

    @JvmField
    protected var headIv: ImageView? = null

    open fun bindLiveBeanUI(liveInfoBean: LiveInfoBean) {}

    /*
    * 封面和基础数据UI设置
    */
    fun setBaseDataUI(liveInfoBean: LiveInfoBean) {
        // The cover view must be looked up before setImageCover runs. Otherwise setImageCover does
        // nothing.
        headIv = getView(R.id.cover)
        setImageCover(liveInfoBean.imgHeadUrl)
    }

    /**
     * An empty or null url shows defaulthead instead of starting a load.
     */
    fun setImageCover(url:String?) {
        headIv?.run {
            if (!EmptyUtils.isEmpty(url)) {
                d_2.e().a(url, this, mImgOptions)
            } else {
                setImageResource(R.drawable.defaulthead)
            }
        }
    }
}
