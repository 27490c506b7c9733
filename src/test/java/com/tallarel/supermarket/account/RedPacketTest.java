/*
 * Checks the red packet screen. openRedPackets logs in, opens it and keeps its pull-to-refresh
 * list in a field that prices, firstRow and pullUp read. The tabs show per-state totals and switch
 * the list between unused, used and expired packets, each state with its own colours. Pages of ten
 * load on pull up until the server has no more, which limits the list to pull from start, while a
 * refresh or a tab tap starts again at page one. Other tests cover prices under a comma-decimal
 * locale, a tab tap emptying the list even offline, and the coupon row adapter on its own.
 */
package com.tallarel.supermarket.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.adapter.RedPacketGridAdapter;
import com.tallarel.supermarket.eneity.RedPacket;
import com.tallarel.supermarket.ui.activities.RedPacketActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My red packets: the totals, the list by state a page at a time, and how used and expired ones look. */
public class RedPacketTest extends ShopTestBase {
    /**
     * Set by openRedPackets, or by a test that opens the screen itself; the helpers read whichever
     * screen was opened last.
     */
    private PullToRefreshListView list;

    private RedPacketActivity openRedPackets() {
        login();
        RedPacketActivity red = open(RedPacketActivity.class);
        list = red.findViewById(R.id.listview);
        return red;
    }

