/*
 * Shows a full-width bottom dialog with year, month and day wheels for picking a date range,
 * switching between a start tab and an end tab. The isStart flag decides which of the two stored
 * dates the wheels edit. Each wheel's scroll-finished handler recolors the chosen item and writes
 * its value into the start or end fields. Editing the start can push the end forward, while
 * editing the end changes only the end. OK clamps both days to their month's length, passes the
 * dates as year-month-day strings to CallBack and closes.
 */
package com.tallarel.supermarket.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.wheelview.OnWheelScrollListener;
import com.selvirel.framework.wheelview.WheelView;
import com.selvirel.framework.wheelview.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 日期选择器
 */
public class DateSelectDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Positions are offsets: year index i means mYear + i, month index i means month i + 1, and
     * day index i means day i + 1.
     */
    private WheelView year, month, day;

    private TextView txt_start_time, txt_end_time;

    private int startYear, startMonth, startDay, endYear, endMonth, endDay;

    private boolean isStart = true;//是否是开始时间,false为结束时间
    private CallBack back;
    Calendar calendar;
    /**
     * Today's date, used for the initial wheel positions and as both the start and the end.
     */
    private int nYear, nMonth, nDay;
    /**
     * Lower bounds of the wheels; a stored value becomes a wheel index by subtracting these.
     */
    private int mYear = 2016, mMonth = 1, mDay = 1;

    /**
     * Only keeps the callback; the views exist after onCreate.
     */
    public DateSelectDialog(Activity context, CallBack back) {
        super(context);
        this.back = back;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_select);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        // The width and animation only take effect once setAttributes writes the changed params
        // back to the window.
        layoutParams.width = UIUtil.getDisplaySize().widthPixels;
        window.setWindowAnimations(R.style.ci_up_anim);
        window.setAttributes(layoutParams);
        initView();
        initData();
    }

    public void initView() {
        year = (WheelView) findViewById(R.id.year);
        month = (WheelView) findViewById(R.id.month);
        day = (WheelView) findViewById(R.id.day);
        findViewById(R.id.img_close).setOnClickListener(this);
        txt_start_time = (TextView) findViewById(R.id.txt_start_time);
        txt_end_time = (TextView) findViewById(R.id.txt_end_time);
        txt_end_time.setOnClickListener(this);
        txt_start_time.setOnClickListener(this);
        findViewById(R.id.img_ok).setOnClickListener(this);
    }

    public void initData() {
        calendar = Calendar.getInstance();

        nYear = calendar.get(Calendar.YEAR);
        nMonth = calendar.get(Calendar.MONTH) + 1;
        nDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Year items run from mYear up to the current year, so a future year cannot be chosen.
        NumericWheelAdapter mYearAdapter = new NumericWheelAdapter(getContext(), mYear, nYear);
        mYearAdapter.setItemResource(R.layout.adapter_textview);
        mYearAdapter.setItemTextResource(R.id.txt_time);
        mYearAdapter.setLabel("年");
        year.setViewAdapter(mYearAdapter);
        year.setCyclic(false);
        year.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

                setTextColorDefualt(wheel);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                // Turns the wheel index back into a year for both the highlight text and the
                // stored date.
                setYearTextColor(wheel, "年", mYear + wheel.getCurrentItem());
            }
        });

        NumericWheelAdapter mMonthAdapter = new NumericWheelAdapter(getContext(), 1, 12);
        mMonthAdapter.setItemResource(R.layout.adapter_textview);
        mMonthAdapter.setItemTextResource(R.id.txt_time);
        mMonthAdapter.setLabel("月");

        month.setViewAdapter(mMonthAdapter);
        month.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                setTextColorDefualt(wheel);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                setMonthTextColor(wheel, "月", mMonth + wheel.getCurrentItem());
            }
        });
        month.setCyclic(false);

        // Always 1 to 31 whatever the month, so a date such as the 31st of a 30-day month can be
        // chosen; it is sent as that month's last day.
        NumericWheelAdapter mDayAdapter = new NumericWheelAdapter(getContext(), 1, 31);
        mDayAdapter.setItemResource(R.layout.adapter_textview);
        mDayAdapter.setItemTextResource(R.id.txt_time);
        mDayAdapter.setLabel("日");
        day.setViewAdapter(mDayAdapter);
        day.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

                setTextColorDefualt(wheel);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                setDayTextColor(wheel, "日", mDay + wheel.getCurrentItem());
            }
        });
        day.setCyclic(false);


        year.setVisibleItems(3);
        month.setVisibleItems(3);
        day.setVisibleItems(3);

        // Puts the wheels on today, e.g. month index nMonth - 1 and day index nDay - 1.
        year.setCurrentItem(nYear - mYear);
        month.setCurrentItem(nMonth - mMonth);
        day.setCurrentItem(nDay - mDay);

        /**当前时间开始和结束时间均为当前时间**/
        startYear = nYear;
        startMonth = nMonth;
        startDay = nDay;
        endYear = nYear;
        endMonth = nMonth;
        endDay = nDay;

        // Runs after the first layout so the wheels have item views to recolor. This selects the
        // start tab once; later layout passes leave the chosen tab and its date alone.
        month.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                month.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // post queues the click to run after the current layout pass ends.
                month.post(new Runnable() {

                    @Override
                    public void run() {
                        onClick(txt_start_time);
                    }
                });
            }
        });
    }

    /**
     * 恢复文字默认颜色
     * @param wheelView
     */
    public void setTextColorDefualt(WheelView wheelView) {
        // Recolors only the item views the wheel currently holds, so it has effect only after
        // layout.
        for (int i = 0; i < wheelView.getItemsLayout().getChildCount(); i++) {
            ((TextView) wheelView.getItemsLayout().getChildAt(i).findViewById(R.id.txt_time)).setTextColor(UIUtil.getColor(R.color.txt_grey));
        }
    }

    /**
     * 设置文字选中颜色
     * @param wheelView 滑动轮
     * @param unit 单位
     * @param value 数值
     */
    public void setTextColorSelect(WheelView wheelView, String unit, int value) {
        // Highlights items whose trimmed text equals the number followed by the unit, e.g. value 5
        // with 月 matches 5月; other items keep their color.
        for (int i = 0; i < wheelView.getItemsLayout().getChildCount(); i++) {
            TextView tv = ((TextView) wheelView.getItemsLayout().getChildAt(i).findViewById(R.id.txt_time));
            if (TextUtils.equals(tv.getText().toString().trim(), value + unit))
                tv.setTextColor(UIUtil.getColor(R.color.txt_dark_red));
        }
    }


    /**
     * The stored year is read back from the wheel position, not from value, so the wheel must
     * already be moved. In start mode a later start year drags the end year up with it.
     */
    public void setYearTextColor(WheelView wheelView, String unit, int value) {
        setTextColorSelect(wheelView, unit, value);
        if (isStart) {
            startYear = mYear + wheelView.getCurrentItem();
            if (startYear > endYear) {
                endYear = startYear;
            }
        } else {
            endYear = mYear + wheelView.getCurrentItem();
        }

    }

    /**
     * Raises the end month only when both dates share a year, so the end month is not before the
     * start month within that year.
     */
    public void setMonthTextColor(WheelView wheelView, String unit, int value) {
        setTextColorSelect(wheelView, unit, value);
        if (isStart) {

            startMonth = mMonth + wheelView.getCurrentItem();
            if (startYear == endYear) {
                if (endMonth < startMonth) {
                    endMonth = startMonth;
                }
            }

        } else {
            endMonth = mMonth + wheelView.getCurrentItem();

        }

    }

    /**
     * Raises the end day only when year and month match, e.g. start day 20 with end day 12 sets
     * the end day to 20.
     */
    public void setDayTextColor(WheelView wheelView, String unit, int value) {
        setTextColorSelect(wheelView, unit, value);
        if (isStart) {
            startDay = mDay + wheelView.getCurrentItem();
            if (startYear == endYear) {
                if (endMonth == startMonth) {
                    if (startDay > endDay) {
                        endDay = startDay;
                    }
                }
            }
        } else {
            endDay = mDay + wheelView.getCurrentItem();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txt_start_time:
                isStart = true;
                txt_start_time.setTextColor(UIUtil.getColor(R.color.txt_dark_red));
                txt_start_time.setBackgroundResource(R.drawable.shape_red_line);
                txt_end_time.setTextColor(UIUtil.getColor(R.color.txt_grey));
                txt_end_time.setBackgroundColor(UIUtil.getColor(R.color.white));
                setTextColorDefualt(year);
                setTextColorDefualt(month);
                setTextColorDefualt(day);
                // Wheels move before the setters because the setters read the current item back.
                // Year goes first because the month and day rules compare the years.
                year.setCurrentItem(startYear - mYear);
                month.setCurrentItem(startMonth - mMonth);
                day.setCurrentItem(startDay - mDay);
                setYearTextColor(year, "年", startYear);
                setMonthTextColor(month, "月", startMonth);
                setDayTextColor(day, "日", startDay);
                break;
            case R.id.txt_end_time:
                isStart = false;
                txt_start_time.setTextColor(UIUtil.getColor(R.color.txt_grey));
                txt_start_time.setBackgroundColor(UIUtil.getColor(R.color.white));
                txt_end_time.setTextColor(UIUtil.getColor(R.color.txt_dark_red));
                txt_end_time.setBackgroundResource(R.drawable.shape_red_line);
                setTextColorDefualt(year);
                setTextColorDefualt(month);
                setTextColorDefualt(day);
                // Same order as the start tab; with isStart false the setters write only the end
                // fields.
                year.setCurrentItem(endYear - mYear);
                month.setCurrentItem(endMonth - mMonth);
                day.setCurrentItem(endDay - mDay);
                setYearTextColor(year, "年", endYear);
                setMonthTextColor(month, "月", endMonth);
                setDayTextColor(day, "日", endDay);
                break;
            case R.id.img_ok:
                Calendar instance = Calendar.getInstance();
                instance.set(Calendar.YEAR, endYear);
                instance.set(Calendar.MONTH, endMonth-1);
                // Day 1 is set first so the current day cannot overflow into the next month before
                // getActualMaximum is read; e.g. end month 4 with day 31 is clamped to 30.
                instance.set(Calendar.DAY_OF_MONTH, 1);
                endDay = Math.min(endDay, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
                // Same clamp for the start date, again with day 1 so the month stays put.
                instance.set(startYear, startMonth - 1, 1);
                startDay = Math.min(startDay, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
                // Month and day have no zero padding, so month 3 and day 7 end the string with
                // -3-7.
                back.send(startYear + "-" + startMonth + "-" + startDay,
                        endYear + "-" + endMonth + "-" +  endDay);
                dismiss();
                break;
            // Closes without calling back.
            case R.id.img_close:
                dismiss();
                break;
        }
    }

    /**
     * Receives the chosen range, only from the OK button.
     */
    public interface CallBack {
        /**
         *
         * @param startDate 开始时间
         * @param endDate 结束时间
         */
        public void send(String startDate, String endDate);
    }


}
