/*
 * Request codes for the camera, storage and QR-scan screens, plus the intent extra key that
 * carries a scan result back.
 */
package com.cysarix.dushu.utils;

public class Constant {
    //相机权限
    public static final int REQ_PERM_CAMERA = 11003;
    //sd卡读写权限
    public static final int REQ_PERM_EXTERNAL_STORAGE = 11004;
    /**
     * 发起微信支付需要携带你的app_id
     */
    public static final String WX_APPID = "YOUR_WX_APPID";


    public static final String  INTENT_EXTRA_KEY_QR_SCAN  = "qr_scan_result";
    public static final int REQ_QR_CODE = 11002;// 二维码
}
