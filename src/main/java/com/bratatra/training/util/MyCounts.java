package com.bratatra.training.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a get-code text: while running it shows the seconds left and is disabled, at the
 * end it offers to get the code again.
 */
public class MyCounts extends CountDownTimer {
    private TextView textView;

    public MyCounts(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取");
        textView.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setText("请等待" + (millisUntilFinished / 1000) + "秒");
        textView.setEnabled(false);
    }
}
