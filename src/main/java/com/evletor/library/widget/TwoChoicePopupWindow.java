/*
 * Builds a bottom sheet popup with two labelled choices and a cancel entry, and leaves it to each
 * subclass to act on a choice through onChoice. The constructor inflates the layout, routes all
 * three entries to the one onClick, and makes the window full width and focusable. showAtBottom
 * dims the host window to 0.7 alpha before showing. The dismiss listener puts it back to 1 however
 * the sheet closes. The context must be an Activity, since the dimming goes through its window.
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

/**
 * 两项选择 at the bottom of the screen, with 取消 under them (popupwindow_two_choice): the sheet
 * of PlanPopupWindow, SetSexPopupWindow and TakingPicturesPopupWindow.
 */
public abstract class TwoChoicePopupWindow extends PopupWindow implements View.OnClickListener {

    private final View view;

    private final TextView pop_choice_first;
    private final TextView pop_choice_second;
    private final TextView pop_choice_cancel;

    protected final Context mContext;

    protected TwoChoicePopupWindow(Context context, String first, String second) {
        super(context);
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popupwindow_two_choice, null);

        pop_choice_first = view.findViewById(R.id.pop_choice_first);
        pop_choice_second = view.findViewById(R.id.pop_choice_second);
        pop_choice_cancel = view.findViewById(R.id.pop_choice_cancel);
        // Subclasses may call setChoices again later to relabel the entries, since onClick reads
        // each label from the tapped view.
        setChoices(first, second);

        pop_choice_first.setOnClickListener(this);
        pop_choice_second.setOnClickListener(this);
        pop_choice_cancel.setOnClickListener(this);

        this.setContentView(this.view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setTouchable(true);

        // Any dismissal restores full opacity, whether it comes from onClick, the back key or a
        // touch outside the focusable window.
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
     * The labels of choice 1 and choice 2.
     */
    protected void setChoices(String first, String second) {
        pop_choice_first.setText(first);
        pop_choice_second.setText(second);
    }

    public void setBackgroundAlpha(float bgAlpha) {
        // The cast throws ClassCastException when the context is not an Activity, such as an
        // application context.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    protected void showAtBottom(View view) {
        //改变背景透明度(0.0--1.0)
        setBackgroundAlpha(0.7f);
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Every tap dismisses the sheet; a tap on a choice then calls onChoice, 取消 nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissing first clears the dim before onChoice runs; a tap on cancel matches neither id
        // and only dismisses.
        dismiss();
        if (id == R.id.pop_choice_first) {
            onChoice(1, ((TextView) v).getText().toString());
        } else if (id == R.id.pop_choice_second) {
            onChoice(2, ((TextView) v).getText().toString());
        }
    }

    /**
     * choice: 1 for the first, 2 for the second; label: the text of the choice tapped.
     */
    protected abstract void onChoice(int choice, String label);
}
