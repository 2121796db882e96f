/*
 * Counts down on a verification-code TextView, disabling it and showing the seconds left on each
 * tick, then re-enabling it and restoring its label when done.
 */
package com.welvivel.oulinpurifier.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {
    private TextView tv_getCode;

    public TimeCount(long millisInFuture, long countDownInterval,TextView tv_getCode) {
        super(millisInFuture, countDownInterval);
        this.tv_getCode=tv_getCode;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tv_getCode.setEnabled(false);
        // Integer division truncates, so 59,500 ms left shows 59.
        tv_getCode.setText("重新获取("+millisUntilFinished / 1000+"秒)");
    }

    @Override
    public void onFinish() {
        tv_getCode.setEnabled(true);
        tv_getCode.setText("获取验证码");
    }
}
