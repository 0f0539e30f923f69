/*
 * Base holder for anchor rows. Subclasses override bindLiveBeanUI and call setBaseDataUI to load
 * the cover. setBaseDataUI stores the cover ImageView in headIv, and until it runs setImageCover
 * does nothing.
 */
package happy.ui.main.holder

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.zalveren.live.R
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import happy.entity.LiveInfoBean
import happy.util.EmptyUtils

open class BaseAnchorViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * Used for every cover and avatar load. RGB_565 takes half the bitmap memory of ARGB_8888. The
     * default head shows while loading, for an empty URL and on failure, and loaded images are
     * cached in memory and on disk.
     */
    val mImgOptions: DisplayImageOptions = DisplayImageOptions.Builder().apply {
            bitmapConfig(Bitmap.Config.RGB_565)
            showImageOnLoading(R.drawable.defaulthead)
            showImageForEmptyUri(R.drawable.defaulthead)
            showImageOnFail(R.drawable.defaulthead)
            cacheInMemory(true)
            cacheOnDisk(true)
        }.build()

    @JvmField
    protected var headIv: ImageView? = null

    open fun bindLiveBeanUI(liveInfoBean: LiveInfoBean) {}

    /*
    * 封面和基础数据UI设置
    */
    fun setBaseDataUI(liveInfoBean: LiveInfoBean) {
        headIv = getView(R.id.cover)
        setImageCover(liveInfoBean.imgHeadUrl)
    }

    fun setImageCover(url:String?) {
        headIv?.run {
            // A null or empty URL sets the default head directly instead of calling the loader.
            if (!EmptyUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, this, mImgOptions)
            } else {
                setImageResource(R.drawable.defaulthead)
            }
        }
    }
}
