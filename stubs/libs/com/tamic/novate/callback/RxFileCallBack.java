// Stand-in for com.tamic.novate.callback.RxFileCallBack of the Novate library (not served): saves
// a downloaded body as destFileDir/destFileName (the folder is made, the file overwritten) and
// reports the progress on the main thread.
package com.tamic.novate.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class RxFileCallBack extends ResponseCallback<File, ResponseBody> {

    private final String destFileDir;
    private final String destFileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RxFileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onNext(Object tag, File file);

    /** progress in percent. */
    public abstract void onProgress(Object tag, float progress, long downloaded, long total);

    @Override
    public File onHandleResponse(final Object tag, ResponseBody body) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new java.io.IOException("cannot make " + dir);
        }
        File file = new File(dir, destFileName);
        final long total = body.contentLength();
        long start = System.currentTimeMillis();
        long downloaded = 0;
        int lastPercent = -1;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                downloaded += n;
                final int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    final long done = downloaded;
                    final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onProgress(tag, (float) percent, done, total);
                            onProgress(tag, percent, speed, done, total);
                        }
                    });
                }
            }
        }
        return file;
    }
}
