package com.evletor.library.widget;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * 选择小时: a SingleSelectorPopupWindow over the hours 0 to 23 that hands back the hour.
 */
public class XuanZeHPopupWindow {

    private final SingleSelectorPopupWindow selector;

    private OnIsPlanType onIsPlanType;

    public XuanZeHPopupWindow(Context context) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(i + "");
        }
        selector = new SingleSelectorPopupWindow(context, new SingleSelectorPopupWindow.onChooseClickListener() {
            @Override
            public void onChoose(String item, int index) {
                // the item at index i is the hour i
                onIsPlanType.onPlanType(index);
            }
        });
        selector.setList(list);
    }

    public void show(View view) {
        selector.show(view);
    }

    /**
     * May be set after show: it is read only on confirm.
     */
    public void setOnIsPlanType(OnIsPlanType onIsPlanType) {
        this.onIsPlanType = onIsPlanType;
    }

    public interface OnIsPlanType {
        void onPlanType(int hour);
    }
}
