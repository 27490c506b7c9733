package com.tallarel.supermarket.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束或取消后恢复原来的文字并可再次点击。
 * The CountDownTimer is held rather than extended, because CountDownTimer.cancel() is final and
 * the callers cancel when sending the code fails: the button must come back then too.
 */
public class TimeCount {
    private TextView textView;
    private CharSequence originalText;
    private CountDownTimer timer;

    public TimeCount(long millisInFuture, long countDownInterval, TextView textView) {
        this.textView = textView;
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so 59 001 ms left still shows 60 and the last tick shows 1.
                TimeCount.this.textView.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                restore();
            }
        };
    }

    /**
     * The text the button has now is kept and comes back when the countdown ends.
     */
    public TimeCount start() {
        if (textView.isEnabled()) {
            originalText = textView.getText();
        }
        textView.setEnabled(false);
        timer.start();
        return this;
    }

    /**
     * Stops the countdown at once and gives the button back.
     */
    public void cancel() {
        timer.cancel();
        restore();
    }

    private void restore() {
        if (originalText != null) {
            textView.setText(originalText);
        }
        textView.setEnabled(true);
    }
}
