/*
 * Both accessors throw NullPointerException on every call instead of returning.
 */
package com.opensource.svgaplayer.f

class b {
    fun a(): Int = throw NullPointerException()
    fun b(): Int = throw NullPointerException()
}
