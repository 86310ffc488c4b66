/*
 * Shows a bottom-anchored popup with two WheelView columns and, on confirm, reports each column's
 * selected text and index to an onChooseClickListener. Callers pass both lists through setList,
 * then show loads them, selects the first entry in each column and dims the host Activity to 0.7
 * opacity; dismissal by confirm or cancel restores full opacity. The two columns do not affect
 * each other, unlike the year, month and day columns of ThreeSelectorPopupWindow.
 */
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
 * 两列选择器
 */
public class TwoSelectorPopupWindow extends PopupWindow implements View.OnClickListener {

    private final View view;

    private final TextView pop_text_queren;
    private final TextView pop_text_quxiao;

    private final WheelView wheelView;
    private final WheelView wheelViewDay;


    private ArrayList<String> list;
    private ArrayList<String> dayList;
    private onChooseClickListener monChooseClickListener;
    private final Context mContext;

    /**
     * Stored only; the wheels receive these lists at the next show.
     */
    public void setList(ArrayList<String> list, ArrayList<String> dayList) {
        this.list = list;
        this.dayList = dayList;
    }

    public TwoSelectorPopupWindow(Context context, onChooseClickListener monChooseClickListener) {
        super(context);
        this.mContext = context;
        this.monChooseClickListener = monChooseClickListener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popupwindow_selector_two, null);

        pop_text_queren = view.findViewById(R.id.pop_text_queren_hw);
        pop_text_quxiao = view.findViewById(R.id.pop_text_quxiao_hw);
        wheelView = view.findViewById(R.id.pop_wheelView_sex_hw);
        wheelViewDay = view.findViewById(R.id.pop_wheelView_day);

        pop_text_queren.setOnClickListener(this);
        pop_text_quxiao.setOnClickListener(this);

        this.setContentView(this.view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setTouchable(true);

        // Resets the dimming set by show whenever the popup closes.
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
     * Requires mContext to be an Activity; the cast fails for any other Context.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Both wheels are reloaded and reset to index 0 on every show, so selections from an earlier
     * opening are not kept.
     */
    public void show(View view) {
        wheelView.setData(list);
        wheelViewDay.setData(dayList);
        wheelView.setDefault(0);
        wheelViewDay.setDefault(0);
        //改变背景透明度(0.0--1.0)
        setBackgroundAlpha(0.7f);
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        //选择确定
        int id = v.getId();
        // Reports before dismiss so the wheels still hold the chosen entries; the listener must be
        // non-null.
        if (id == R.id.pop_text_queren_hw) {
            monChooseClickListener.onChoose(wheelView.getSelectedText(), wheelView.getSelected(),
                wheelViewDay.getSelectedText(), wheelViewDay.getSelected());
            dismiss();
        }
        //选择取消
        if (id == R.id.pop_text_quxiao_hw) {
            dismiss();
        }
    }

    /**
     * Receives the first column's text and index, then the second column's.
     */
    public interface onChooseClickListener {
        void onChoose(String item, int index, String itemDay, int indexDay);
    }
}
