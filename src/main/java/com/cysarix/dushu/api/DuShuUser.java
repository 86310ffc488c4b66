package com.cysarix.dushu.api;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cysarix.dushu.BaseApp;
import com.cysarix.dushu.ui.bean.MeInfoBean;
import com.google.gson.Gson;

/**
 * The signed-in user's profile, as /myaction/get_userInfo last returned it, kept in the "user"
 * preferences so that it is there again after a restart (never null: an empty profile before the
 * first answer); and the app's version name and code.
 */
public class DuShuUser {

    private static final String FILE_NAME = "user";
    private static final String KEY = "meInfo";

    private static MeInfoBean.ResultBean user;

    public static MeInfoBean.ResultBean getUser() {
        if (user == null) {
            String json = application().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY, null);
            user = json != null ? new Gson().fromJson(json, MeInfoBean.ResultBean.class) : new MeInfoBean.ResultBean();
        }
        return user;
    }

    public static void setUser(MeInfoBean.ResultBean user) {
        DuShuUser.user = user;
        application().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY, new Gson().toJson(user)).apply();
    }

    /** versionName, shown in the settings. */
    public static String getVersion(Context context) {
        return packageInfo(context).versionName;
    }

    /** versionCode, which the server compares with the newest release. */
    public static int getVersionValue(Context context) {
        return packageInfo(context).versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** getUser and setUser are called without a context. */
    private static Application application() {
        return BaseApp.getInstance();
    }
}
