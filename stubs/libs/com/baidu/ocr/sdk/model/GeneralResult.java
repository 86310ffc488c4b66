// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a remote service no registry serves. Written
// from the app's note screens: only the members they call.
package com.baidu.ocr.sdk.model;

import java.util.List;

/** The texts found in a picture, in the order found. */
public class GeneralResult {
    private final List<WordSimple> wordList;

    public GeneralResult(List<WordSimple> wordList) {
        this.wordList = wordList;
    }

    public List<WordSimple> getWordList() {
        return wordList;
    }
}
