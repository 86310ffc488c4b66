/*
 * Base of the app's screens. onCreate registers the activity with AppManager, sets the layout from
 * setLayoutRes, then calls findViews and initData in that order, so subclasses look up views first
 * and use them after. onDestroy takes the activity off AppManager's list.
 */
package com.evletor.library.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.evletor.library.utils.AppManager;
import com.evletor.library.utils.SharedPreferencesUtil;

public abstract class BaseActivity extends AppCompatActivity {
    public Context mContext;
    /**
     * 手机号正则
     */
    protected String regular = "^1[3-9]\\d{9}$";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(setLayoutRes());
        // mContext is set before findViews and initData, so both hooks can use it.
        mContext = this;
        findViews(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    protected abstract void findViews(@Nullable Bundle savedInstanceState);

    protected abstract int setLayoutRes();

    protected abstract void initData();

    protected boolean isLogin() {
        // An empty default means a missing "token" counts as logged out.
        String token = (String) SharedPreferencesUtil.getData(this, "token", "");
        return !TextUtils.isEmpty(token);
    }
}
