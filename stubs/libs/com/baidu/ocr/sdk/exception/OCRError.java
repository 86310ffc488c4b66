// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a remote service no registry serves. Written
// from the app's note screens: only the members they call.
package com.baidu.ocr.sdk.exception;

/** Why a request failed. */
public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
