/*
 * Shows a bottom-anchored popup with three WheelView columns for year, month and day, and reports
 * the three chosen texts and indexes to an onChooseClickListener on confirm. Callers pass the
 * lists through setList before show, which loads them into the wheels and resets the selection;
 * setIndex may follow show to preselect. When the month wheel settles, or the year wheel settles
 * while February is selected, dd rebuilds dayList from the selected year and month index, and
 * setDD reloads the day wheel and clamps the remembered day index. The window dims its Activity
 * while open and restores full opacity on dismiss.
 */
package com.evletor.library.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evletor.library.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 年、月、日三列联动选择器
 */
public class ThreeSelectorPopupWindow extends PopupWindow implements View.OnClickListener {

    private final View view;

    private final TextView pop_text_queren;
    private final TextView pop_text_quxiao;

    private final WheelView wheelView;
    private final WheelView pop_wheelView_mm;
    private final WheelView wheelViewDay;


    private ArrayList<String> list;
    private ArrayList<String> mmList;
    private ArrayList<String> dayList;
    /** The day list setList was given: show starts from it again, whatever month changes made since. */
    private ArrayList<String> givenDayList;
    private onChooseClickListener monChooseClickListener;

    private final Context mContext;

    /**
     * Last settled day index; setDD uses it to restore the day after the day wheel is reloaded,
     * and lowers it when the new month is shorter.
     */
    private int dayIndex;//点击后点的

    /**
     * Only stores the lists; the year and month lists reach the wheels only in show.
     */
    public void setList(ArrayList<String> list, ArrayList<String> mmList, ArrayList<String> dayList) {
        this.list = list;
        this.mmList = mmList;
        this.dayList = dayList;
        this.givenDayList = dayList;
    }

    public ThreeSelectorPopupWindow(Context context, onChooseClickListener monChooseClickListener) {
        super(context);
        this.mContext = context;
        this.monChooseClickListener = monChooseClickListener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popupwindow_selector_three, null);

        pop_text_queren = view.findViewById(R.id.pop_text_queren_hw);
        pop_text_quxiao = view.findViewById(R.id.pop_text_quxiao_hw);
        wheelView = view.findViewById(R.id.pop_wheelView_sex_hw);
        pop_wheelView_mm = view.findViewById(R.id.pop_wheelView_mm);
        wheelViewDay = view.findViewById(R.id.pop_wheelView_day);

        pop_text_queren.setOnClickListener(this);
        pop_text_quxiao.setOnClickListener(this);

        this.setContentView(this.view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setTouchable(true);

        // Every dismissal, including confirm and cancel, undoes the 0.7 dimming that show applies.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        this.setAnimationStyle(R.style.take_photo_anim);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The month wheel's index is used directly as a Calendar month constant, so mmList is
        // expected to start at January with index 0.
        pop_wheelView_mm.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                setDD(id);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });

        wheelViewDay.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                dayIndex = id;//点击后点的
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Index 1 equals Calendar.FEBRUARY; only February's length depends on the year, so
                // other months keep their current day list when the year changes.
                if (pop_wheelView_mm.getSelected() == Calendar.FEBRUARY) {
                    setDD(Calendar.FEBRUARY);
                }
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
    }

    /**
     * mContext must be an Activity; any other Context fails the cast.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    public void show(View view) {
        wheelView.setData(list);
        pop_wheelView_mm.setData(mmList);
        dayList = givenDayList;
        wheelViewDay.setData(dayList);

        // With more than 41 years the year wheel starts 40 entries from the end, e.g. a 100-entry
        // list starts at index 60; with 41 or fewer it starts at the first entry.
        if (list.size() > 41)
            wheelView.setDefault(list.size() - 40);
        else
            wheelView.setDefault(0);

        pop_wheelView_mm.setDefault(0);
        dayIndex = 0;
        wheelViewDay.setDefault(dayIndex);

        //改变背景透明度(0.0--1.0)
        setBackgroundAlpha(0.7f);

        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        //选择确定
        int id = v.getId();
        // The listener is called before dismiss, so the wheels still hold the chosen values; a
        // null listener would throw here.
        if (id == R.id.pop_text_queren_hw) {
            monChooseClickListener.onChoose(wheelView.getSelectedText(), wheelView.getSelected(),
                pop_wheelView_mm.getSelectedText(), pop_wheelView_mm.getSelected(),
                wheelViewDay.getSelectedText(), wheelViewDay.getSelected());
            dismiss();
        }
        //选择取消
        if (id == R.id.pop_text_quxiao_hw) {
            dismiss();
        }
    }

    /**
     * show resets all three wheels, so call this after show for the preselection to remain;
     * dayIndex is stored too, so later month changes try to keep this day.
     */
    public void setIndex(int index, int mmIndex, int dayIndex) {
        wheelView.setDefault(index);
        pop_wheelView_mm.setDefault(mmIndex);
        this.dayIndex = dayIndex;
        wheelViewDay.setDefault(this.dayIndex);
    }

    //日重新赋值
    private void setDD(int position) {
        dd(position);
        wheelViewDay.setData(dayList);
        // The clamp runs on the main looper 100 ms after the reload, against whatever dayList
        // holds then; e.g. day index 30 (the 31st) followed by a switch to April (30 entries)
        // becomes 29.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (wheelViewDay != null && dayList != null && dayList.size() > 0) {
                    if (dayList.size() - 1 < dayIndex) {//防止引索越界
                        dayIndex = dayList.size() - 1;
                        wheelViewDay.setDefault(dayIndex);
                    } else {
                        wheelViewDay.setDefault(dayIndex);
                    }
                }
            }
        }, 100);
    }

    // 按所选年份和月份(从0开始)生成当月的日列表
    private void dd(int position) {
        // The year comes from the year wheel's current text, which must parse as an integer or
        // valueOf throws NumberFormatException.
        String data = wheelView.getItemText(wheelView.getSelected());
        int year = Integer.valueOf(data);
        ArrayList<String> temp;
        temp = new ArrayList<>();
        switch (position) {
            case Calendar.FEBRUARY:
                // Gregorian leap rule: 2024 and 2000 give 29 days, 1900 and 2023 give 28.
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    // Days below 10 get a leading zero, producing "01" through "29" here.
                    for (int i = 1; i < 30; i++)
                        if (i < 10)
                            temp.add("0" + i);
                        else
                            temp.add("" + i);
                } else {
                    for (int i = 1; i < 29; i++)
                        if (i < 10)
                            temp.add("0" + i);
                        else
                            temp.add("" + i);
                }
                break;
            // April, June, September and November give 30 entries; default gives 31 for every
            // other index, including any past 11.
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                for (int i = 1; i < 31; i++)
                    if (i < 10)
                        temp.add("0" + i);
                    else
                        temp.add("" + i);
                break;
            default:
                for (int i = 1; i < 32; i++)
                    if (i < 10)
                        temp.add("0" + i);
                    else
                        temp.add("" + i);
                break;
        }
        // Replaces the reference rather than editing the list, so the list passed to setList stays
        // intact for show to reload.
        dayList = temp;
    }

    public interface onChooseClickListener {
        void onChoose(String item, int index, String itemMM, int indexMM, String itemDay, int indexDay);
    }
}
