/*
 * Lets the user edit a nickname that starts with the launching intent's "nickname" extra. On
 * confirm it returns the trimmed text to the caller as the "nickname" result extra with RESULT_OK
 * and closes.
 */
package com.cysarix.dushu.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.StatusBarUtil;
import com.cysarix.dushu.R;

public class SetNickNameActivity extends BaseActivity implements View.OnClickListener {
    EditText et_nickName;

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.del).setOnClickListener(this);
        findViewById(R.id.tv_queding).setOnClickListener(this);
        et_nickName = (EditText) findViewById(R.id.et_nickName);
        et_nickName.setText(getIntent().getStringExtra("nickname"));
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_set_nickname;
    }

    @Override
    protected void initData() {
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Clear button empties the field; rapid repeat taps are ignored.
        if (i == R.id.del) {
            if (!ButtonUtils.isFastDoubleClick()) {
                et_nickName.setText("");
            }
        } else if (i == R.id.iv_back) {
            finish();
        } else if (i == R.id.tv_queding) {
            // A blank or whitespace-only name does nothing at all: no result is set and the screen
            // stays open, so the caller only ever receives a non-empty trimmed name.
            if (!ButtonUtils.isFastDoubleClick() && !TextUtils.isEmpty(et_nickName.getText().toString().trim())) {
                Intent intent = new Intent();
                intent.putExtra("nickname", et_nickName.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
