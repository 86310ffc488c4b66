// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a remote service no registry serves. Written
// from the app's note screens: only the members they call.
package com.baidu.ocr.sdk.model;

/** The grant to use the service; the stand-in needs none, so it carries nothing. */
public class AccessToken {
}
