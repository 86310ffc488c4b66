/*
 * Sends user feedback. A tap on submit, guarded against double taps, runs feedback: it trims the
 * text, refuses an empty one with a toast, and posts it as "content". Only code 0 thanks the user
 * and closes the screen. Any other answer or a failed request shows a message and keeps the screen
 * and its text.
 */
package com.cysarix.dushu.ui.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.BaseBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈: a text sent to the server (/myaction/feedback, "content").
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    EditText et_content;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        et_content = findViewById(R.id.et_content);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                // A fast second tap is ignored, so one tap sends the feedback only once.
                if (!ButtonUtils.isFastDoubleClick()) {
                    feedback();
                }
                break;
        }
    }

    private void feedback() {
        // Trimming first means text of only spaces counts as empty and sends no request.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.Toast(mContext, "请输入反馈内容");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        NovateUtils.getInstance().Post(mContext, "/myaction/feedback", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // The typed text stays in the field, so the user can submit again.
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean bean) {
                // Code 0 is success; the screen closes only then, otherwise the server's msg is
                // shown and the text kept.
                if (bean.getCode() == 0) {
                    ToastUtils.Toast(mContext, "提交成功，感谢您的反馈");
                    finish();
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }
}
