/*
 * Adapts RxJava's Observer to three abstract callbacks: values go to mOnNext, a
 * BaseExceptionNetwork goes to mOnNetError, and any other error goes to mOnServerError with its
 * message, or an empty string when the error or its message is null.
 */
package com.dortabex.currency.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {

    public abstract void mOnNext(T t);

    public abstract void mOnServerError(String errMsg);

    public abstract void mOnNetError();

    @Override
    public void onSubscribe(Disposable d) {
        // no operation
    }

    @Override
    public void onNext(T t) {
        mOnNext(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof BaseExceptionNetwork) {
            mOnNetError();
        } else {
            mOnServerError(e == null ? "" : e.getMessage() != null ? e.getMessage() : "");
        }
    }

    @Override
    public void onComplete() {
        // no operation
    }

}
