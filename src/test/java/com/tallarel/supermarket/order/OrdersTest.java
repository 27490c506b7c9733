/*
 * Drives the order list screen against the test server. Each test logs in, may place fresh orders,
 * then opens OrdersActivity through openOrders and waits for the adapter's list to fill before
 * reading rows. Assertions compare the rendered row texts with the Order objects the wrapped
 * adapter holds, so a row's view and its data are checked against each other. The tests cover
 * newest-first order and the monthly summary, paging on pull-up, search by code, date filtering,
 * buy-again, opening the detail and complaint screens, and the telephone dialog.
 */
package com.tallarel.supermarket.order;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.OrderListGoodsAdapter;
import com.tallarel.supermarket.eneity.Order;
import com.tallarel.supermarket.ui.activities.ComplaintActivity;
import com.tallarel.supermarket.ui.activities.OrderDetailsActivity;
import com.tallarel.supermarket.ui.activities.OrdersActivity;
import com.tallarel.supermarket.utils.RequestUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class OrdersTest extends OrderTestBase {

    /**
     * The list returns a HeaderViewListAdapter, so the order adapter is reached through
     * getWrappedAdapter; both casts throw ClassCastException if the list is set up with another
     * adapter.
     */
    private static OrderListGoodsAdapter adapter(Activity orders) {
        return (OrderListGoodsAdapter) ((HeaderViewListAdapter) listOf(orders).getAdapter()).getWrappedAdapter();
    }

    private Activity openOrders() {
        Activity orders = open(OrdersActivity.class);
        // getList() can still be null right after the screen opens, so reading a size before this
        // wait could throw; waiting for non-null means the first page has arrived.
        await(() -> adapter(orders).getList() != null);
        return orders;
    }

    @Test
    public void listShowsOrdersNewestFirstWithTheMonthSummary() {
        login();
        String fresh = placeOrder();
        Activity orders = openOrders();
        ListView list = listOf(orders);

        // The placed order comes first and shows the awaiting-split status and a ￥5.00 total;
        // unlike the completed row below, it hides its delivery layout.
        List<String> first = texts(row(list, 0));
        assertTrue(first.toString(), first.contains("订单待拆单"));
        assertTrue(first.contains("￥5.00"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.delivery_layout).getVisibility());
        assertEquals(fresh, ((Order) adapter(orders).getList().get(0)).getOrderid());

        // Row 1 is the seeded completed order, which shows two goods, ￥144.50, the driver line and
        // the complaint button.
        List<String> seeded = texts(row(list, 1));
        assertTrue(seeded.toString(), seeded.contains("已完成"));
        assertTrue(seeded.contains("共2件商品"));
        assertTrue(seeded.contains("￥144.50"));
        assertTrue(seeded.contains("驾驶员信息：李师傅13900139000"));
        assertTrue(seeded.contains("投诉"));

        // the month's summary (bonumo): 5000 to reach, 100 of red packet
        double amount = Double.parseDouble(object(call(RequestUtil::getMonthlyInfo)).get("order_amount").getAsString());
        // The summary strip becomes visible only once the monthly info has loaded. The expected
        // texts are derived from the server's amount: an amount of 145 gives a shortfall of 4855
        // and a progress of (int)(145 / 5000 * 100) = (int) 2.9 = 2.
        await(() -> orders.findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE);
        assertEquals("本月下单5000元即可获得100元红包；还差" + (int) (5000 - amount) + "元（不含促销商品）",
                ((TextView) orders.findViewById(R.id.progress_description)).getText().toString());
        // The bar and its label both use the truncated integer percentage, never a rounded one.
        assertEquals((int) (amount / 5000 * 100), ((ProgressBar) orders.findViewById(R.id.progressbar)).getProgress());
        assertEquals((int) (amount / 5000 * 100) + "%", ((TextView) orders.findViewById(R.id.progress_text)).getText().toString());
    }

    @Test
    public void pagesOfTenLoadOnPullUp() {
        login();
        for (int i = 0; i < 10; i++) {
            placeOrder();
        }
        Activity orders = openOrders();
        PullToRefreshListView view = orders.findViewById(R.id.listview);
        // Ten new orders plus the seeded one make eleven, so the first page stops at ten and the
        // seeded order, the oldest, is left for page two.
        assertEquals(10, adapter(orders).getList().size());
        // BOTH allows pull-up loading while more pages may exist.
        assertEquals(PullToRefreshBase.Mode.BOTH, view.getMode());

        pullUp(orders);
        await(() -> adapter(orders).getList().size() == 11);
        assertEquals(ORDER, ((Order) adapter(orders).getList().get(10)).getOrderid());

        // Clearing recorded toasts makes awaitToast match only the toast raised by this second
        // pull-up.
        ShadowToast.reset();
        pullUp(orders);
        awaitToast("无更多订单");
        assertEquals(11, adapter(orders).getList().size());
        // An empty further page raises the no-more toast, keeps all eleven rows and narrows the
        // mode to pull-from-start only, so pull-up can no longer trigger loading.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, view.getMode());
    }

    @Test
    public void searchByOrderCode() {
        login();
        placeOrder();
        Activity orders = openOrders();
        // Waiting for both orders fixes index 1 as the seeded order, whose code is then searched.
        await(() -> adapter(orders).getList().size() == 2);
        String code = ((Order) adapter(orders).getList().get(1)).getOrdercode();
        EditText search = orders.findViewById(R.id.edit_search);
        search.setText(code);
        // Sending IME_ACTION_SEARCH to the field starts the search, as the keyboard's search key
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> adapter(orders).getList().size() == 1);
        assertEquals(ORDER, ((Order) adapter(orders).getList().get(0)).getOrderid());
    }

    @Test
    public void dateRangeFiltersTheList() {
        login();
        String fresh = placeOrder();
        Activity orders = openOrders();
        await(() -> adapter(orders).getList().size() == 2);
        orders.findViewById(R.id.img_date).performClick();
        // idle() runs first so the date dialog exists before getLatestDialog reads it.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the range starts and ends today: the seeded order of a week ago is left out
        dialog.findViewById(R.id.img_ok).performClick();
        await(() -> adapter(orders).getList().size() == 1);
        // Confirming closes the dialog as well as reloading the list.
        assertFalse(dialog.isShowing());
        assertEquals(fresh, ((Order) adapter(orders).getList().get(0)).getOrderid());
    }

    @Test
    public void buyAgainFillsTheCart() {
        login();
        Activity orders = openOrders();
        // No order is placed here, so row 0 is the seeded order; both of its goods ids must appear
        // in the cart afterwards.
        row(listOf(orders), 0).findViewById(R.id.buy_again).performClick();
        awaitToast("添加购物车成功");
        String cart = cart();
        assertTrue(cart, cart.contains("10001") && cart.contains("20001"));
    }

    @Test
    public void rowOpensTheOrderDetail() {
        login();
        Activity orders = openOrders();
        // Row 0 is the seeded order, and its id travels to the detail screen as the orderid extra.
        tapRow(row(listOf(orders), 0));
        Activity detail = next(orders);
        assertTrue(detail instanceof OrderDetailsActivity);
        assertEquals(ORDER, detail.getIntent().getStringExtra("orderid"));
    }

    @Test
    public void complaintFromTheRowIsStoredAndShown() {
        login();
        Activity orders = openOrders();
        row(listOf(orders), 0).findViewById(R.id.complaint_text).performClick();
        Activity complaint = next(orders);
        assertTrue(complaint instanceof ComplaintActivity);
        RecyclerView types = complaint.findViewById(R.id.recyclerView);
        // The complaint types load asynchronously, so the test waits for all five type rows before
        // it picks the second one.
        await(() -> types.getAdapter() != null && types.getChildCount() == 5);
        types.getChildAt(1).findViewById(R.id.select_layout).performClick();
        ((EditText) complaint.findViewById(R.id.edit_remark)).setText("箱子压坏了");
        complaint.findViewById(R.id.commit_text).performClick();
        awaitToast("提交成功");
        // A successful submit finishes the complaint screen.
        assertTrue(complaint.isFinishing());

        // Reopening the list reloads it from the server, which proves the complaint was stored:
        // the row now shows the complained label and has lost its click listener.
        Activity again = openOrders();
        TextView complained = row(listOf(again), 0).findViewById(R.id.complaint_text);
        assertEquals("已投诉", complained.getText().toString());
        assertTrue(!complained.hasOnClickListeners());
    }

    @Test
    public void telephoneList() {
        login();
        Activity orders = openOrders();
        orders.findViewById(R.id.contact_after_sales).performClick();
        idle();
        // The dialog is a DialogFragment added under the tag TellListDialog; idle() ran first so
        // the fragment transaction has been committed.
        DialogFragment dialog = (DialogFragment) orders.getFragmentManager().findFragmentByTag("TellListDialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        List<String> shown = texts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("客服电话：400-800-1234"));
        // Department names and their numbers are separate texts, so each is matched on its own.
        assertTrue(shown.contains("配送部：") && shown.contains("021-55550101"));
        assertTrue(shown.contains("售后部：") && shown.contains("021-55550103"));
    }
}
