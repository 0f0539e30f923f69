/*
 * Works out how an image of a given size sits inside a container for an ImageView.ScaleType. The
 * five-argument a() stores a horizontal and a vertical scale, an x and a y offset, and a flag
 * telling whether the scale came from the width. The getters then read these values back. Until
 * that method has run with non-zero sizes, the getters return the defaults: scale 1, offset 0 and
 * flag false.
 */
package com.opensource.svgaplayer.f

import android.widget.ImageView

/**
 *图片布局
 */
class e_2 {

    // 横向缩放比例
    private var c = 1.0f
    // 纵向缩放比例
    private var d = 1.0f
    // 横向偏移
    private var a = 0.0f
    // 纵向偏移
    private var b = 0.0f
    // 是否按宽度缩放
    private var e = false

    /**
     * Restores the defaults so that each branch only has to set the fields it changes.
     */
    private fun f() {
        c = 1.0f
        d = 1.0f
        a = 0.0f
        b = 0.0f
        e = false
    }

    /**
     * a() returns the width flag, b() and c() the horizontal and vertical scales, and d() and e()
     * the x and y offsets.
     */
    fun a(): Boolean = e
    fun b(): Float = c
    fun c(): Float = d
    fun d(): Float = a
    fun e(): Float = b

    fun a(containerWidth: Float, containerHeight: Float, imageWidth: Float, imageHeight: Float, scaleType: ImageView.ScaleType) {
        // Any zero size returns before the reset, so the previous layout stays in the fields
        // unchanged.
        if (containerWidth == 0f || containerHeight == 0f) return
        if (imageWidth == 0f || imageHeight == 0f) return
        f()
        // These are centring offsets at scale 1. They are negative when the image is larger than
        // the container.
        val dx: Float = (containerWidth - imageWidth) / 2.0f
        val dy: Float = (containerHeight - imageHeight) / 2.0f
        // Comparing aspect ratios decides which side sets the uniform scale: a relatively wider
        // image is width-bound when fitting and height-bound when cropping.
        val imageAspectRatio:Float = imageWidth / imageHeight
        val viewAspectRatio:Float = containerWidth / containerHeight
        var s:Float = 1f
        when (scaleType) {
            ImageView.ScaleType.CENTER -> {
                a = dx
                b = dy
            }
            // The image is scaled to cover the container and centred on the overflowing axis. For
            // example, a 200x100 container with a 100x100 image: 1 > 2 is false, so s = 2 and b =
            // (100 - 200) / 2 = -50.
            ImageView.ScaleType.CENTER_CROP -> {
                if (imageAspectRatio > viewAspectRatio) {
                    e = false
                    s = containerHeight / imageHeight
                    c = s
                    d = s
                    a = (containerWidth - (imageWidth * s)) / 2.0f
                } else {
                    e = true
                    s = containerWidth / imageWidth
                    c = s
                    d = s
                    b = (containerHeight - (imageHeight * s)) / 2.0f
                }
            }
            ImageView.ScaleType.CENTER_INSIDE -> {
                // An image smaller on both sides stays at scale 1 and is only centred. Otherwise
                // it falls through to the same math as FIT_CENTER. A 100x100 image in a 200x100
                // container takes that path, since 100 < 100 is false.
                if (imageWidth < containerWidth && imageHeight < containerHeight) {
                    a = dx
                    b = dy
                } else if (imageAspectRatio > viewAspectRatio) {
                    e = true
                    s = containerWidth / imageWidth
                    c = s
                    d = s
                    b = (containerHeight - imageHeight * s) / 2.0f
                } else {
                    e = false
                    s = containerHeight / imageHeight
                    c = s
                    d = s
                    a = (containerWidth - imageWidth * s) / 2.0f
                }
            }
            // The whole image fits and is centred on the spare axis. With a 200x100 container and
            // a 100x100 image: s = 100 / 100 = 1 and a = (200 - 100) / 2 = 50.
            ImageView.ScaleType.FIT_CENTER -> {
                if (imageAspectRatio > viewAspectRatio) {
                    e = true
                    s = containerWidth / imageWidth
                    c = s
                    d = s
                    b = (containerHeight - imageHeight * s) / 2.0f
                } else {
                    e = false
                    s = containerHeight / imageHeight
                    c = s
                    d = s
                    a = (containerWidth - imageWidth * s) / 2.0f
                }
            }
            // Same scale as FIT_CENTER, but the offsets stay 0, so the image sits at the top-left.
            ImageView.ScaleType.FIT_START -> {
                if (imageAspectRatio > viewAspectRatio) {
                    e = true
                    s = containerWidth / imageWidth
                    c = s
                    d = s
                } else {
                    e = false
                    s = containerHeight / imageHeight
                    c = s
                    d = s
                }
                // 没有偏移值
            }
            // The offset is the whole spare space, which pushes the image to the bottom or right.
            // With a 200x100 container and a 100x100 image, a = 200 - 100 = 100.
            ImageView.ScaleType.FIT_END -> {
                if (imageAspectRatio > viewAspectRatio) {
                    e = true
                    s = containerWidth / imageWidth
                    c = s
                    d = s
                    b = containerHeight -  imageHeight * s
                } else {
                    e = false
                    s = containerHeight / imageHeight
                    c = s
                    d = s
                    a = containerWidth - imageWidth * s
                }
            }
            // The axes are stretched independently, so the scales can differ. The flag is true
            // only when the horizontal scale is the larger one.
            ImageView.ScaleType.FIT_XY -> {
                val scaleX:Float = containerWidth / imageWidth
                val scaleY:Float = containerHeight / imageHeight
                maxOf(scaleX, scaleY)
                this.e = scaleX > scaleY
                this.c = scaleX
                this.d = scaleY
            }
            else -> {
                // Every other scale type, such as MATRIX, uses the width-based scale with no
                // offset.
                e = true
                s = containerWidth / imageWidth
                c = s
                d = s
            }
        }
    }

}
