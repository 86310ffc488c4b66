/*
 * Builds Novate HTTP clients for the server at Url, each sending the stored login token as a
 * "token" header, and routes GET and POST results to a setRequestReturn callback through
 * MyBaseSubscriber. The single shared instance caches one client together with the token it was
 * built with. getNovate and toGet rebuild that client when the stored token differs, while Post
 * builds a new client on every call. Static helpers build multipart file parts, turn a signed
 * parameter map into RequestBody values, and report whether a network is available.
 */
package com.evletor.library.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.ArrayMap;

import com.evletor.library.utils.RLog;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.SignUtil;
import com.evletor.library.utils.StringUtil;
import com.tamic.novate.Novate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * T is the result type handed to MyBaseSubscriber; getInstance returns a raw instance, so T is
 * fixed only by how callers use it.
 */
public class NovateUtils<T> {
    private Novate novate;
    /**
     * Token the cached novate was built with; compared to the stored token to decide whether to
     * rebuild.
     */
    private String novateToken;

    public static boolean isEnvironment;

    /**
     * Key passed to SignUtil.generateSignature in getRequestBodyMap.
     */
    public static String sign = "YOUR_SIGN_KEY";

    // the system property dushu.server points the app at another server (the replacement in stubs/server)
    public static String Url = System.getProperty("dushu.server", "http://api.sample-service.example");


    private static NovateUtils instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static NovateUtils getInstance() {
        if (instance == null) {
            synchronized (NovateUtils.class) {
                if (instance == null) {
                    instance = new NovateUtils<>();
                }
            }
        }
        return instance;
    }

    public Novate getNovate(Context context) {
        // A missing token reads as "", so the comparison below still works before any login.
        String token = (String) SharedPreferencesUtil.getData(context, "token", "");
        // rebuilt when the token has changed (login, logout, identity switch) since it was built
        if (novate == null || !token.equals(novateToken)) {
            novateToken = token;
            Map map = new HashMap();
            map.put("token", token);
            novate = new Novate.Builder(context)
                    .connectTimeout(300)
                    .baseUrl(NovateUtils.Url)
                    .addLog(true)
                    .addHeader(map)
                    .build();
        }
        return novate;
    }

    /**
     * Does not read or replace the cached novate field.
     */
    public void Post(Context context, String url, Map<String, Object> params, setRequestReturn back) {
        Map map = new HashMap();
        String token = (String) SharedPreferencesUtil.getData(context, "token", "");
        map.put("token", token);
        // a fresh client per call so the current token is always sent
        Novate novate = new Novate.Builder(context)
                .connectTimeout(300)
                .baseUrl(NovateUtils.Url)
                .addLog(true)
                .addHeader(map)
                .build();

        RLog.e("EvleTorPost", "Post:url=" + url+"--------Post:params="+params);
        novate.post(url, params, new MyBaseSubscriber<T>(context, url, back));

    }

    /**
     * Shares the cached client with getNovate, but only this path builds it with addCache(false);
     * if getNovate built the client for the current token, toGet reuses that client as it is.
     */
    public void toGet(Context context, String url, Map<String, Object> params, setRequestReturn back) {
        String token = (String) SharedPreferencesUtil.getData(context, "token", "");
        if (novate == null || !token.equals(novateToken)) {
            novateToken = token;
            Map map = new HashMap();
            map.put("token", token);
            novate = new Novate.Builder(context)
                    .connectTimeout(300)
                    .baseUrl(NovateUtils.Url)
                    .addLog(true)
                    .addHeader(map)
                    .addCache(false)
                    .build();
        }

        RLog.e("EvleTorPost", "Post:url=" + url+"--------Post:params="+params);
        novate.get(url, params, new MyBaseSubscriber<T>(context, url, back));
    }

    /**
     * The file name and image/png type are fixed whatever the file holds; type is the form field
     * name.
     */
    public static MultipartBody.Part getPart(String type, File file) {
        String filename = "icon.png";

        RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);
        return MultipartBody.Part.createFormData(type, filename, body);
    }

    /**
     * File name and media type are fixed, as in getPart.
     */
    public static MultipartBody.Part getPartAudio(String type, File file) {
        String filename = "audio.wav";

        RequestBody body = RequestBody.create(MediaType.parse("audio/mpeg"), file);
        return MultipartBody.Part.createFormData(type, filename, body);
    }

    /**
     * A non-null params is changed in place: timestamp is added before signing, so the signature
     * is computed over a map that already holds it. A null params skips signing and yields an
     * empty map.
     */
    public static Map<String, RequestBody> getRequestBodyMap(Map<String, Object> params) {
        Map<String, RequestBody> request = null;
        if (params == null) {
            params = new ArrayMap<>();
        } else {
            params.put("timestamp",StringUtil.getTimeStame());
            params.put("sign",SignUtil.generateSignature(params, sign));
            SignUtil.parseToLog(params);
        }

        request = new HashMap<>();
        for (String key : params.keySet()
                ) {
            // Every value, including the added timestamp and sign, must be a String, or this cast
            // throws ClassCastException.
            String value = (String) params.get(key);
            request.put(key, RequestBody.create(null, value));
            System.out.println("key= " + key + " and value= " + params.get(key));
            RLog.e("NovateUtils","key= " + key + " and value= " + value);
        }
        return request;
    }

    /**
     * Implemented by callers and passed to MyBaseSubscriber by Post and toGet.
     */
    public interface setRequestReturn<T> {
        void onSuccee(T t);

        void onError(com.tamic.novate.Throwable e);
    }

    /**
     * 判断当前网络是否可用
     * @return true 可用  false 不可用
     */
    public boolean isNetwork(Context context){
        // A null context or no active network both give false.
        if (context != null) {
            // 获取手机所有连接管理对象
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (null != networkInfo) {
                // 判断当前网络状态是否为连接状态
                return networkInfo.isAvailable();
            }
        }
        return false;
    }
}
