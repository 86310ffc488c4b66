/*
 * Settings screen showing the app version, with entries for logout, two web pages and app updates.
 * When data is initialised it hides logout for a signed-out user and runs a silent update check
 * that only toggles the update row. Tapping the update row repeats the check in manual mode, which
 * either opens an update dialog or reports being up to date. Logout clears the stored credentials,
 * notifies the main screen through a sticky event and returns to login.
 */
package com.cysarix.dushu.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PromptDialog;
import com.cysarix.dushu.R;
import com.cysarix.dushu.api.DuShuUser;
import com.cysarix.dushu.api.UrlApi;
import com.cysarix.dushu.jpush.PushAlias;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.activity.login.WebAgreementActivity;
import com.cysarix.dushu.ui.bean.AllResultBean;
import com.cysarix.dushu.utils.CheckUpdate;
import com.cysarix.dushu.utils.DataCleanManager;
import com.cysarix.dushu.utils.RangerEvent;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout rl_logout;
    TextView tv_code;
    RelativeLayout rl_is_update;

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_logout).setOnClickListener(this);
        findViewById(R.id.rl_in_we).setOnClickListener(this);
        findViewById(R.id.rl_in_xieyi).setOnClickListener(this);
        rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);
        tv_code = (TextView) findViewById(R.id.tv_code);
        rl_is_update = (RelativeLayout) findViewById(R.id.rl_is_update);
        rl_is_update.setOnClickListener(this);
        tv_code.setText("当前版本:" + DuShuUser.getVersion(mContext));

    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        // Logout is hidden for signed-out users but never re-shown here, so the row reflects login
        // state only at start-up.
        if (!isLogin()) {
            rl_logout.setVisibility(View.GONE);
        }
        check_for_updates(false);

    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_logout) {
            if (!ButtonUtils.isFastDoubleClick()) {
                new PromptDialog(mContext, "是否退出登录？", new PromptDialog.OnDialogClickListener() {
                    @Override
                    public void clickListener(String content, int sureOrCancel) {
                        // Value 1 is the confirm button; 0 (cancel) deliberately does nothing.
                        if (sureOrCancel == 0) {
                        } else if (sureOrCancel == 1) {
                            // Token and user id are overwritten with empty strings rather than
                            // removed, then the push alias is reset the same way before login
                            // opens.
                            SharedPreferencesUtil.saveData(mContext, "token", "");
                            SharedPreferencesUtil.saveData(mContext, "userId", "");
                            // Sticky, so the main screen receives the "all" event even if it
                            // subscribes after this post.
                            RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("all"));
                            PushAlias.getInstance(mContext).setAliasEND("");
                            startActivity(new Intent(mContext, LoginActivity.class));
                            finish();
                        }
                    }
                }).showDialog();
            }
        } else if (i == R.id.iv_back) {
            finish();
        } else if (i == R.id.rl_in_we) {
            if (!ButtonUtils.isFastDoubleClick()) {
                Intent intent = new Intent(mContext, WebAgreementActivity.class);
                intent.putExtra("type", "关于我们");
                intent.putExtra("url", UrlApi.BasePath + "/myaction/about_us_details");
                startActivity(intent);
            }
        } else if (i == R.id.rl_in_xieyi) {
            if (!ButtonUtils.isFastDoubleClick()) {
                Intent intent = new Intent(mContext, WebAgreementActivity.class);
                intent.putExtra("type", "用户协议");
                intent.putExtra("url", UrlApi.BasePath + "/myaction/agreement_details");
                startActivity(intent);
            }
        } else if (i == R.id.rl_is_update) {
            if (!ButtonUtils.isFastDoubleClick()) {
                check_for_updates(true);
            }
        }

    }

    //清除缓存
    private void cleanMb() {
        // Asks for confirmation, then clears all cached data; a failure is only printed, and the
        // success toast appears only when clearing did not throw.
        new PromptDialog(mContext, "是否清除缓存？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String content, int sureOrCancel) {
                if (sureOrCancel == 0) {
                } else if (sureOrCancel == 1) {
                    try {
                        DataCleanManager.clearAllCache(mContext);
                        ToastUtils.Toast(mContext, "清除缓存成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).showDialog();
    }

    /**
     * 检查更新
     *
     * @param isShowBut 是否显示提示信息
     */
    private void check_for_updates(boolean isShowBut) {
        // The installed version value and platform "1" let the server decide whether a newer build
        // exists.
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("code_value", "" + DuShuUser.getVersionValue(mContext));
        mHashMap.put("terrace", "1");
        NovateUtils.getInstance().Post(mContext, "/home_page/check_for_updates", mHashMap, new NovateUtils.setRequestReturn<AllResultBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // Network errors are toasted in both modes, so even the silent start-up check can
                // show a message.
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(AllResultBean data) {
                // A non-zero response code is ignored with no message in either mode.
                if (data.getCode() == 0) {
                    if (isShowBut) {//手动点击的
                        DuShuUser.getVersionValue(mContext);
                        String versions_value = data.getResult().getVersions_value();
                        if (data.getResult().getPop_up().equals("1")) {
                            // The download file name is built from the server's version, e.g.
                            // version "2.1" gives "牍书屋2.1.apk".
                            checkUp(data.getResult().getApk_url(), "牍书屋" + versions_value + ".apk", data.getResult().getContent(), data.getResult().getEnforcement());
                        } else {
                            ToastUtils.Toast(mContext, "已经是最新版本了");
                        }
                    } else {
                        // Silent mode: the update row is visible only while the server flags an
                        // update (pop_up "1").
                        if (data.getResult().getPop_up().equals("1")) {
                            rl_is_update.setVisibility(View.VISIBLE);
                        } else {
                            rl_is_update.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the server's update notes with an "更新" button that starts the download and passes the
     * enforcement flag along to it. When the flag is "1" the cancel button is hidden and the
     * dialog cannot be dismissed, so the user can only update.
     */
    private void checkUp(String apk_url, String fileName, String content, String isup) {
        PromptDialog promptDialog = new PromptDialog(mContext, content,
                new PromptDialog.OnDialogClickListener() {
                    @Override
                    public void clickListener(String content, int sureOrCancel) {
                        if (sureOrCancel == 0) {
                        } else if (sureOrCancel == 1) {
                            CheckUpdate.rxGetFile(mContext, apk_url, fileName, isup);
                        }
                    }
                });
        promptDialog.setTextSureBtn("更新");
        promptDialog.showDialog();
        // Applied after the dialog is shown; the enforcement value must be non-null because equals
        // is called on it.
        if (isup.equals("1")) {
            promptDialog.HiddenCancel();
            promptDialog.setCancelable(false);
        }
    }

}
