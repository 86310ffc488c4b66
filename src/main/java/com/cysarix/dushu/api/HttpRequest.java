package com.cysarix.dushu.api;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking form POST for callers that already run off the main thread. It sends the token header
 * as NovateUtils does and returns the reply body; a failure comes back as a reply of the same
 * {code, msg} shape with code -1, so the result is never null.
 */
public class HttpRequest {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public static String httpPost(String url, Map<String, Object> params, String token) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .header("token", token == null ? "" : token)
                .post(form.build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return error("HTTP " + response.code());
            }
            return response.body().string();
        } catch (Exception e) {
            return error(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private static String error(String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", -1);
        json.addProperty("msg", msg);
        return json.toString();
    }
}
