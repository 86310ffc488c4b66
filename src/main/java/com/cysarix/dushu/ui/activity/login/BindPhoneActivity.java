/*
 * Binds a phone number to a login by verifying a code sent to that number. Text watchers on both
 * fields call getBut, which enables the get-code and login buttons. Get-code posts the phone to
 * the verification endpoint and starts the countdown on success. Login posts the phone, the code
 * and the openid passed in the intent. A code-0 reply stores the token and user id, registers a
 * push alias and opens the main screen, while one specific unregistered-user message routes to the
 * profile form instead.
 */
package com.cysarix.dushu.ui.activity.login;

import android.content.Intent;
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
import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.jpush.PushAlias;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.UserBean;
import com.cysarix.dushu.utils.CountDownTimerUtils;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phone;
    private EditText code;
    private Button btLogin;
    private static final String TAG = "LoginActivity";
    /**
     * Countdown bound to the get-code view; its idle flag tells getBut whether it may change that
     * button's enabled state.
     */
    private CountDownTimerUtils mCountDownTimerUtils;
    private TextView getCode;

    /**
     * Enables buttons from the current input. While mCountDownTimerUtils.idle holds, get-code needs
     * exactly 11 characters. Login needs at least 11 characters plus a non-blank code.
     */
    private void getBut() {
        // Example: a 10-digit entry leaves both buttons disabled; 11 digits enables get-code while
        // the countdown is idle, and login also needs a non-blank code.
        String phoneNumber = phone.getText().toString();
        String verifyCode = code.getText().toString();
        // While the countdown runs, get-code's state is left to the timer, so typing cannot
        // re-enable it early.
        if (mCountDownTimerUtils.idle) {
            if (!StringUtil.isBlank(phoneNumber) && phoneNumber.length() == 11) {
                getCode.setEnabled(true);
            } else {
                getCode.setEnabled(false);

            }
        }
        if ((!StringUtil.isBlank(phoneNumber) && phoneNumber.length() >= 11)
                && !StringUtil.isBlank(verifyCode)) {
            btLogin.setEnabled(true);
        } else {
            btLogin.setEnabled(false);
        }
    }

    /**
     * Shared by both fields, so every edit to either re-evaluates both buttons.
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
            // Runs after each edit with the final text, so the button state always matches what is
            // on screen.
            getBut();
        }
    };
    private CheckBox agreement;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.get_code).setOnClickListener(this);
        btLogin = findViewById(R.id.bt_login);
        getCode = findViewById(R.id.get_code);
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        // The timer takes the get-code view along with 60000 and 1000, and must exist before
        // getBut runs because getBut reads its idle flag.
        mCountDownTimerUtils = new CountDownTimerUtils(getCode, 60000, 1000);
        phone.addTextChangedListener(watcher);
        code.addTextChangedListener(watcher);
        getCode.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        // Sets the initial button state from the empty fields, so both buttons start disabled.
        getBut();
    }

    @Override
    protected void initData() {
        // Moves the cursor to the end of any prefilled phone text.
        CharSequence charSequence = phone.getText();
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    /**
     * Requests a code for phoneNumber. The countdown starts and focus moves to the code field only
     * when the request succeeds, so a failed request leaves get-code usable for a retry.
     */
    private void initCode(String phoneNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phoneNumber);
        NovateUtils.getInstance().Post(mContext, "/login/getVerificationCode", params, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable throwable) {
                ToastUtils.Toast(mContext, throwable.getMessage());
            }

            @Override
            public void onSuccee(BaseBean mData) {
                ToastUtils.Toast(mContext, "验证码发送成功");
                mCountDownTimerUtils.start();
                code.requestFocus();
            }
        });
    }

    /**
     * 登录
     */
    private void initLogin() {
        // Trimmed check, so a code made only of spaces is rejected here even if getBut enabled the
        // button.
        if (TextUtils.isEmpty(code.getText().toString().trim())) {
            ToastUtils.Toast(mContext, "请输入验证码");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone.getText().toString().trim());
        params.put("code", code.getText().toString().trim());
        // The openid comes from the launching intent and is sent as null when the extra is absent.
        params.put("openid", getIntent().getStringExtra("openid"));
        NovateUtils.getInstance().Post(mContext, "/login/get_userInfo", params, new NovateUtils.setRequestReturn<UserBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable throwable) {
                ToastUtils.Toast(mContext, throwable.getMessage());
            }

            @Override
            public void onSuccee(UserBean mData) {
                if (mData.getCode() == 0) {
                    // Token and userId are saved before navigating, so MainActivity can read them
                    // on start.
                    SharedPreferencesUtil.saveData(mContext, "token", mData.getResult().getToken());
                    SharedPreferencesUtil.saveData(mContext, "userId", mData.getResult().getUserId());
                    // The token also serves as the push alias for this device.
                    PushAlias.getInstance(mContext).setAlias(mData.getResult().getToken());
                    Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (mData.getMsg().equals("当前用户未注册，请填写用户信息")) {
                    Intent intent = new Intent(mContext, LoginSetUserInfoActivity.class);
                    intent.putExtra("phone", phone.getText().toString().trim());
                    startActivity(intent);
                } else {
                    ToastUtils.Toast(mContext, mData.getMsg());
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The repeat-tap guard is keyed by view id and applies before any branch, back included.
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        String phoneStr = phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_login:
                LoginCheck.getInstance().hideKeyboard(mContext, btLogin);

                // The phone is validated with StringUtil.isMobileNO against regular. Login shows
                // an error toast on failure, while get-code below ignores an invalid number
                // silently.
                if (StringUtil.isMobileNO(phoneStr, regular)) {
                    initLogin();
                } else {
                    ToastUtils.Toast(mContext, "请输入正确的手机号");
                }
                break;
            case R.id.get_code:
                if (StringUtil.isMobileNO(phoneStr, regular)) {
                    initCode(phoneStr);
                }
                break;

        }
    }

}
