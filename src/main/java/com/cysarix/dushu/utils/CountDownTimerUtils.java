/*
 * Drives a countdown on a text view: each tick disables clicks and shows the seconds left, and
 * finishing restores the prompt text and clickability; idle is false while ticks run.
 */
package com.cysarix.dushu.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.cysarix.dushu.R;

/**
 * 倒计时定时器
 */

public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;
    public boolean  idle=true;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false); //设置不可点击
        // Integer division truncates, so 59999 ms left shows as "59s".
        mTextView
                .setText(millisUntilFinished / 1000 + "s"); //设置倒计时时间
        mTextView.setBackgroundResource(R.color.white); //设置背景色
        idle=false;
        mTextView.setText(mTextView.getText().toString());
        mTextView.setTextColor(mTextView.getContext().getResources().getColor(R.color.mainColor));

    }


    @Override
    public void onFinish() {
        // True again here, so callers can tell the countdown has ended.
        idle=true;
        mTextView.setText("获取验证码");
        mTextView.setClickable(true);//重新获得点击
        mTextView.setBackgroundResource(R.color.white);  //还原背景色
    }

}
