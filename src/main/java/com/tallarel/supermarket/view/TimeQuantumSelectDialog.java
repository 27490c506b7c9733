/*
 * Bottom sheet for picking a range of months. A year wheel running from mYear up to the current
 * year and a month wheel from 1 to 12 are shared by two fields, start and end, and isStart tells
 * which one the wheels are editing. Tapping a field moves the wheels to that field's stored year
 * and month and highlights them; finishing a scroll writes the wheel position back into the active
 * field. While the start is edited, a later start pushes the end forward. OK sends the first day
 * of the start month and the last day of the end month to the CallBack, then dismisses.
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
 * 时间段选取dialog
 */
public class TimeQuantumSelectDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Bases for the wheels: a wheel index plus mYear gives the year and plus mMonth gives the
     * month, so year index 3 is 2019 and month index 0 is month 1.
     */
    private int mYear = 2016;
    private int mMonth = 1;
    private WheelView year;
    private WheelView month;
    private TextView txt_start_time;
    private TextView txt_end_time;
    /**
     * Current year and 1-based current month, read from the Calendar in initData; the year wheel
     * ends at nYear.
     */
    private int nYear, nMonth;

    /**
     * True while the wheels edit the start field, false while they edit the end field.
     */
    private boolean isStart = true;
    /**
     * Stored selections with 1-based months; initData sets all four to the current year and month.
     */
    private int startYear, startMonth;
    private int endYear, endMonth;


    private CallBack back;

    public TimeQuantumSelectDialog(Activity context, CallBack callback) {
        super(context);
        this.back = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_quantum_select);

        // Anchors the window to the bottom, stretches it to the display width and applies the
        // slide animation style.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        params.width = UIUtil.getDisplaySize().widthPixels;
        window.setWindowAnimations(R.style.ci_up_anim);
        window.setAttributes(params);
        // initView must run before initData, which sets up the wheels that initView looks up.
        initView();
        initData();
    }

    public void initView() {
        year = (WheelView) findViewById(R.id.year);
        month = (WheelView) findViewById(R.id.month);
        findViewById(R.id.img_close).setOnClickListener(this);
        txt_start_time = (TextView) findViewById(R.id.txt_start_time);
        txt_end_time = (TextView) findViewById(R.id.txt_end_time);
        txt_end_time.setOnClickListener(this);
        txt_start_time.setOnClickListener(this);

        findViewById(R.id.img_ok).setOnClickListener(this);
    }

    Calendar calendar;

    public void initData() {
        calendar = Calendar.getInstance();
        nYear = calendar.get(Calendar.YEAR);
        nMonth = calendar.get(Calendar.MONTH) + 1;
        // Covers mYear to nYear inclusive, so item index = year - mYear.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(getContext(), mYear, nYear);
        yearAdapter.setItemResource(R.layout.adapter_textview);
        yearAdapter.setItemTextResource(R.id.txt_time);
        yearAdapter.setLabel("年");
        year.setViewAdapter(yearAdapter);
        year.setCyclic(false);
        // When scrolling starts, every laid-out item turns grey; when it ends, the chosen year is
        // highlighted and stored in the active field.
        year.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                setTextColorDefualt(wheel);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int y = wheel.getCurrentItem() + mYear;
                setYearTextColor(wheel, "年", y);

            }
        });
        // Twelve items, so index = month - 1.
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(getContext(), 1, 12);
        monthAdapter.setItemResource(R.layout.adapter_textview);
        monthAdapter.setItemTextResource(R.id.txt_time);
        monthAdapter.setLabel("月");
        month.setViewAdapter(monthAdapter);
        month.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                setTextColorDefualt(wheel);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int m = wheel.getCurrentItem() + mMonth;
                setMonthTextColor(wheel, "月", m);
            }
        });
        month.setCyclic(false);
        year.setVisibleItems(3);
        month.setVisibleItems(3);

        // Opens on the current month, with start and end both equal to it.
        year.setCurrentItem(nYear - mYear);
        month.setCurrentItem(nMonth - mMonth);
        startYear = nYear;
        startMonth = nMonth;
        endYear = nYear;
        endMonth = nMonth;

        // Posted after the first layout so the wheel's item views exist before the colour helpers
        // walk them. The click selects the start field once; later layout passes leave the chosen
        // field alone.
        month.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                month.getViewTreeObserver().removeOnGlobalLayoutListener(this);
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
     * Greys the text of every item view the wheel currently has laid out, clearing the previous
     * highlight.
     */
    public void setTextColorDefualt(WheelView wheel) {
        for (int j = 0; j < wheel.getItemsLayout().getChildCount(); j++) {
            View mView = wheel.getItemsLayout().getChildAt(j);
            TextView mItemText = (TextView) mView.findViewById(R.id.txt_time);
            mItemText.setTextColor(UIUtil.getColor(R.color.txt_grey));
        }
    }


    /**
     * Turns dark red each laid-out item whose trimmed text equals the value followed by the label;
     * 5 with "月" matches an item reading "5月". Items not laid out yet are left alone.
     */
    public void setTextColorSelect(WheelView wheel, String text, int currentItem) {
        for (int j = 0; j < wheel.getItemsLayout().getChildCount(); j++) {
            View mView = wheel.getItemsLayout().getChildAt(j);
            TextView mItemText = (TextView) mView.findViewById(R.id.txt_time);
            String time = mItemText.getText().toString();
            time = time.trim();
            String target = currentItem + text;
            if (TextUtils.equals(time, target)) {
                mItemText.setTextColor(UIUtil.getColor(R.color.txt_dark_red));
            }
        }
    }


    /**
     * In start mode the wheel's year becomes startYear, and endYear is raised to it if it was
     * earlier: moving the start to 2019 with the end at 2017 makes the end 2019, and the end month
     * is not touched here. In end mode the year is written to endYear with no comparison.
     */
    public void setYearTextColor(WheelView wheel, String text, int currentItem) {
        setTextColorSelect(wheel, text, currentItem);
        if (isStart) {
            startYear = wheel.getCurrentItem() + mYear;
            if (startYear > endYear) {
                endYear = startYear;
            }
        } else {
            endYear = wheel.getCurrentItem() + mYear;
        }
    }

    /**
     * In start mode, when start and end share a year and the end month is earlier, the end month
     * is raised to the start month. In end mode the month goes to endMonth with no comparison.
     */
    public void setMonthTextColor(WheelView wheel, String text, int currentItem) {
        setTextColorSelect(wheel, text, currentItem);
        if (isStart) {
            startMonth = wheel.getCurrentItem() + mMonth;
            if (startYear == endYear) {
                if (endMonth < startMonth) {
                    endMonth = startMonth;
                }
            }
        } else {
            endMonth = wheel.getCurrentItem() + mMonth;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.img_ok:
                Calendar calendar = Calendar.getInstance();
                calendar.set(calendar.YEAR, endYear);
                // Calendar months are 0-based. The day is set to the 1st, so that today's day
                // (such as the 31st) cannot roll a shorter month over into the next one.
                calendar.set(calendar.MONTH, endMonth - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // getActualMaximum gives the length of the end month, such as 30 for month 4, or
                // 28 for month 2 in a non-leap year.
                int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Sends strings of the form year-month-day with no zero padding; the start day is
                // always 1, so month 3 gives a start ending in "-3-1".
                back.send(startYear + "-" + startMonth + "-1", endYear + "-" + endMonth + "-" + days);
                dismiss();
                break;
            // Moves the wheels to the end field: restyles both tabs, greys all wheel items, sets
            // the wheels to the stored end values and highlights them. In end mode the setters
            // read back the values just set, so endYear and endMonth stay the same.
            case R.id.txt_end_time:
                isStart = false;
                txt_start_time.setTextColor(UIUtil.getColor(R.color.txt_grey));
                txt_start_time.setBackgroundColor(UIUtil.getColor(R.color.white));
                txt_end_time.setTextColor(UIUtil.getColor(R.color.txt_dark_red));
                txt_end_time.setBackgroundResource(R.drawable.shape_red_line);
                setTextColorDefualt(year);
                setTextColorDefualt(month);
                year.setCurrentItem(endYear - mYear);
                month.setCurrentItem(endMonth - mMonth);
                setYearTextColor(year, "年", endYear);
                setMonthTextColor(month, "月", endMonth);
                break;
            // The same for the start field. Here the setters also apply the push-forward rule
            // again, so this step can change the end field.
            case R.id.txt_start_time:
                isStart = true;
                txt_start_time.setTextColor(UIUtil.getColor(R.color.txt_dark_red));
                txt_start_time.setBackgroundResource(R.drawable.shape_red_line);
                txt_end_time.setTextColor(UIUtil.getColor(R.color.txt_grey));
                txt_end_time.setBackgroundColor(UIUtil.getColor(R.color.white));
                setTextColorDefualt(year);
                setTextColorDefualt(month);
                year.setCurrentItem(startYear - mYear);
                month.setCurrentItem(startMonth - mMonth);
                setYearTextColor(year, "年", startYear);
                setMonthTextColor(month, "月", startMonth);
                break;
        }
    }

    /**
     * 选中时间回调
     */
    public interface CallBack {

        /**
         * Receives the start and end as year-month-day strings.
         */
        void send(String startTime, String end);
    }
}
