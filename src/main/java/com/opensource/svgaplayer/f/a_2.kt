/*
 * Holds the first two constructor values; the third, z, is ignored.
 */
package com.opensource.svgaplayer.f

class a_2 constructor(x: Float, y: Float, z: Float) {
    private val a: Float = x
    private val b: Float = y

    fun a(): Float = a

    fun b(): Float = b
}
