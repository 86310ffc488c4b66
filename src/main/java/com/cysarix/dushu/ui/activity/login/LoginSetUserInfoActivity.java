/*
 * Collects a nickname, a sex and a birthday for a phone number that LoginActivity found
 * unregistered, then posts them to the save endpoint. initData fills the year, month and day lists
 * used by the birthday popup, so they exist before tv_date can be tapped. The radio listener keeps
 * sex in step with the checked button. On a success code it stores token and userId, sets the push
 * alias, logs a registration event, closes LoginActivity through AppManager and opens
 * MainActivity.
 */
package com.cysarix.dushu.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.AppManager;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.LoginCheck;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.ThreeSelectorPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.jpush.PushAlias;
import com.cysarix.dushu.ui.bean.UserBean;
import com.cysarix.dushu.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置用户的信息
 */
public class LoginSetUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_nickName; //昵称
    private RadioGroup radioGroup; //性别
    /**
     * If the user never touches the radio group, the default "1" is the value sent.
     */
    String sex = "1";//1为男 2女
    private TextView tv_date; // 选择我们的出生日期
    /**
     * The three lists are built once by ininBirthdayDateData and handed to the popup each time it
     * opens.
     */
    ArrayList<String> yyyyList;
    ArrayList<String> mmList;
    ArrayList<String> ddList;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_login_set_user_info;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(LoginSetUserInfoActivity.this, R.color.white);  //状态栏白色
        StatusBarUtil.changStatusIconCollor(LoginSetUserInfoActivity.this, true); //状态栏黑色
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_baocun).setOnClickListener(this);
        findViewById(R.id.tv_date).setOnClickListener(this);
        et_nickName = (EditText) findViewById(R.id.et_nickName);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tv_date = (TextView) findViewById(R.id.tv_date);
    }

    @Override
    protected void initData() {
        // The lists are built before the listener is attached; both must happen here because the
        // date popup and the sex value depend on them.
        ininBirthdayDateData(); //初始化数据源
        //RadioGroup 点一个按钮
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked button is looked up by id on each change. Any label other than 男
                // yields "2".
                RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId()); //是谁被选中
                if (radioButton.getText().toString().equals("男")) {
                    sex = "1";
                } else {
                    sex = "2";
                }
            }
        });
    }

    private void save_userInfo() {
        // The nickname must be non-blank after trimming, and the date must have been chosen
        // through the popup. Each missing item stops the save with its own toast.
        if (TextUtils.isEmpty(et_nickName.getText().toString().trim())) {
            ToastUtils.Toast(mContext, "请输入您的昵称");
            return;
        }
        if (TextUtils.isEmpty(tv_date.getText().toString().trim())) {
            ToastUtils.Toast(mContext, "请选择您的出生日期");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The phone is the extra LoginActivity put on the intent. Without it the map holds null
        // for "phone".
        map.put("phone", getIntent().getStringExtra("phone"));
        map.put("sex", sex);
        // The text is sent as shown, in the popup's year-month-day form, with hyphens between the
        // parts.
        map.put("birthdayDate", tv_date.getText().toString());
        map.put("nickname", et_nickName.getText().toString().trim());
        NovateUtils.getInstance().Post(mContext, "/login/save_userInfo"
                , map, new NovateUtils.setRequestReturn<UserBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, e.getMessage());
                    }

                    @Override
                    public void onSuccee(UserBean bean) {
                        if (bean.getCode() == 0) {
                            SharedPreferencesUtil.saveData(mContext, "token", bean.getResult().getToken());
                            SharedPreferencesUtil.saveData(mContext, "userId", bean.getResult().getUserId());
                            // 设置别名推送
                            PushAlias.getInstance(mContext).setAlias(bean.getResult().getToken());
                            Map<String, Object> map = new HashMap<>();
                            map.put("注册", "用户注册");
                            MobclickAgent.onEventObject(mContext, "zhuce", map);
                            // LoginActivity stayed open when it routed here, so it is closed first
                            // and Back from MainActivity does not return to it.
                            AppManager.getAppManager().finishActivity(LoginActivity.class);
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.Toast(mContext, bean.getMsg());
                        }

                    }
                });
    }


    @Override
    public void onClick(View view) {
        if (ButtonUtils.isFastDoubleClick(view.getId())) //防止重复点击
            return;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_baocun: //保存
                save_userInfo();
                break;
            case R.id.tv_date: //选择我们的出生日期
                // The keyboard is hidden before the popup opens so it does not cover the selector.
                LoginCheck.getInstance().hideKeyboard(mContext, tv_date);
                xuanNianYue(tv_date); //选择我们的生日
                break;
        }
    }

    /**
     * The chosen values are joined with hyphens and written into tv; the index arguments are
     * ignored. The popup is anchored to tv_date, the same view as tv in the only call.
     */
    private void xuanNianYue(TextView tv) {
        ThreeSelectorPopupWindow popWindow = new ThreeSelectorPopupWindow(mContext, new ThreeSelectorPopupWindow.onChooseClickListener() {
            @Override
            public void onChoose(String year, int yearIndex, String month, int monthIndex, String day, int dayIndex) {
                tv.setText(year + "-" + month + "-" + day);
            }
        });
        popWindow.setList(yyyyList, mmList, ddList);
        popWindow.show(tv_date);
    }

    private void ininBirthdayDateData() {
        yyyyList = new ArrayList<>();
        mmList = new ArrayList<>();
        ddList = new ArrayList<>();

        // The loop's upper bound is exclusive, so the years run from 1900 to one before the year
        // DateUtils returns; if it returns N, the last entry is N-1.
        for (int i = 1900; i < Integer.valueOf(DateUtils.formatDateYyyy()); i++) {
            yyyyList.add(i + "");
        }
        // Months 1 to 9 get a leading zero, giving "01" to "12", so the joined date always has
        // two-digit months.
        for (int i = 1; i < 13; i++) {
            if (i < 10) {
                mmList.add("0" + i);
            } else {
                mmList.add(i + "");
            }
        }
        Integer year = Integer.valueOf(DateUtils.formatDate(DateUtils.getTimeStamp(), "yyyy"));
        // Days "01" to "31" are offered for every month; the list does not depend on the chosen
        // month.
        for (int i = 1; i < 32; i++) {
            if (i < 10) {
                ddList.add("0" + i);
            } else {
                ddList.add(i + "");
            }
        }
    }

}
