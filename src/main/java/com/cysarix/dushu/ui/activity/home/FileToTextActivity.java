/*
 * Shows the text passed in the "toTexContent" extra in an editable field and saves the edited text
 * to the server. The save button posts the trimmed content to savePath, together with the caller's
 * "noteId" extra under the key noteIdKey. On code 0 the activity returns RESULT_OK with the
 * caller's "index" extra and the saved text, so the caller can update the matching entry.
 */
package com.cysarix.dushu.ui.activity.home;

import android.content.Intent;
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
 * 类描述：转换
 */
public class FileToTextActivity extends BaseActivity implements View.OnClickListener {

    EditText et_content;
    /** Where the text is saved and the name of the note id there (FileToTextNotepadActivity: notepad entries). */
    protected String savePath = "/bookrack/save_word";
    /**
     * Both fields are protected and are read only in upNotepad, so a subclass can change the
     * endpoint and the id key without touching the save logic.
     */
    protected String noteIdKey = "notesId";

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_file_to_text;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(FileToTextActivity.this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_baocun).setOnClickListener(this);
        et_content = findViewById(R.id.et_content);

        et_content.setText(getIntent().getStringExtra("toTexContent"));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_baocun:
                if (!ButtonUtils.isFastDoubleClick()) {
                    upNotepad();
                }
                break;
        }
    }

    /**
     * An empty or whitespace-only note is refused with a toast and nothing is sent. Errors and
     * non-zero codes only show a toast and keep the screen open.
     */
    private void upNotepad() {
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.Toast(mContext, "请输入您的笔记");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("content", et_content.getText().toString().trim());
        map.put(noteIdKey, getIntent().getStringExtra("noteId"));
        NovateUtils.getInstance().Post(mContext, savePath, map,
                new NovateUtils.setRequestReturn<BaseBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, e.getMessage());
                    }

                    @Override
                    public void onSuccee(BaseBean bean) {
                        if (bean.getCode() == 0) {
                            ToastUtils.Toast(mContext, "保存成功");
                            Intent intent = new Intent();
                            // The "index" extra is handed back unchanged (0 if it was absent) so
                            // the caller knows which entry was edited. "toTexContent" carries the
                            // trimmed text that was saved.
                            intent.putExtra("index", getIntent().getIntExtra("index", 0));
                            intent.putExtra("toTexContent", content);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtils.Toast(mContext, bean.getMsg());
                        }
                    }
                });
    }
}
