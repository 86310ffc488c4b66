/*
 * Downloads an installer package into the external storage root and, once the file arrives, hands
 * it to the system installer through a view intent. Progress is reported either through a shared
 * static progress dialog, created by initJinDu before the download starts, or, when no dialog was
 * requested, through a single toast at start. Every download callback reads the static dialog
 * field, so its null check decides between dialog text and toast, and the error, cancel and
 * completion callbacks dismiss it.
 */
package com.cysarix.dushu.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.utils.RLog;
import com.evletor.library.utils.ToastUtils;
import com.tamic.novate.callback.RxFileCallBack;

import java.io.File;

/**
 *  检查更新
 */

public class CheckUpdate {

    /**
     * Shared by initJinDu and all callbacks of the current download; null means progress goes
     * unshown apart from the start toast.
     */
    private static ProgressDialog mAlertDialog;

    /**
     * 下载安装包并在下载完成后安装，type 为 "1" 时显示进度框
     */
    public static void rxGetFile(final Context context, String url,String fileName,String type) {
        // Cleared first so a dialog left from an earlier call is not updated or dismissed by this
        // download's callbacks.
        mAlertDialog = null;
        // type must not be null; any value other than "1" skips the dialog.
        if (type.equals("1")) {
            initJinDu(context);
        }
        NovateUtils
                .getInstance()
                .getNovate(context)
                .rxDownload(url, new RxFileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(),fileName) {
                    @Override
                    public void onStart(Object tag) {
                        super.onStart(tag);
                        RLog.e("下载文件","下载开始 tag"+tag.toString());
                        if(mAlertDialog != null){
                            mAlertDialog.setMessage("文件下载中...请稍等");
                        }else {
                            ToastUtils.Toast(context,"开始下载安装包,请耐心等待!");
                        }

                    }

                    @Override
                    public void onNext(Object tag, File file) {
                        install(file, context);
                        RLog.e("下载文件","下载结束,要回调");
                    }

                    @Override
                    public void onProgress(Object tag, float progress, long downloadSpeed,
                                           long expectedTime) {
                        if(mAlertDialog != null){
                            mAlertDialog.setMessage("当前下载进度:" + progress + "%");
                        }
                    }

                    @Override
                    public void onProgress(Object tag, int progress, long currentSize, long totalSize,
                                           long networkSpeed) {
                        super.onProgress(tag, progress, currentSize, totalSize, networkSpeed);
                        if(mAlertDialog != null){
                            mAlertDialog.setMessage("当前下载进度:" + progress + "%");
                        }
                    }

                    @Override
                    public void onError(Object tag, com.tamic.novate.Throwable e) {
                        RLog.e("下载文件","下载错误:"+e.getMessage().toString());
                        ToastUtils.Toast(context,"安装包下载出错,请重新下载");
                        // The dialog is not cancelable, so without this dismissal it would stay on
                        // screen after a failure.
                        if(mAlertDialog != null){
                            mAlertDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                        RLog.e("下载文件","下载取消");
                        if(mAlertDialog != null){
                            mAlertDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCompleted(Object tag) {
                        super.onCompleted(tag);
                        if(mAlertDialog != null){
                            mAlertDialog.dismiss();
                        }
                        RLog.e("下载文件","下载完成");
                    }


                });

    }

    public static void install(File file, Context context) {
        RLog.e("下载文件","开始安装");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because context may not be an Activity, and starting an activity from another
        // context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a provider declared by the app, and the file must lie in
            // one of its configured paths, or this call throws.
            Uri apkUri = FileProvider.getUriForFile(context, "com.cysarix.dushu.fileprovider", file);
            //Granting Temporary Permissions to a URI
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public static void initJinDu(Context context) {
        mAlertDialog = new ProgressDialog(context);
        mAlertDialog.setTitle("更新中");
        mAlertDialog.setMessage("正在下载最新版本,请稍后");
        mAlertDialog.setCancelable(false);
        mAlertDialog.setIndeterminate(true);
        mAlertDialog.show();
    }

}
