/*
 * generateSignature sorts the parameter names, joins name=value pairs with the key appended, and
 * hashes the text with md5. parseToLog only dumps the parameters through RLog.
 */
package com.evletor.library.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 请求签名
 */
public class SignUtil {

    /**
     * Sorts the keys, joins the pairs as k1=v1&amp;k2=v2&amp;...&amp;key=KEY and returns the MD5 of
     * that text in upper-case hex.
     */
    public static String generateSignature(Map<String, Object> params, String key) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Sorting makes the signature independent of the map's order. For example, {b=2, a=1} with
        // key K signs "a=1&b=2&key=K".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            // StringBuilder.append(Object) turns a null value into the text "null".
            sb.append(k).append("=").append(params.get(k)).append("&");
        }
        sb.append("key=").append(key);
        // md5 gives lower-case hex, so upper-casing yields 32 characters of 0-9 and A-F.
        return md5(sb.toString()).toUpperCase();
    }

    public static void parseToLog(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        RLog.e("SignUtil", sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, so %02x always gives two digits: byte
                // -1 becomes "ff" and 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
