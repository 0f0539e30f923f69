/*
 * Annotated Glide module that sets app-wide defaults when Glide is built: every request shows the
 * default head while loading and on error, and the disk cache lives in the app's internal cache
 * directory.
 */
package happy.util

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.zalveren.live.R

@GlideModule
class AppGlideModel : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDefaultRequestOptions(
            RequestOptions()
                .placeholder(R.drawable.defaulthead)
                .error(R.drawable.defaulthead)
        )
        builder.setDiskCache(InternalCacheDiskCacheFactory(context))
        // Glide keeps its request on views under this id, leaving the plain view tag free for the
        // GlideUtils helpers that store ids and URLs there.
        ViewTarget.setTagId(R.id.glide_custom_view_target_tag)
        super.applyOptions(context, builder)
    }

}
