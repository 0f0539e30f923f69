/*
 * a() returns the fourth constructor value and b() the third; x and y are ignored.
 */
package com.opensource.svgaplayer.f

class c_2 constructor(x: Double, y: Double, private val a: Double, private val b: Double) {
    fun a(): Double {
        return b
    }

    fun b(): Double {
        return a
    }
}