    /** The price of each packet in the list, in order. */
    private List<Double> prices() {
        // The list adds header and footer views, so its adapter is a HeaderViewListAdapter and the
        // packets live in the wrapped adapter; null items are skipped, so only packets are
        // counted.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                out.add(((RedPacket) adapter.getItem(i)).getRedprice());
            }
        }
        return out;
    }

    /** The first packet's row as shown. */
    private View firstRow() {
        idle();
        // Child indexes include the header views first, so the first packet sits at the header
        // count while the list is at its top.
        return list.getRefreshableView().getChildAt(list.getRefreshableView().getHeaderViewsCount());
    }

    private static int color(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    private static int background(View row) {
        // The row background is a GradientDrawable whose fill colour differs per state, which is
        // what the tests compare.
        return ((GradientDrawable) row.findViewById(R.id.rl_red_packet).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void showsTotalsAndPacketsByState() {
        Activity red = openRedPackets();
        TextView unused = red.findViewById(R.id.txt_tab_unused);
        // Each tab label joins the state name and its total on two lines; the wait also needs both
        // unused packets in the list before any row is checked.
        await(() -> unused.getText().toString().equals("未使用\n￥15.00") && prices().size() == 2);
        assertEquals("已使用\n￥8.00", ((TextView) red.findViewById(R.id.txt_tab_used)).getText().toString());
        assertEquals("已过期\n￥3.00", ((TextView) red.findViewById(R.id.txt_tab_expired)).getText().toString());
        awaitToast("无更多红包");
        View row = firstRow();
        // The expected expiry is today plus 30 days, computed the same way, so the text stays
        // right on any run date.
        assertEquals("[5.00元, 未使用, ——新店红包——, 满100元可用, 有效期至\n" + date(30) + "]", texts(row).toString());
        int unusedText = color(row, R.id.state_text);
        int unusedBackground = background(row);

        red.findViewById(R.id.txt_tab_used).performClick();
        await(() -> prices().size() == 1 && prices().get(0) == 8.0);
        row = firstRow();
        assertEquals("已使用", ((TextView) row.findViewById(R.id.state_text)).getText().toString());
        int usedBackground = background(row);
        assertNotEquals(unusedBackground, usedBackground);

        red.findViewById(R.id.txt_tab_expired).performClick();
        await(() -> prices().size() == 1 && prices().get(0) == 3.0);
        row = firstRow();
        assertEquals("已过期", ((TextView) row.findViewById(R.id.state_text)).getText().toString());
        // Expired rows show both the state and the price in white, unlike the unused row's state
        // colour.
        assertEquals(0xFFFFFFFF, color(row, R.id.state_text));
        assertEquals(0xFFFFFFFF, color(row, R.id.red_envelope_price));
        assertNotEquals(unusedText, color(row, R.id.state_text));
        assertNotEquals(unusedBackground, background(row));
        assertNotEquals(usedBackground, background(row));
    }

    @Test
    public void pricesShowOnADeviceWithACommaDecimalSeparator() {
        login();
        Locale locale = Locale.getDefault();
        // a device whose decimal separator is a comma
        Locale.setDefault(Locale.GERMANY);
        try {
            list = open(RedPacketActivity.class).findViewById(R.id.listview);
            await(() -> prices().size() == 2);
            // The price must keep a dot and two decimals, where German formatting would give 5,00;
            // the finally block restores the locale so later tests are unaffected.
            assertEquals("5.00元", ((TextView) firstRow().findViewById(R.id.red_envelope_price)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aPacketRowLaysOutItsCouponsAndHandsOnTheTappedOne() {
        Context app = RuntimeEnvironment.getApplication();
        RedPacket packet = new RedPacket();
        ArrayList<RedPacket.RedSub> subs = new ArrayList<>();
        for (String price : new String[]{"10", "20"}) {
            RedPacket.RedSub sub = new RedPacket.RedSub();
            sub.setRedprice(price);
            sub.setLimit_order_amount("满" + price + "0元可用");
            subs.add(sub);
        }
        packet.setRedsubs(subs);
        List<RedPacket.RedSub> tapped = new ArrayList<>();
        RecyclerView rows = new RecyclerView(app);
        rows.setLayoutManager(new LinearLayoutManager(app));
        // tapped::add is the adapter's click callback, so each tap appends the tapped coupon to
        // the list the test checks.
        rows.setAdapter(new RedPacketGridAdapter(new ArrayList<>(Arrays.asList(packet)), tapped::add));
        // The RecyclerView is not attached to a window, so it is measured and laid out by hand,
        // 1080 wide and at most 2000 tall; without this it would have no children to find.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        ViewGroup coupons = rows.getChildAt(0).findViewById(R.id.coupon_container);
        // Each coupon contributes a price and a limit text, so two coupons give four texts in
        // order.
        assertEquals(Arrays.asList("10元", "满100元可用", "20元", "满200元可用"), texts(coupons));
        assertTrue(coupons.getChildAt(1).getTop() > 0 && coupons.getChildAt(1).getHeight() > 0);
        coupons.getChildAt(1).performClick();
        assertEquals(Arrays.asList(subs.get(1)), tapped);
    }

    @Test
    public void pagesFollowWhatIsShownAndEachTabStartsOver() {
        // Eleven packets priced 101 to 111 plus the two already held make 13, so the pages hold 10
        // and then 3, and 111 lands at index 12.
        for (int i = 1; i <= 11; i++) {
            server.giveRedPacket(PHONE, 100 + i, 5, false);
        }
        Activity red = openRedPackets();
        await(() -> prices().size() == 10);
        // While more pages may follow, the list allows pulling from both ends.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        pullUp();
        await(() -> prices().size() == 13 && !list.isRefreshing());
        assertEquals(111.0, prices().get(12), 0);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        pullUp();
        awaitToast("无更多红包");
        await(() -> !list.isRefreshing());
        assertEquals(13, prices().size());
        // A page that brings nothing turns off pulling from the end, leaving only refresh from the
        // start.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        list.setRefreshing();
        // A refresh drops back to the first page of 10 and allows pulling from the end again.
        await(() -> prices().size() == 10 && !list.isRefreshing());
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        red.findViewById(R.id.txt_tab_used).performClick();
        // The tab empties the list before the used page arrives, so the previous tab's rows are
        // never shown under the new one.
        assertEquals(0, prices().size());
        await(() -> prices().size() == 1);
        // One used packet is less than a page, so the list is at its end at once and allows only
        // pulling from the start.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
    }

    @Test
    public void aTabEmptiesTheShownListAtOnceEvenOffline() {
        Activity red = openRedPackets();
        await(() -> prices().size() == 2);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device offline for the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        red.findViewById(R.id.txt_tab_used).performClick();
        assertEquals("[暂无数据]", shownRows());

        // a tab tapped when no page has come at all
        red = open(RedPacketActivity.class);
        list = red.findViewById(R.id.listview);
        red.findViewById(R.id.txt_tab_expired).performClick();
        assertEquals("[暂无数据]", shownRows());
    }

    /** The texts of the list's rows once the next frame has laid them out. */
    private String shownRows() {
        // Advancing the main looper 100 ms runs the work posted for the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(list.getRefreshableView()).toString();
    }

    /** Drags the list's end upwards as a finger would, on a screen tall enough to show its last row. */
    private void pullUp() {
        View root = list.getRootView();
        // 8000 px of height leaves room for a full page of rows plus the headers.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The finger starts 10 px above the list's bottom and moves up 40 px every 10 ms for ten
        // steps, 400 px in all, lifting at 120 ms.
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
        idle();
    }

    private static String date(int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        // Matches the row's yyyy/MM/dd format; Calendar rolls months and years over, so 30 days
        // from the 20th lands in the next month.
        return new java.text.SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
    }
}
