/*
 * Saves and reads simple values in the private preferences file "user". Each method picks the
 * typed put or get by the simple class name of the value passed in. saveData and getData each
 * reopen the file and assign it to the static sharedPreferences field. removeSP reuses that field,
 * so one of those two must run before it. Only Integer, Boolean, String, Float and Long are
 * handled.
 */
package com.evletor.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存工具类
 */
public class SharedPreferencesUtil {

   private static final String FILE_NAME = "user";
   private static SharedPreferences sharedPreferences;
   private static SharedPreferences.Editor editor;

   public static void saveData(Context context, String key, Object object) {
       // object must not be null; getClass() on null throws NullPointerException before anything
       // is written.
       String type = object.getClass().getSimpleName();
       sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
       editor = sharedPreferences.edit();

       // 判断数据类型
       if ("Integer".equals(type)) {
           editor.putInt(key, (Integer) object);
       } else if ("Boolean".equals(type)) {
           editor.putBoolean(key, (Boolean) object);
       } else if ("String".equals(type)) {
           editor.putString(key, (String) object);
       } else if ("Float".equals(type)) {
           editor.putFloat(key, (Float) object);
       } else if ("Long".equals(type)) {
           // Any other type, such as Double, matches no branch, so the commit that follows writes
           // an edit with no changes.
           editor.putLong(key, (Long) object);
       }
       // 提交
       editor.commit();
   }

    /**
     * getData(Context context, String key, Object object)
     * @param context   上下文
     * @param key       键
     * @param object    Object 存储的数据类型：Integer  Boolean  String  Float  Long
     */
   public static Object getData(Context context, String key, Object object) {
       // object serves as both the type selector and the default value. For example, getData(ctx,
       // "age", 0) returns the stored int, or 0 if none is stored, boxed as Integer for the caller
       // to cast.
       String type = object.getClass().getSimpleName();
       sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

       // 判断数据类型
       if ("Integer".equals(type)) {
           return sharedPreferences.getInt(key, (Integer) object);
       } else if ("Boolean".equals(type)) {
           return sharedPreferences.getBoolean(key, (Boolean) object);
       } else if ("String".equals(type)) {
           return sharedPreferences.getString(key, (String) object);
       } else if ("Float".equals(type)) {
           return sharedPreferences.getFloat(key, (Float) object);
       } else if ("Long".equals(type)) {
           return sharedPreferences.getLong(key, (Long) object);
       }
       // An unsupported type returns null without reading the file.
       return null;
   }

    /**
     * 清除指定key存的sp
     */
    public void removeSP(String key) {

       // This edits the preferences file that the most recent getData or saveData call opened.
       editor = sharedPreferences.edit();
       editor.remove(key);
       // commit writes synchronously and returns success as a boolean, which is ignored here.
       // removeSP is an instance method even though the state it uses is static.
       editor.commit();
   }
}
