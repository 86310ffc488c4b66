/*
 * Receives WeChat SDK callbacks and turns a successful sign-in into an openid. onCreate and
 * onNewIntent give each intent to an IWXAPI. When the SDK cannot handle the intent the screen
 * closes at once; otherwise onReq or onResp runs, and each of them closes the screen. For an
 * accepted SendAuth, getOpenid swaps the code for an openid on OkHttp's background thread. The
 * result is then posted on the RangerEvent bus or shown as a failure toast.
 */
package com.cysarix.dushu.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evletor.library.utils.RLog;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.utils.RangerEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WeChat delivers its answers here (the SDK's fixed place: package.wxapi.WXEntryActivity). The
 * answer to the sign-in of LoginActivity (SendAuth) carries a code: it is turned into the user's
 * openid at WeChat's sign-in service, and the openid goes to LoginActivity as
 * RangerEvent.LoginActivity. Other answers (shares) only close this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Used both in createWXAPI and as the appid query parameter, so the two uses must change
     * together.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /** WeChat's sign-in service; the system property dushu.wechat.oauth points the app at another one. */
    private static final String OAUTH = "https://api.weixin.qq.com";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // When handleIntent returns false, neither onReq nor onResp is called, so this finish is
        // the only thing that closes the screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the intent that first started this
        // screen.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // WeChat's requests are not acted on; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only sign-in answers are handled; share answers fall through to finish.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds because the type was checked as COMMAND_SENDAUTH. The application
                // context is passed because this activity finishes below, before the network
                // answer arrives.
                getOpenid(getApplicationContext(), ((SendAuth.Resp) resp).code);
            } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                // A user cancel closes the screen silently; any other error code shows this toast
                // first.
                ToastUtils.Toast(this, "微信授权失败");
            }
        }
        finish();
    }

    /**
     * code → openid (WeChat's oauth2/access_token); the openid is posted for LoginActivity. The
     * answer comes after this screen has closed.
     */
    private static void getOpenid(final Context context, String code) {
        // addQueryParameter encodes each value, so a code containing reserved characters still
        // reaches the server unchanged.
        HttpUrl url = HttpUrl.parse(System.getProperty("dushu.wechat.oauth", OAUTH) + "/sns/oauth2/access_token").newBuilder()
                .addQueryParameter("appid", APP_ID)
                .addQueryParameter("secret", APP_SECRET)
                .addQueryParameter("code", code)
                .addQueryParameter("grant_type", "authorization_code")
                .build();
        // enqueue returns at once and runs the callbacks on OkHttp's thread, not the main thread.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.Toast(context, "微信登录失败:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body once; the later parses reuse this text instead of
                // reading the body again.
                String body = response.body().string();
                RLog.e("WXEntryActivity", "access_token: " + body);
                try {
                    // optString gives "" when openid is absent, so an error reply without openid
                    // takes the errmsg branch instead of throwing.
                    String openid = new JSONObject(body).optString("openid");
                    if (TextUtils.isEmpty(openid)) {
                        ToastUtils.Toast(context, "微信登录失败:" + new JSONObject(body).optString("errmsg"));
                    } else {
                        RangerEvent.getInstance().getEventBus().post(RangerEvent.LoginActivity.obtain(openid));
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON, for example an HTML error page.
                    ToastUtils.Toast(context, "微信登录失败");
                }
            }
        });
    }
}
