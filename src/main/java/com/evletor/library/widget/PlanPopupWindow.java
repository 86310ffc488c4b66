package com.evletor.library.widget;

import android.content.Context;
import android.view.View;

/**
 * 两项选择: by default the two kinds of reading plan, 1 共计读书本数 and 2 每日读书时长.
 */
public class PlanPopupWindow extends TwoChoicePopupWindow {

    private OnIsPlanType onIsPlanType;

    public PlanPopupWindow(Context context) {
        super(context, "共计读书本数", "每日读书时长");
    }

    /**
     * The labels of choice 1 and choice 2.
     */
    public void setText(String first, String second) {
        setChoices(first, second);
    }

    public void show(View view) {
        showAtBottom(view);
    }

    /**
     * May be set after show: it is read only when a choice is tapped.
     */
    public void setOnIsPlanType(OnIsPlanType onIsPlanType) {
        this.onIsPlanType = onIsPlanType;
    }

    @Override
    protected void onChoice(int choice, String label) {
        onIsPlanType.onPlanType(choice);
    }

    public interface OnIsPlanType {
        /** 1: the first choice, 2: the second. */
        void onPlanType(int type);
    }
}
