/*
 * Opens DateSelectDialog and TimeQuantumSelectDialog on a bare activity and drives their wheels
 * with synthetic touch events. Each test reads the selected value from a wheel's middle row and
 * the sent start and end from the callback, which stores them in sent. tap and drag place
 * MotionEvents relative to the wheel's centre and row height, then run the main looper for five
 * seconds so the wheel settles. Expected values are computed from today's date, so the tests hold
 * on any day. The last test sets the default time zone so that today falls on a 29th or later, and
 * restores it afterwards.
 */
package com.tallarel.supermarket.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selvirel.framework.wheelview.WheelView;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dates that DateSelectDialog and TimeQuantumSelectDialog offer on their wheels and send back.
 */
public class DateSelectDialogTest extends ShopTestBase {

    /**
     * Today is read once when the test instance is created; month is made 1-based to match the
     * wheel labels, since Calendar.MONTH counts from 0.
     */
    private final Calendar today = Calendar.getInstance();
    private final int year = today.get(Calendar.YEAR);
    private final int month = today.get(Calendar.MONTH) + 1;
    private final int day = today.get(Calendar.DAY_OF_MONTH);
    /**
     * Index 0 holds the last start sent and index 1 the last end.
     */
    private final String[] sent = new String[2];

    private Activity host() {
        // setup() takes a plain Activity through create, start and resume so the dialogs have a
        // window to attach to.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void later() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The value in the middle (selected) row of the wheel. */
    private static String selected(Dialog dialog, int wheelId) {
        WheelView wheel = dialog.findViewById(wheelId);
        // The middle child of the items layout is the selected row: with 5 rows laid out, 5 / 2
        // picks child 2.
        return ((TextView) wheel.getItemsLayout().getChildAt(wheel.getItemsLayout().getChildCount() / 2)
                .findViewById(R.id.txt_time)).getText().toString();
    }

    private static int rowHeight(WheelView wheel) {
        // Needs a layout pass first, which is why every test calls later() after show() and before
        // its first tap or drag.
        return wheel.getItemsLayout().getChildAt(0).getHeight();
    }

    /** A tap on the row so many rows below (negative: above) the selected one. */
    private static void tap(Dialog dialog, int wheelId, int rows) {
        WheelView wheel = dialog.findViewById(wheelId);
        // For example, with a wheel 300 px high, rows of 60 px and rows = -1, y = 150 - 60 = 90,
        // the middle of the row above the centre.
        float y = wheel.getHeight() / 2f + rows * rowHeight(wheel);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap rather than a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        later();
    }

    /** A finger drags the wheel by so many rows (positive: down, towards the earlier values). */
    private static void drag(Dialog dialog, int wheelId, int rows) {
        WheelView wheel = dialog.findViewById(wheelId);
        // Half a row per move, so rows × 2 moves cover the distance: with rows of 60 px and rows =
        // -3, step is -30 and six moves end 180 px above the centre.
        int step = rowHeight(wheel) / 2 * Integer.signum(rows);
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= Math.abs(rows) * 2; i++) {
            t += 20;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + i * step, 0));
        }
        // held still before lifting, so the wheel settles where the finger left it
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 10, y + Math.abs(rows) * 2 * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, y + Math.abs(rows) * 2 * step, 0));
        later();
    }

    @Test
    public void dateDialogOffersDaysFrom2016ToToday() {
        DateSelectDialog dialog = new DateSelectDialog(host(), (start, end) -> {
            sent[0] = start;
            sent[1] = end;
        });
        dialog.show();
        later();
        // On show, every wheel selects today.
        assertEquals(year + "年", selected(dialog, R.id.year));
        assertEquals(month + "月", selected(dialog, R.id.month));
        assertEquals(day + "日", selected(dialog, R.id.day));

        // the years run from 2016 to this one: no earlier, no later
        drag(dialog, R.id.year, year - 2016 + 3);
        assertEquals("2016年", selected(dialog, R.id.year));
        drag(dialog, R.id.year, -(year - 2016 + 3));
        assertEquals(year + "年", selected(dialog, R.id.year));
        // every month has days 1 to 31; the start passing the end (today) pushes the end along
        drag(dialog, R.id.day, -31);
        assertEquals("31日", selected(dialog, R.id.day));
        drag(dialog, R.id.day, 31);
        assertEquals("1日", selected(dialog, R.id.day));

        // the start a year back on the 1st, the end stays where the start pushed it
        tap(dialog, R.id.year, -1);
        dialog.findViewById(R.id.img_ok).performClick();
        assertEquals((year - 1) + "-" + month + "-1", sent[0]);
        // The end, pushed to the 31st, is sent as its month's last day, for example 30 in a 30-day
        // month.
        assertEquals(year + "-" + month + "-" + today.getActualMaximum(Calendar.DAY_OF_MONTH), sent[1]);
    }

    @Test
    public void dateDialogPushesEndUpToStart() {
        DateSelectDialog dialog = new DateSelectDialog(host(), (start, end) -> {
            sent[0] = start;
            sent[1] = end;
        });
        dialog.show();
        later();
        // the end a year back; going back to the start (still today) pushes the end up to it
        dialog.findViewById(R.id.txt_end_time).performClick();
        later();
        tap(dialog, R.id.year, -1);
        assertEquals((year - 1) + "年", selected(dialog, R.id.year));
        dialog.findViewById(R.id.txt_start_time).performClick();
        // Back on the start, the wheels show today again; the end is then checked to have been
        // pushed up to the start's year.
        assertEquals(year + "年", selected(dialog, R.id.year));
        dialog.findViewById(R.id.txt_end_time).performClick();
        assertEquals(year + "年", selected(dialog, R.id.year));
        dialog.findViewById(R.id.img_ok).performClick();
        assertEquals(year + "-" + month + "-" + day, sent[0]);
        assertEquals(year + "-" + month + "-" + day, sent[1]);
    }

    @Test
    public void dateDialogSendsTheLastDayOfAShorterMonth() {
        DateSelectDialog dialog = new DateSelectDialog(host(), (start, end) -> {
            sent[0] = start;
            sent[1] = end;
        });
        dialog.show();
        later();
        // the start on the 31st of April, which has 30 days
        drag(dialog, R.id.month, month - 4);
        drag(dialog, R.id.day, -31);
        assertEquals("4月", selected(dialog, R.id.month));
        assertEquals("31日", selected(dialog, R.id.day));
        dialog.findViewById(R.id.img_ok).performClick();
        // The start on the 31st of April is sent as April 30.
        assertEquals(year + "-4-30", sent[0]);
    }

    @Test
    public void bothDialogsKeepTheEndChosenThroughALayoutPass() {
        DateSelectDialog date = new DateSelectDialog(host(), (start, end) -> {
            sent[0] = start;
            sent[1] = end;
        });
        date.show();
        later();
        date.findViewById(R.id.txt_end_time).performClick();
        // Forces a layout pass while the end is being edited; the tap afterwards must still change
        // the end, not the start.
        date.getWindow().getDecorView().requestLayout();
        later();
        tap(date, R.id.year, -1);
        date.findViewById(R.id.img_ok).performClick();
        assertEquals(year + "-" + month + "-" + day, sent[0]);
        // An end set before the start is sent as it is, unlike a start that passes the end.
        assertEquals((year - 1) + "-" + month + "-" + day, sent[1]);

        TimeQuantumSelectDialog months = new TimeQuantumSelectDialog(host(), (start, end) -> {
            sent[0] = start;
            sent[1] = end;
        });
        months.show();
        later();
        months.findViewById(R.id.txt_end_time).performClick();
        months.getWindow().getDecorView().requestLayout();
        later();
        tap(months, R.id.year, -1);
        months.findViewById(R.id.img_ok).performClick();
        // This dialog sends the start as the first day of its month.
        assertEquals(year + "-" + month + "-1", sent[0]);
        assertEquals((year - 1) + "-" + month + "-" + today.getActualMaximum(Calendar.DAY_OF_MONTH), sent[1]);
    }

    @Test
    public void monthDialogSendsWholeMonths() {
        TimeQuantumSelectDialog dialog = new TimeQuantumSelectDialog(host(), (start, end) -> {
            sent[0] = start;
            sent[1] = end;
        });
        dialog.show();
        later();
        assertEquals(year + "年", selected(dialog, R.id.year));
        assertEquals(month + "月", selected(dialog, R.id.month));

        tap(dialog, R.id.year, -1);
        dialog.findViewById(R.id.img_ok).performClick();
        // Only the start was moved back a year, and it is sent as the 1st.
        assertEquals((year - 1) + "-" + month + "-1", sent[0]);
        // The untouched end is today's month, sent as its last day.
        assertEquals(year + "-" + month + "-" + today.getActualMaximum(Calendar.DAY_OF_MONTH), sent[1]);
    }

    @Test
    public void monthDialogEndsOnTheLastDayOfAShorterMonth() {
        // today moved to a 29th, 30th or 31st (at noon) by the default time zone, at most 24 days away
        TimeZone zone = TimeZone.getDefault();
        TimeZone shifted = null;
        long now = System.currentTimeMillis(), dayMs = 86400000L;
        // The offset k days + half a day - (now mod a day) puts local time at noon on a date k
        // days from today's UTC date. For example, at UTC 03:00 and k = 0 the offset is 12 h - 3 h
        // = 9 h, which gives local noon. Even at k = ±24 the offset stays within int range, about
        // ±2.12 billion ms.
        for (int k = -24; k <= 24 && shifted == null; k++) {
            TimeZone noon = new SimpleTimeZone((int) (k * dayMs + dayMs / 2 - now % dayMs), "shifted");
            if (Calendar.getInstance(noon).get(Calendar.DAY_OF_MONTH) >= 29) {
                shifted = noon;
            }
        }
        // If no day in the 49-day window is a 29th or later, the test is skipped rather than
        // failed.
        Assume.assumeNotNull(shifted);
        TimeZone.setDefault(shifted);
        try {
            // Read after the zone change, so this is the shifted today.
            Calendar day = Calendar.getInstance();
            TimeQuantumSelectDialog dialog = new TimeQuantumSelectDialog(host(), (start, end) -> {
                sent[0] = start;
                sent[1] = end;
            });
            dialog.show();
            later();
            // the end in February 2017, which has 28 days
            dialog.findViewById(R.id.txt_end_time).performClick();
            later();
            // Year minus 2017 rows down reaches 2017: 7 rows in 2024.
            drag(dialog, R.id.year, day.get(Calendar.YEAR) - 2017);
            if (day.get(Calendar.MONTH) != Calendar.FEBRUARY) {
                // Month + 1 - 2 rows down moves to February: from May, 3 rows.
                drag(dialog, R.id.month, day.get(Calendar.MONTH) + 1 - 2);
            }
            assertEquals("2017年", selected(dialog, R.id.year));
            assertEquals("2月", selected(dialog, R.id.month));
            dialog.findViewById(R.id.img_ok).performClick();
            // The end, on a 29th or later, is sent as February 28, 2017.
            assertEquals("2017-2-28", sent[1]);
        } finally {
            // Restored even when an assertion fails, so later tests run in the original zone.
            TimeZone.setDefault(zone);
        }
    }
}
