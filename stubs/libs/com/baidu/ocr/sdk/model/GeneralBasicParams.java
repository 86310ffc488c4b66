// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a remote service no registry serves. Written
// from the app's note screens: only the members they call.
package com.baidu.ocr.sdk.model;

import java.io.File;

/** What to recognise: a picture file, and whether to look for text in every orientation. */
public class GeneralBasicParams {
    private boolean detectDirection;
    private File imageFile;

    public GeneralBasicParams() {
    }

    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }

    public boolean isDetectDirection() {
        return detectDirection;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
