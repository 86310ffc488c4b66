// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a remote service no registry serves. Written
// from the app's note screens: only the members they call.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Text recognition. Without the remote service, the text that can be read from a picture on the
 * device is that of its barcodes and QR codes: each one found (decoded with zxing) is one word. A
 * picture with none gives an empty word list; a file that can't be read as a picture is an error.
 * The work runs off the main thread; the answer comes back on it.
 */
public class OCR {
    /** Pictures are read at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 2048;
    private static final OCR instance = new OCR();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OCR getInstance(Context context) {
        return instance;
    }

    /** The stand-in needs no grant: the answer is an (empty) token. */
    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new AccessToken());
            }
        });
    }

    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final GeneralResult result = new GeneralResult(recognize(params));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                } catch (OCRError error) {
                    answerError(listener, error);
                } catch (RuntimeException e) {
                    // the answer must still come, or the caller waits for ever
                    answerError(listener, new OCRError("无法识别图片: " + e));
                }
            }
        }, "ocr").start();
    }

    private void answerError(final OnResultListener<GeneralResult> listener, final OCRError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private static List<WordSimple> recognize(GeneralBasicParams params) throws OCRError {
        Bitmap bitmap = params.getImageFile() == null ? null : decode(params.getImageFile());
        if (bitmap == null) {
            throw new OCRError("无法读取图片: " + params.getImageFile());
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (params.isDetectDirection()) {
            // also looks for barcodes turned on their side
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        List<WordSimple> words = new ArrayList<>();
        try {
            for (Result found : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints)) {
                words.add(new WordSimple(found.getText()));
            }
        } catch (NotFoundException e) {
            // no code in the picture: no words
        }
        return words;
    }

    /** The picture, scaled down by a power of two if it is larger than MAX_SIDE; null if unreadable. */
    private static Bitmap decode(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
