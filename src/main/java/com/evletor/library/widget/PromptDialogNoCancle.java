/*
 * The dialog is built once in the constructor from the no-cancel layout, with the content filled
 * in and only the confirm button wired. The views exist from the start, so setTitleText works
 * before or after showDialog.
 */
package com.evletor.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evletor.library.R;

/**
 * 提示框 with a title and one 确定 button, which closes it and gives the listener 1.
 */
public class PromptDialogNoCancle implements View.OnClickListener {

    private final Dialog dialog;
    /**
     * Passed back with each click, so one listener can tell dialogs apart by their text.
     */
    private final String content;
    private final OnDialogClickListener listener;

    private final TextView tv_prompt_title;

    public PromptDialogNoCancle(Context context, String content, OnDialogClickListener listener) {
        this.content = content;
        this.listener = listener;

        dialog = new Dialog(context, R.style.lib_prompt_dialog);
        dialog.setContentView(R.layout.dialog_prompt_no_cancel);
        tv_prompt_title = dialog.findViewById(R.id.tv_prompt_title);
        TextView tv_prompt_content = dialog.findViewById(R.id.tv_prompt_content);
        TextView tv_prompt_sure = dialog.findViewById(R.id.tv_prompt_sure);

        tv_prompt_content.setText(content);
        tv_prompt_sure.setOnClickListener(this);
    }

    public void setTitleText(String title) {
        tv_prompt_title.setText(title);
    }

    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first. Then the listener gets the content and type 1, the only type
        // this dialog sends.
        dialog.dismiss();
        listener.clickListener(content, 1);
    }

    public interface OnDialogClickListener {
        void clickListener(String content, int type);
    }
}
