// Stand-in for com.tamic.novate.BaseSubscriber of the Novate library (not served): an RxJava 1
// subscriber whose errors reach the app as com.tamic.novate.Throwable.
package com.tamic.novate;

import android.content.Context;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<T> {

    protected Context context;

    public BaseSubscriber(Context context) {
        this.context = context;
    }

    @Override
    public final void onError(java.lang.Throwable e) {
        if (e instanceof Throwable) {
            onError((Throwable) e);
        } else {
            onError(new Throwable(e));
        }
    }

    public abstract void onError(Throwable e);

    @Override
    public void onCompleted() {
    }
}
