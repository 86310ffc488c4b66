package com.cysarix.dushu.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * The push alias of this device: the login token while someone is signed in (pushes are sent to
 * it), none after logout.
 */
public class PushAlias {

    private static PushAlias instance;

    private final Context context;
    /** JPush answers each alias call under the sequence number it was given. */
    private int sequence;

    private PushAlias(Context context) {
        this.context = context;
    }

    public static synchronized PushAlias getInstance(Context context) {
        if (instance == null) {
            instance = new PushAlias(context.getApplicationContext());
        }
        return instance;
    }

    /** 绑定别名: alias is the login token. */
    public void setAlias(String alias) {
        JPushInterface.setAlias(context, ++sequence, alias);
    }

    /** 解绑别名 (logout): the alias is deleted, whatever is passed. */
    public void setAliasEND(String alias) {
        JPushInterface.deleteAlias(context, ++sequence);
    }
}
