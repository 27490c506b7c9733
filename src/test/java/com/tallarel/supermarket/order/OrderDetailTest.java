/*
 * Tests the order detail page, which is opened with an order id and read once its id text has
 * filled. For the seeded completed order it checks the shop, the goods lines, the totals and the
 * button, which reports goods short. The tests also place fresh orders through RequestUtil: one
 * confirmed with a red packet, to check the discount and end price. Another is cancelled from its
 * detail, after which the server state, the order list and a reopened detail are checked. A last
 * test fills the cart with the seeded order's goods.
 */
package com.tallarel.supermarket.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.OrderListGoodsAdapter;
import com.tallarel.supermarket.eneity.Order;
import com.tallarel.supermarket.eneity.OrderDetail;
import com.tallarel.supermarket.ui.activities.ChooseLessGoodsActivity;
import com.tallarel.supermarket.ui.activities.OrderDetailsActivity;
import com.tallarel.supermarket.ui.activities.OrdersActivity;
import com.tallarel.supermarket.utils.RequestUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderDetailTest extends OrderTestBase {

    private Activity openDetail(String orderid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
        intent.putExtra("orderid", orderid);
        Activity detail = open(OrderDetailsActivity.class, intent);
        // Callers read fields right away, so the wait keeps them from seeing an empty page.
        await(() -> ((TextView) detail.findViewById(R.id.txt_order_id)).length() > 0);
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsGoodsAmountsAndState() {
        login();
        Activity detail = openDetail(ORDER);
        assertTrue(text(detail, R.id.txt_order_id).startsWith("SO"));
        assertTrue(text(detail, R.id.txt_delivery_date).startsWith("送货日期："));
        assertEquals("收货商家 :  好邻居便利店", text(detail, R.id.txt_name));
        assertEquals(PHONE, text(detail, R.id.txt_phone));

        ListView goods = detail.findViewById(R.id.order_goods_list).findViewById(R.id.listview);
        // The adapter holds the two goods lines of the seeded order.
        assertEquals(2, goods.getCount());
        idle();
        List<String> first = texts(goods.getChildAt(0));
        assertEquals("[可口可乐 330ml, 2箱, ￥56.00]", first.toString());
        assertEquals("[奥利奥夹心饼干 97g, 5盒, ￥6.50]", texts(goods.getChildAt(1)).toString());
        // 2 箱 × ￥56.00 plus 5 盒 × ￥6.50 makes ￥112.00 + ￥32.50, which is ￥144.50.
        assertEquals("商品总价:  ￥144.50", text(detail, R.id.txt_total));
        assertEquals("￥144.50", text(detail, R.id.txt_endprice));
        assertEquals("￥0.00", text(detail, R.id.txt_redpacket));

        // a completed order is not cancelled: the button reports goods short
        Button button = detail.findViewById(R.id.btn_new_less_goods);
        assertEquals("申报缺货", button.getText().toString());
        assertTrue(button.isEnabled());
        button.performClick();
        Activity choose = next(detail);
        assertTrue(choose instanceof ChooseLessGoodsActivity);
        // The chooser is started with the boolean extra "type" set to true.
        assertTrue(choose.getIntent().getBooleanExtra("type", false));
    }

    @Test
    public void detailShowsTheRedPacketUsedOnIt() {
        login();
        // two 箱 of 雪碧 (￥110.00) let red packets take up to ￥5.50 off; the ￥5.00 one (60001) takes ￥5.00
        String id = object(call(RequestUtil::getorderid,
                "items", "[{\"itemid\":\"10002\",\"standardid\":\"10002-2\",\"count\":2}]")).get("orderid").getAsString();
        // Confirms the new order with red packet 60001 passed in the "red" list.
        object(call(RequestUtil::confirmorder, "orderid", id, "message", "", "red", "[\"60001\"]"));
        Activity detail = openDetail(id);
        // The end price below works out as ￥110.00 − ￥5.00 − ￥12.50, which is ￥92.50.
        assertEquals("￥5.00", text(detail, R.id.txt_redpacket));
        // less the ￥12.50 overpaid before
        assertEquals("￥92.50", text(detail, R.id.txt_endprice));
    }

    @Test
    public void cancelOrderChangesItsState() {
        login();
        // Creates a fresh order that is confirmed but still cancelable.
        String id = placeOrder();
        Activity orders = open(OrdersActivity.class);
        OrderListGoodsAdapter list = (OrderListGoodsAdapter) ((HeaderViewListAdapter) listOf(orders).getAdapter()).getWrappedAdapter();
        // The list holds the seeded order and the new one, with the new one first.
        await(() -> list.getList() != null && list.getList().size() == 2);
        assertEquals("订单待拆单", ((Order) list.getList().get(0)).getOrderstateLabel());

        Activity detail = openDetail(id);
        Button button = detail.findViewById(R.id.btn_new_less_goods);
        assertEquals("取消订单", button.getText().toString());
        button.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定取消订单？"));
        dialog.findViewById(R.id.txt_ok).performClick();
        // Waits for the button to turn disabled, which marks the end of the cancellation.
        await(() -> !button.isEnabled());
        assertFalse(dialog.isShowing());
        assertEquals("订单已取消", button.getText().toString());
        // The server now stores the order's state as -1.
        assertEquals(-1, com.selvirel.framework.utils.JSON.parseObject(call(RequestUtil::getorderdetail, "orderid", id).getJson(), OrderDetail.class).getOrderstate());
        // the order list reloads (Flush) and shows the new state
        await(() -> "已取消".equals(((Order) list.getList().get(0)).getOrderstateLabel()));

        // opened again, a cancelled order cannot be cancelled
        Activity again = openDetail(id);
        // A reopened detail reads the cancelled state from the server and starts disabled.
        Button disabled = again.findViewById(R.id.btn_new_less_goods);
        assertEquals("订单已取消", disabled.getText().toString());
        assertFalse(disabled.isEnabled());
    }

    @Test
    public void buyAgainFillsTheCart() {
        login();
        Activity detail = openDetail(ORDER);
        detail.findViewById(R.id.btn_again).performClick();
        awaitToast("添加购物车成功");
        String cart = cart();
        // The cart holds the item ids of both goods in the seeded order, 10001 and 20001; the cart
        // itself is the failure message.
        assertTrue(cart, cart.contains("10001") && cart.contains("20001"));
    }
}
