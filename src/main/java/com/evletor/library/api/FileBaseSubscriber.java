package com.evletor.library.api;

import android.content.Context;

import com.tamic.novate.BaseSubscriber;

/**
 * Subscriber of the uploads (Novate.call on a MyApi request): the reply arrives already parsed
 * into T, on the main thread. Callers pass a null context; nothing here uses it.
 */
public abstract class FileBaseSubscriber<T> extends BaseSubscriber<T> {

    public FileBaseSubscriber(Context context) {
        super(context);
    }
}
