package com.evletor.library.api;

import android.content.Context;

import com.evletor.library.base.EventBusTypeBean;
import com.evletor.library.utils.RLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tamic.novate.BaseSubscriber;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Turns the body of a NovateUtils request into the bean type of the caller's setRequestReturn and
 * hands it to onSuccee whatever its code, since callers branch on the codes themselves. A reply
 * with code 401 means the server no longer knows the token: EventBusTypeBean "1" is posted, which
 * MainActivity answers with the login screen. A failed request or an unreadable body goes to
 * onError.
 */
public class MyBaseSubscriber<T> extends BaseSubscriber<ResponseBody> {

    /** The reply code of a token the server does not know. */
    public static final int CODE_TOKEN_INVALID = 401;

    private String url;
    private NovateUtils.setRequestReturn back;

    public MyBaseSubscriber(Context context, String url, NovateUtils.setRequestReturn back) {
        super(context);
        this.url = url;
        this.back = back;
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        Object bean;
        boolean tokenInvalid;
        try {
            String body = responseBody.string();
            RLog.e("EvleTorPost", "url=" + url + "--------body=" + body);
            JsonElement json = new JsonParser().parse(body);
            bean = new Gson().fromJson(json, beanType());
            tokenInvalid = json.isJsonObject() && json.getAsJsonObject().has("code")
                    && json.getAsJsonObject().get("code").getAsInt() == CODE_TOKEN_INVALID;
        } catch (Exception e) {
            onError(new com.tamic.novate.Throwable(e));
            return;
        }
        if (bean == null) {
            onError(new com.tamic.novate.Throwable(new IllegalStateException("服务器没有返回数据")));
            return;
        }
        if (tokenInvalid) {
            EventBus.getDefault().post(new EventBusTypeBean("1"));
        }
        back.onSuccee(bean);
    }

    @Override
    public void onError(com.tamic.novate.Throwable e) {
        RLog.e("EvleTorPost", "url=" + url + "--------error=" + e.getMessage());
        back.onError(e);
    }

    /** The type argument of the caller's anonymous setRequestReturn. */
    private Type beanType() {
        for (Type type : back.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == NovateUtils.setRequestReturn.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}
