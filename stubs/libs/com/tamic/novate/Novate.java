// Stand-in for com.tamic.novate.Novate of the Novate library (not served): the app's HTTP client.
// Only the members the app calls. Retrofit builds the requests on OkHttp, RxJava 1 runs them off
// the main thread, and every result reaches the subscriber or callback on the main thread.
package com.tamic.novate;

import android.content.Context;
import android.util.Log;

import com.tamic.novate.callback.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class Novate {

    private final Retrofit retrofit;
    private final ApiService apiService;

    private Novate(Retrofit retrofit) {
        this.retrofit = retrofit;
        this.apiService = retrofit.create(ApiService.class);
    }

    /** The requests Novate itself makes; a relative url resolves against the base url. */
    interface ApiService {
        @FormUrlEncoded
        @POST
        Observable<ResponseBody> executePost(@Url String url, @FieldMap Map<String, Object> fields);

        @GET
        Observable<ResponseBody> executeGet(@Url String url, @QueryMap Map<String, Object> query);

        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url, @QueryMap Map<String, Object> query);
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public <T> void call(Observable<T> observable, BaseSubscriber<T> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /** Form POST of parameters to baseUrl + url; the raw body goes to the subscriber. */
    public void post(String url, Map<String, Object> parameters, BaseSubscriber<ResponseBody> subscriber) {
        call(apiService.executePost(url, parameters), subscriber);
    }

    public void get(String url, Map<String, Object> maps, BaseSubscriber<ResponseBody> subscriber) {
        call(apiService.executeGet(url, maps), subscriber);
    }

    /** GET of the absolute url (the base url is not used), handed to the callback. */
    public <T> void rxGet(String url, Map<String, Object> maps, ResponseCallback<T, ResponseBody> callBack) {
        fetch(url, maps, callBack);
    }

    @SuppressWarnings("unchecked")
    public <T> void rxDownload(String url, ResponseCallback callBack) {
        fetch(url, new java.util.HashMap<String, Object>(), (ResponseCallback<T, ResponseBody>) callBack);
    }

    private <T> void fetch(final String url, Map<String, Object> maps, final ResponseCallback<T, ResponseBody> callBack) {
        final Object tag = url;
        callBack.onStart(tag);
        apiService.download(url, maps)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, T>() {
                    @Override
                    public T call(ResponseBody body) {
                        try {
                            return callBack.onHandleResponse(tag, body);
                        } catch (Exception e) {
                            throw new Failure(e);
                        } finally {
                            body.close();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onNext(T t) {
                        callBack.onNext(tag, t);
                    }

                    @Override
                    public void onCompleted() {
                        callBack.onCompleted(tag);
                    }

                    @Override
                    public void onError(java.lang.Throwable e) {
                        if (e instanceof Failure) {
                            e = e.getCause();
                        }
                        callBack.onError(tag, new Throwable(e));
                    }
                });
    }

    /** Carries a failure of onHandleResponse out of the map step. */
    private static final class Failure extends RuntimeException {
        Failure(Exception cause) {
            super(cause);
        }
    }

    public static final class Builder {

        private final Context context;
        private final OkHttpClient.Builder okhttp = new OkHttpClient.Builder();
        private String baseUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder connectTimeout(int seconds) {
            okhttp.connectTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder addLog(boolean isLog) {
            if (isLog) {
                okhttp.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        Log.d("Novate", request.method() + " " + request.url() + " -> " + response.code());
                        return response;
                    }
                });
            }
            return this;
        }

        public <T> Builder addHeader(Map<String, T> headers) {
            okhttp.addInterceptor(new BaseInterceptor<>(headers));
            return this;
        }

        public Builder addCache(boolean isCache) {
            if (isCache) {
                okhttp.cache(new Cache(new File(context.getCacheDir(), "novate"), 10 * 1024 * 1024));
            }
            return this;
        }

        public Novate build() {
            return new Novate(new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okhttp.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build());
        }
    }
}
