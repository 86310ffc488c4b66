package com.cysarix.dushu.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.evletor.library.base.BaseActivity;
import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;

/**
 * 启动页: the start of a returning user (GuideActivity opens it once the intro was seen). It shows
 * the app's mark for a moment, then opens MainActivity and finishes.
 */
public class GuidePageActivity extends BaseActivity {

    /** How long the start page stays. */
    private static final long SHOW_MILLIS = 1500;

    private final Handler handler = new Handler();
    private final Runnable toMain = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_guide_page;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
        handler.postDelayed(toMain, SHOW_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Left with back before the time is up: MainActivity is not opened.
        handler.removeCallbacks(toMain);
        super.onDestroy();
    }
}
