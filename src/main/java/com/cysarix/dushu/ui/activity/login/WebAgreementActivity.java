/*
 * Shows one of the server's pages in a WebView. findViews sets the title from the extra "type",
 * installs a client that keeps links inside the WebView and a chrome client that drives a loading
 * dialog, then loads the extra "url". The back arrow closes the screen.
 */
package com.cysarix.dushu.ui.activity.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.StatusBarUtil;
import com.cysarix.dushu.R;

/**
 * A web page of the server (user agreement, about us, level description): titled by the extra
 * "type", it loads the extra "url".
 */
public class WebAgreementActivity extends BaseActivity implements View.OnClickListener {

    private WebView webview;
    /**
     * The loading dialog is created once in findViews, before any load starts.
     */
    public ProgressDialog progress;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_web_agreement;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("type"));
        webview = (WebView) findViewById(R.id.mWebView);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this page too.
                view.loadUrl(url);
                // Returning true after loading the link ourselves stops the WebView from handing
                // the link to another app.
                return true;
            }
        });
        // 对加载进度框进行初始化
        if (progress == null) {
            progress = new ProgressDialog(mContext);
            progress.setMessage("加载中...");
        }
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each progress step below 100 calls show and 100 dismisses the dialog, so a
                // followed link brings the dialog back until that page is done too.
                if (newProgress == 100) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } else {
                    progress.show();
                }
            }
        });
        // The load starts only after both clients are set, so the first progress updates already
        // reach the dialog.
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
