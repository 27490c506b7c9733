/*
 * Counts down to a deadline and writes the remaining days, hours and minutes into one TextView on
 * each tick, then greys and clears it when time runs out. The Android timer calls onTick and
 * onFinish on its own schedule once started; the interval field is kept only as the divisor that
 * turns the remaining milliseconds into the unit onTick reads.
 */
package com.tallarel.supermarket.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.selvirel.framework.utils.UIUtil;

import java.util.concurrent.TimeUnit;

public class CountDown extends CountDownTimer {
    private TextView textView;
    /**
     * Kept apart from the superclass's interval so onTick can divide by it; changing it later
     * changes only the display math, not how often ticks arrive.
     */
    private long countDownInterval;

    public CountDown(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.countDownInterval = countDownInterval;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The quotient is treated as seconds below, e.g. 90061000 ms with a 1000 ms interval gives
        // 90061 s, which splits into 1 day, 1 h, 1 min, 1 s.
        millisUntilFinished /= countDownInterval;
        String time = "";
        long day = TimeUnit.SECONDS.toDays(millisUntilFinished);
        long hour = TimeUnit.SECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(day);
        long minute = TimeUnit.SECONDS.toMinutes(millisUntilFinished) - TimeUnit.DAYS.toMinutes(day) - TimeUnit.HOURS.toMinutes(hour);
        long second = TimeUnit.SECONDS.toSeconds(millisUntilFinished) - TimeUnit.DAYS.toSeconds(day) - TimeUnit.HOURS.toSeconds(hour) - TimeUnit.MINUTES.toSeconds(minute);
        // Leftover seconds round the minute up, so the traced 1 min 1 s shows as 2 min and the
        // text never reads 0 minutes while time remains.
        if (second > 0) {
            minute++;
        }
        // Rounding up can reach 60, e.g. 3599 s is 59 min 59 s, shown as 1 h 0 min after this
        // carry; the hour carry below does the same into days.
        if (minute == 60) {
            minute = 0;
            hour++;
        }
        if (hour == 24) {
            hour = 0;
            day++;
        }
        // Only the largest non-zero unit and those below it down to minutes are shown, so seconds
        // never appear.
        if (day > 0) {
            time += "剩余时间:" + day + "天";
            time += hour + "时";
            time += minute + "分";
        } else if (hour > 0) {
            time += "剩余时间:" + hour + "时";
            time += minute + "分";
        } else {
            time += "剩余时间:" + minute + "分";
        }
        textView.setText(time);
    }

    @Override
    public void onFinish() {
        textView.setTextColor(UIUtil.getColor(R.color.txt_light_grey));
        textView.setText("");
    }

    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public TextView getTextView() {
        return textView;
    }
}
