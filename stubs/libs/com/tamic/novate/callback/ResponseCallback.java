// Stand-in for com.tamic.novate.callback.ResponseCallback of the Novate library (not served): the
// callback of Novate.rxGet and rxDownload. Novate calls onHandleResponse off the main thread and
// every other method on the main thread.
package com.tamic.novate.callback;

import com.tamic.novate.Throwable;

public abstract class ResponseCallback<T, E> {

    public void onStart(Object tag) {
    }

    public void onCompleted(Object tag) {
    }

    /** progress in percent, speed in bytes per second. */
    public void onProgress(Object tag, int progress, long speed, long transfered, long total) {
    }

    public abstract void onError(Object tag, Throwable e);

    public abstract void onCancel(Object tag, Throwable e);

    /** Turns the response into the result; runs off the main thread. */
    public abstract T onHandleResponse(Object tag, E response) throws Exception;

    public abstract void onNext(Object tag, T t);
}
