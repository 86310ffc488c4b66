/*
 * Sets up the application process. On creation it stores itself as a static singleton, then starts
 * image loading, the app event bus, push, the messaging SDK and analytics with manual page
 * tracking. A static helper reads a device id and MAC address for test-device registration.
 */
package com.cysarix.dushu;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.evletor.library.utils.RLog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.cysarix.dushu.utils.RangerEvent;

import imageloader.libin.com.images.loader.ImageLoader;

public class BaseApp extends Application {

    private static BaseApp sInstance;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK init, so getInstance() is non-null for any code run after this
        // point; before onCreate it returns null.
        sInstance = this;

        ImageLoader.init(this);
        RangerEvent.init();

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        //微信注册
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        //初始化umeng
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", null, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);//手动自己统计页面
        UMConfigure.setProcessEvent(true);//打开进程统计
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static BaseApp getInstance() {
        return sInstance;
    }

    /**
     * Returns a two-slot array: device id, then MAC. A slot stays null when context is null or its
     * lookup throws, and the pair is logged either way.
     */
    public static String[] getTestDeviceInfo(Context context) {
        String[] devInfo = new String[2];
        if (context != null) {
            try {
                devInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                devInfo[1] = DeviceConfig.getMac(context);
            } catch (Exception e) {
            }
        }
        RLog.e("tag","设备信息="+devInfo[0]+"--"+devInfo[1]);
        return devInfo;
    }
}
