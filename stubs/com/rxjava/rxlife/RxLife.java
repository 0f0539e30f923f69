/*
 * Stand-in for com.rxjava.rxlife.RxLife of the RxLife library (com.github.liujingxing.rxlife,
 * rxlife-rxjava3), which no registry serves. Binds a subscription to a LifecycleOwner: it is
 * disposed when the owner is destroyed. Only the members the app calls.
 */
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;
import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    private RxLife() {
    }

    /** For Observable.to: callbacks run on the thread the upstream emits on. */
    public static <T> ObservableConverter<T, ObservableLife<T>> to(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner, false);
    }

    /** For Observable.to: callbacks run on the main thread. */
    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner, true);
    }
}
