package com.cysarix.dushu.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度提示框
 */

public class ProgressDialogUtils {
    private static ProgressDialog progress;
    /** The screen progress was made for: another screen gets a dialog of its own. */
    private static Context progressContext;

    public static ProgressDialog initProgress(Context context) {
        if (progress==null || progressContext != context){
            progress = new ProgressDialog(context);
            progressContext = context;
        }
        return progress;

    }
}
