/*
 * Runs a two-step phone login and starts WeChat authorization. Every edit to either field re-runs
 * getBut, which enables the get-code button only when the phone field is 11 characters long and
 * the countdown is idle. The code request posts the phone number and starts the countdown on
 * success. Login then posts phone and code. The WeChat branch gets its openid back as an event-bus
 * event, and wxLogin posts that openid to its own endpoint. Both login paths store token and
 * userId, set the push alias, log an analytics event, post a sticky event and open MainActivity.
 */
package com.cysarix.dushu.ui.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.LoginCheck;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.StringUtil;
import com.evletor.library.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.api.UrlApi;
import com.cysarix.dushu.jpush.PushAlias;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.UserBean;
import com.cysarix.dushu.utils.CountDownTimerUtils;
import com.cysarix.dushu.utils.RangerEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private EditText phone;
    private EditText code;
    private TextView getCode;
    private Button btLogin;
    private CheckBox agreement;
    private TextView userTcp;
    /**
     * Its idle flag is read by getBut. It is started only in initCode's success callback, so a
     * failed code request leaves the button as getBut last set it.
     */
    private CountDownTimerUtils mCountDownTimerUtils;


    @Override
    protected int setLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    protected void findViews(@Nullable android.os.Bundle savedInstanceState) {
        // Registration lets onEventMainThread receive the WeChat openid while this screen exists,
        // and onDestroy undoes it; the guard skips registering when the check reports it already
        // registered.
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) { //注册订阅者
            EventBus.getDefault().register(this);
        }
        StatusBarUtil.transparencyBar(LoginActivity.this);  //沉浸状态栏
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_wx_login).setOnClickListener(this);
        btLogin = (Button) findViewById(R.id.bt_login);
        getCode = (TextView) findViewById(R.id.get_code);
        userTcp = (TextView) findViewById(R.id.user_tcp);
        phone = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        agreement = (CheckBox) findViewById(R.id.agreement);
        userTcp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//设置下划线
        // Created before getBut runs at the end of this method, because getBut reads its idle
        // flag.
        mCountDownTimerUtils = new CountDownTimerUtils(getCode, 60000, 1000);
        phone.addTextChangedListener(watcher);
        code.addTextChangedListener(watcher);
        getCode.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        userTcp.setOnClickListener(this);
        // The initial call makes the button match the text already present before any edit; with
        // an empty phone field it starts greyed and disabled.
        getBut();
    }

    @Override
    protected void initData() {
        // Moves the cursor to the end of any existing phone text, so an 11-character number leaves
        // the cursor at index 11 instead of 0.
        Editable text = phone.getText();
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

    /**
     * One watcher is shared by both fields and only afterTextChanged acts. Typing in the code
     * field also re-runs getBut, although only the phone text decides the result.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            getBut();
        }
    };

    /**
     * While mCountDownTimerUtils.idle is false, the button is left as it is. Otherwise it is enabled
     * only when the untrimmed phone text is exactly 11 characters long. With 10 or 12 characters,
     * or a trailing space, it is greyed and disabled.
     */
    private void getBut() {
        String user = phone.getText().toString();//手机号
        String psd = code.getText().toString();//验证码

        // Skipping the update while the countdown runs keeps a phone edit from re-enabling the
        // button mid-countdown.
        if (mCountDownTimerUtils.idle) {
            if (!StringUtil.isBlank(user) && user.length() == 11) {
                getCode.setTextColor(getResources().getColor(R.color.mainColor));
                getCode.setEnabled(true);
            } else {
                getCode.setTextColor(getResources().getColor(R.color.text_A5B5C4));
                getCode.setEnabled(false);
            }
        }
    }

    /**
     * The caller passes the trimmed phone only after it has passed the mobile-number check. On
     * error the message is shown and nothing else changes.
     */
    private void initCode(String phones) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phones);
        NovateUtils.getInstance().Post(mContext, "/login/getVerificationCode"
                , map, new NovateUtils.setRequestReturn<BaseBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, e.getMessage());
                    }

                    @Override
                    public void onSuccee(BaseBean bean) {
                        ToastUtils.Toast(mContext, "验证码发送成功");
                        // The countdown starts only here, after the server accepted the request,
                        // and focus then moves to the code field.
                        mCountDownTimerUtils.start();
                        code.requestFocus(); //获取焦点，输入验证码
                    }
                });
    }

    /**
     * Only the code is checked here. onClick has already validated the phone and the agreement box
     * before calling, so this method should not be called from anywhere that skips those checks.
     */
    private void initLogin() {
        if (TextUtils.isEmpty(code.getText().toString().trim())) {
            ToastUtils.Toast(mContext, "请输入验证码");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone.getText().toString().trim());
        map.put("code", code.getText().toString().trim());
        NovateUtils.getInstance().Post(mContext, "/login/get_userInfo"
                , map, new NovateUtils.setRequestReturn<UserBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, e.getMessage());
                    }

                    @Override
                    public void onSuccee(UserBean bean) {
                        // Code 0 means logged in. Otherwise the exact unregistered-user message
                        // routes to LoginSetUserInfoActivity with the trimmed phone, and any other
                        // reply shows the server message. On that route this screen stays open;
                        // LoginSetUserInfoActivity closes it through AppManager after saving.
                        if (bean.getCode() == 0) {
                            //登录成功
                            SharedPreferencesUtil.saveData(mContext, "token", bean.getResult().getToken());
                            SharedPreferencesUtil.saveData(mContext, "userId", bean.getResult().getUserId());
                            Map<String, Object> map = new HashMap<>();
                            map.put("登录", "用户登录");
                            MobclickAgent.onEventObject(mContext, "deng-lu", map);
                            // 设置别名推送
                            PushAlias.getInstance(mContext).setAlias(bean.getResult().getToken());
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // A sticky post is still delivered to a subscriber that registers
                            // after it is sent, so MainActivity can pick up "all" even though it
                            // starts after this call.
                            RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("all")); //跳到首页
                            finish();
                        } else if (bean.getMsg().equals("当前用户未注册，请填写用户信息")) {
                            //跳到注册信息
                            Intent intent = new Intent(mContext, LoginSetUserInfoActivity.class);
                            intent.putExtra("phone", phone.getText().toString().trim());
                            startActivity(intent);
                        } else {
                            ToastUtils.Toast(mContext, bean.getMsg());
                        }
                    }
                });
    }


    @Override
    public void onClick(View view) {
        // Repeated taps on the same view within the guard's interval are dropped before any branch
        // runs, so one tap sends at most one request.
        if (ButtonUtils.isFastDoubleClick(view.getId()))
            return;
        // The phone is trimmed once here and used by both the login and the code branch. A pasted
        // number with surrounding spaces is validated without them.
        String phones = phone.getText().toString().trim();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_login:
                LoginCheck.getInstance().hideKeyboard(mContext, btLogin);
                // The order of checks is keyboard hidden, phone format, then agreement box. Only
                // when both checks pass is a request sent, and each failure shows its own toast.
                if (StringUtil.isMobileNO(phones, regular)) {
                    if (agreement.isChecked()) {
                        initLogin();
                    } else {
                        ToastUtils.Toast(mContext, "请先勾选用户协议");
                    }
                } else {
                    ToastUtils.Toast(mContext, "请输入正确的手机号");
                }
                break;
            case R.id.get_code:
                // An invalid number does nothing here and shows no message. The button is normally
                // disabled anyway unless the text is 11 characters long.
                if (StringUtil.isMobileNO(phones, regular)) {
                    initCode(phones);
                }
                break;
            case R.id.user_tcp:
                Intent intent = new Intent(mContext, WebAgreementActivity.class);
                intent.putExtra("type", "用户协议和法律条款");
                intent.putExtra("url", UrlApi.BasePath + "/myaction/agreement_details");
                startActivity(intent);
                break;
            case R.id.tv_wx_login:
                String APP_ID = "YOUR_WECHAT_APP_ID"; //填应用AppId
                final IWXAPI api = WXAPIFactory.createWXAPI(mContext, APP_ID);
                // Without the WeChat client no request is sent and only a toast is shown.
                if (!api.isWXAppInstalled()) {
                    ToastUtils.Toast(mContext, "您的设备未安装微信客户端...");
                } else {
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo"; //固定写法
                    req.state = "wechat_sdk_demo_test";
                    // The authorization result does not come back here. It arrives later as a
                    // RangerEvent.LoginActivity event, which onEventMainThread passes to wxLogin.
                    api.sendReq(req);
                }
                break;
        }
    }

    /**
     * 微信授权登录后的openid
     *
     * @param openId
     */
    private void wxLogin(String openId) {
        // Only the openid is sent, and the reply is handled like initLogin's. Here code 2 means
        // the WeChat account has no phone bound yet, so BindPhoneActivity is opened with the
        // openid.
        Map<String, Object> map = new HashMap<>();
        map.put("openid", openId);
        NovateUtils.getInstance().Post(mContext, "/login/openid_get_userInfo"
                , map, new NovateUtils.setRequestReturn<UserBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, e.getMessage());
                    }

                    @Override
                    public void onSuccee(UserBean bean) {
                        if (bean.getCode() == 0) {
                            //登录成功
                            SharedPreferencesUtil.saveData(mContext, "token", bean.getResult().getToken());
                            SharedPreferencesUtil.saveData(mContext, "userId", bean.getResult().getUserId());
                            Map<String, Object> map = new HashMap<>();
                            map.put("登录", "用户登录");
                            MobclickAgent.onEventObject(mContext, "deng-lu", map);
                            // 设置别名推送
                            PushAlias.getInstance(mContext).setAlias(bean.getResult().getToken());
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // Here the sticky post comes before startActivity, the reverse of
                            // initLogin. Because the event is sticky, MainActivity receives it in
                            // either order.
                            RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("all")); //跳到首页
                            startActivity(intent);
                            finish();
                        } else if (bean.getCode() == 2) {
                            //跳到绑定手机号
                            Intent intent = new Intent(mContext, BindPhoneActivity.class);
                            intent.putExtra("openid", openId);
                            startActivity(intent);
                        } else {
                            ToastUtils.Toast(mContext, bean.getMsg());
                        }
                    }
                });
    }

    /**
     * 订阅事件,用来接送微信登录的openid
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.LoginActivity event) {
        // TextUtils.isEmpty treats null and "" alike, so an event without an openid never triggers
        // a request.
        if (!TextUtils.isEmpty(event.data)) {
            wxLogin(event.data);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册订阅者
        if (RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            // The check and unregister run after super.onDestroy, so no more openid events reach
            // this finished screen.
            EventBus.getDefault().unregister(this);
        }
    }
}
