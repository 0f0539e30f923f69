/*
 * Stand-in for the Kotlin extensions of the RxLife library (com.github.liujingxing.rxlife,
 * rxlife-rxjava3), which no registry serves: observable.life(owner) is
 * observable.to(RxLife.to(owner)).
 */
package com.rxjava.rxlife

import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.core.Observable

fun <T : Any> Observable<T>.life(owner: LifecycleOwner): ObservableLife<T> = this.to(RxLife.to(owner))
