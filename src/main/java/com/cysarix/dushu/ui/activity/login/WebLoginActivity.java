/*
 * Shows a page from the app's base server for the phone passed in the intent, and lets that page
 * return a token through a JavaScript bridge named "android". Each page start records whether its
 * URL has the same scheme, host and port as UrlApi.BasePath, and h5destroy acts only while that
 * flag is set. A progress dialog follows load progress and is dismissed before the WebView is
 * destroyed.
 */
package com.cysarix.dushu.ui.activity.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.RLog;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.api.UrlApi;
import com.cysarix.dushu.jpush.PushAlias;

public class WebLoginActivity extends BaseActivity {

    private WebView webview;
    public ProgressDialog progress;
    /**
     * It is written in onPageStarted on the main thread and read in h5destroy, which WebView calls
     * on its own bridge thread. volatile makes the latest write visible to that thread.
     */
    private volatile boolean onAppOrigin = false;

    private static boolean isAppOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(UrlApi.BasePath);
        Uri target = Uri.parse(url);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && TextUtils.equals(base.getScheme(), target.getScheme())
                && base.getPort() == target.getPort();
    }


    @Override
    protected int setLayoutRes() {
        return R.layout.activity_web_login;
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void findViews(@Nullable Bundle savedInstanceState) {
        webview = (WebView) findViewById(R.id.mWebView);
        //声明WebSettings子类
        WebSettings webSettings = webview.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onAppOrigin = isAppOrigin(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation, including links to other hosts, is loaded in this same
                // WebView. onPageStarted then re-evaluates onAppOrigin for the new URL.
                view.loadUrl(url);
                // 返回true表示消耗掉这个事件
                return true;
            }
        });
        //设置js为安卓交互
        webview.addJavascriptInterface(new JSInterface(), "android");
        // 对加载进度框进行初始化
        if (progress == null) {
            progress = new ProgressDialog(mContext);
            progress.setMessage("加载中...");
        }
        // 设置webview
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any value below 100 shows the dialog, and 100 dismisses it. The unchecked show
                // relies on progress being created just above, before any load starts.
                if (newProgress == 100) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } else {
                    progress.show();
                }
            }

        });
        String url = UrlApi.BasePath + "/login/jump_user_details?phone=" + getIntent().getStringExtra("phone");
        webview.loadUrl(url);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        // Dismissing before destroy keeps a showing dialog from being left attached to a finished
        // activity's window.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        webview.destroy();
        super.onDestroy();
    }

    public final class JSInterface {
        /**
         * 接收js返回的信息
         *
         * @param data
         */

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void h5destroy(String data) {
            // The call is ignored unless the most recently started page matched the base origin.
            if (!onAppOrigin) {
                return;
            }
            RLog.e("tag---", "h5destroy received token");
            // The string from the page is stored as the token and used as the push alias. This
            // screen then opens MainActivity and finishes.
            SharedPreferencesUtil.saveData(mContext, "token", data);
            PushAlias.getInstance(mContext).setAlias(data); //绑定别名
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
        }
    }
}
