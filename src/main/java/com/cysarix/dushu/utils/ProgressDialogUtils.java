package com.cysarix.dushu.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度提示框
 */

public class ProgressDialogUtils {
    private static ProgressDialog progress;

    public static ProgressDialog initProgress(Context context) {
        if (progress==null){
            progress = new ProgressDialog(context);
        }
        return progress;

    }
}
