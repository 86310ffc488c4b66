// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a remote service no registry serves. Written
// from the app's note screens: only the members they call.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

/** The answer to one request: exactly one of the two is called, on the main thread. */
public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
