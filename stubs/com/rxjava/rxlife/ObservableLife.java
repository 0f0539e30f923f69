/*
 * Stand-in for com.rxjava.rxlife.ObservableLife of the RxLife library
 * (com.github.liujingxing.rxlife, rxlife-rxjava3), which no registry serves. An Observable bound
 * to a LifecycleOwner: subscribing watches the owner's lifecycle and disposes the subscription
 * on ON_DESTROY, so no callback runs after that. Subscribe on the main thread.
 */
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;
    private final boolean onMain;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner, boolean onMain) {
        this.upstream = upstream;
        this.owner = owner;
        this.onMain = onMain;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return subscribe(onNext, onError, () -> { });
    }

    /** An owner already destroyed gets no subscription at all. */
    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError,
                                Action onComplete) {
        LifeObserver<T> observer = new LifeObserver<>(owner.getLifecycle(), onNext, onError, onComplete);
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            observer.dispose();
            return observer;
        }
        owner.getLifecycle().addObserver(observer);
        (onMain ? upstream.observeOn(AndroidSchedulers.mainThread()) : upstream).subscribe(observer);
        return observer;
    }

    private static final class LifeObserver<T> implements Observer<T>, Disposable, LifecycleEventObserver {

        private final Lifecycle lifecycle;
        private final Consumer<? super T> onNext;
        private final Consumer<? super Throwable> onError;
        private final Action onComplete;
        private Disposable upstream;
        private volatile boolean done;

        LifeObserver(Lifecycle lifecycle, Consumer<? super T> onNext, Consumer<? super Throwable> onError,
                     Action onComplete) {
            this.lifecycle = lifecycle;
            this.onNext = onNext;
            this.onError = onError;
            this.onComplete = onComplete;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) dispose();
        }

        @Override
        public void onSubscribe(Disposable d) {
            synchronized (this) {
                upstream = d;
                if (!done) return;
            }
            d.dispose();
        }

        @Override
        public void onNext(T t) {
            if (done) return;
            try {
                onNext.accept(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                onError(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!finish()) {
                RxJavaPlugins.onError(e);
                return;
            }
            try {
                onError.accept(e);
            } catch (Throwable inner) {
                Exceptions.throwIfFatal(inner);
                RxJavaPlugins.onError(new CompositeException(e, inner));
            }
        }

        @Override
        public void onComplete() {
            if (!finish()) return;
            try {
                onComplete.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void dispose() {
            finish();
        }

        @Override
        public boolean isDisposed() {
            return done;
        }

        /** Ends the subscription once; false when it had already ended. */
        private boolean finish() {
            Disposable d;
            synchronized (this) {
                if (done) return false;
                done = true;
                d = upstream;
            }
            if (d != null) d.dispose();
            // Lifecycle observers may only be removed on the main thread.
            AndroidSchedulers.mainThread().scheduleDirect(() -> lifecycle.removeObserver(this));
            return true;
        }
    }
}
