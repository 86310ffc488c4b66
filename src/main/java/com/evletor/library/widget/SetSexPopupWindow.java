package com.evletor.library.widget;

import android.content.Context;
import android.view.View;

/**
 * 设置性别: 男 or 女.
 */
public class SetSexPopupWindow extends TwoChoicePopupWindow {

    private OnIsSex onIsSex;

    public SetSexPopupWindow(Context context) {
        super(context, "男", "女");
    }

    public void show(View view) {
        showAtBottom(view);
    }

    /**
     * May be set after show: it is read only when a choice is tapped.
     */
    public void setOnIsSex(OnIsSex onIsSex) {
        this.onIsSex = onIsSex;
    }

    @Override
    protected void onChoice(int choice, String label) {
        onIsSex.sexInt(label);
    }

    public interface OnIsSex {
        /** sex is the label tapped: "男" or "女". */
        void sexInt(String sex);
    }
}
