package com.evletor.library.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evletor.library.R;

import java.util.ArrayList;

/**
 * 选择小时: one wheel of the hours 0 to 23.
 */
public class XuanZeHPopupWindow extends PopupWindow implements View.OnClickListener {

    private final View view;

    private final TextView pop_text_queren;
    private final TextView pop_text_quxiao;

    private final WheelView wheelView;

    private final ArrayList<String> list = new ArrayList<>();
    private OnIsPlanType onIsPlanType;
    private final Context mContext;

    public XuanZeHPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        for (int i = 0; i < 24; i++) {
            list.add(i + "");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popupwindow_selector_single, null);

        pop_text_queren = view.findViewById(R.id.pop_text_queren_hw);
        pop_text_quxiao = view.findViewById(R.id.pop_text_quxiao_hw);
        wheelView = view.findViewById(R.id.pop_wheelView_sex_hw);

        pop_text_queren.setOnClickListener(this);
        pop_text_quxiao.setOnClickListener(this);

        this.setContentView(this.view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setTouchable(true);

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        this.setAnimationStyle(R.style.take_photo_anim);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * mContext must be an Activity. Window alpha drops to 0.7 while the popup is shown and returns
     * to 1 on dismiss.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    public void show(View view) {
        wheelView.setData(list);
        wheelView.setDefault(0);
        //改变背景透明度(0.0--1.0)
        setBackgroundAlpha(0.7f);
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * May be set after show: it is read only on confirm.
     */
    public void setOnIsPlanType(OnIsPlanType onIsPlanType) {
        this.onIsPlanType = onIsPlanType;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //选择确定
        if (id == R.id.pop_text_queren_hw) {
            // the item at index i is the hour i
            onIsPlanType.onPlanType(wheelView.getSelected());
            dismiss();
        }
        //选择取消
        if (id == R.id.pop_text_quxiao_hw) {
            dismiss();
        }
    }

    public interface OnIsPlanType {
        void onPlanType(int hour);
    }
}
