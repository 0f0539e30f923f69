/*
 * Glide extension helpers for image views, mostly for animated WebP. The start helpers keep the
 * loaded resource id or URL in the view's tag. When the same WebP animation is already shown, they
 * restart it in place. Otherwise they start a new load with the current picture as placeholder.
 */
package happy.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.zalveren.live.R

/**
 * Loads at full source size instead of fitting the view, showing the default head on failure.
 */
inline fun <T> GlideRequest<T>.applyOriginSize(): GlideRequest<T> {
    return override(Target.SIZE_ORIGINAL)
        .error(R.drawable.defaulthead)
}

/**
 * Same as above for a plain RequestBuilder, and it also caches only the original fetched data on
 * disk, not resized results.
 */
inline fun <T> RequestBuilder<T>.applyOriginSize(): RequestBuilder<T> {
    return apply(
        RequestOptions()
            .override(Target.SIZE_ORIGINAL)
            .error(R.drawable.defaulthead)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
    )
}

@JvmOverloads
fun ImageView.startLocalWebp(resId: Int, loopCount: Int = 1) {

    // Restarting needs the drawable itself to be a WebP animation, so a matching tag alone still
    // triggers a fresh load.
    if (tag == resId && drawable is WebpDrawable) {
        (drawable as WebpDrawable).apply {
            setLoopCount(loopCount)
            start()
        }
    } else {
        tag = resId
        val request = GlideHelper.withContext(context)
            .load(resId)
        val currentDrawable = drawable
        if (currentDrawable != null) {
            // Reusing the shown frame avoids a blank view while loading.
            request.placeholder(currentDrawable)
        } else {
            request.placeholder(resId)
        }
        request
            .listener(object : RequestListener<Drawable?> {

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource is WebpDrawable) {
                        // The loop count is set on the decoded drawable before Glide shows it;
                        // returning false lets Glide put it into the view as usual.
                        resource.setLoopCount(loopCount)
                    }
                    return false
                }
            })
            .into(this)
    }
}

fun ImageView.startWebp(url: String) {

    if (tag == url && drawable is WebpDrawable) {
        (drawable as WebpDrawable).start()
    } else {
        tag = url
        GlideHelper.withContext(context)
            .load(url)
            .placeholder(drawable)
            .into(this)
    }

}

fun ImageView.stopWebp() {
    if (drawable is WebpDrawable) {
        (drawable as WebpDrawable).stop()
    }
}
