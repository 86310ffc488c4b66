package com.evletor.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evletor.library.R;

/**
 * 提示框 with 取消 and 确定. The listener gets 0 for cancel and 1 for confirm.
 * <p>
 * The dialog is made in the constructor, so every setter works before and after showDialog.
 */
public class PromptDialog implements View.OnClickListener {

    private final Dialog dialog;
    private final String content;
    private final OnDialogClickListener listener;

    private final TextView tv_prompt_cancel;
    private final TextView tv_prompt_sure;

    public PromptDialog(Context context, String content, OnDialogClickListener listener) {
        this.content = content;
        this.listener = listener;

        dialog = new Dialog(context, R.style.lib_prompt_dialog);
        dialog.setContentView(R.layout.dialog_prompt);
        TextView tv_prompt_content = dialog.findViewById(R.id.tv_prompt_content);
        tv_prompt_cancel = dialog.findViewById(R.id.tv_prompt_cancel);
        tv_prompt_sure = dialog.findViewById(R.id.tv_prompt_sure);

        tv_prompt_content.setText(content);
        tv_prompt_cancel.setOnClickListener(this);
        tv_prompt_sure.setOnClickListener(this);
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * 确定按钮文字
     */
    public void setTextSureBtn(String text) {
        tv_prompt_sure.setText(text);
    }

    /**
     * 隐藏取消按钮: only 确定 is left.
     */
    public void HiddenCancel() {
        tv_prompt_cancel.setVisibility(View.GONE);
    }

    /**
     * false: neither back nor a touch outside closes the dialog.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (v.getId() == R.id.tv_prompt_sure) {
            listener.clickListener(content, 1);
        } else {
            listener.clickListener(content, 0);
        }
    }

    public interface OnDialogClickListener {
        /**
         * type: 0 取消, 1 确定. content is the dialog's text.
         */
        void clickListener(String content, int type);
    }
}
