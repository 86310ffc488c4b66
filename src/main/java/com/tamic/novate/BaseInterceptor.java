/*
 * OkHttp interceptor that adds a fixed header map to every outgoing request, making each value
 * header-safe first.
 */
package com.tamic.novate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BaseInterceptor<T> implements Interceptor {

    private Map<String, T> headers;

    public BaseInterceptor(Map<String, T> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (headers != null && headers.size() > 0) {

            Set<String> keys = headers.keySet();
            for (String headerKey : keys) {
                // Each value is cast to String, so T must be String at runtime or this throws
                // ClassCastException. A null value is sent as an empty header.
                builder.addHeader(headerKey, headers.get(headerKey) != null ? getValueEncoded((String) headers.get(headerKey)) : "").build();
            }
        }

        return chain.proceed(builder.build());
    }

    /**
     * Strips newlines, then URL-encodes the whole value as UTF-8 if any character is a control
     * character or lies outside 0x20–0x7E, which OkHttp rejects in headers. Example: "a\nb"
     * becomes "ab", and "é" becomes "%C3%A9".
     */
    private static String getValueEncoded(final String value) throws UnsupportedEncodingException {
        if (value == null) {
            return "null";
        }
        String trimmed = value.replace("\n", "");
        for (int i = 0, length = trimmed.length(); i < length; ++i) {
            final char c = trimmed.charAt(i);
            if (c <= '\u001F' || c >= '\u007F') {

                return URLEncoder.encode(trimmed, "UTF-8");
            }
        }
        return trimmed;
    }
}
