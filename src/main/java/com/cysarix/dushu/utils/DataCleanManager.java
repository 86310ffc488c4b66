package com.cysarix.dushu.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存: the app's cache folders, internal and external.
 */
public class DataCleanManager {

    /** Empties the cache folder and, when external storage is there, the external cache folder. */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /** Deletes what dir holds (the folder itself stays, the system owns it). */
    private static void deleteDir(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child);
            }
            child.delete();
        }
    }
}
