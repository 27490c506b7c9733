/*
 * Drives order placement end to end on Robolectric: a cart is built, the cart screen or cart tab
 * opens ConfirmAnOrderActivity, red packets are picked in RedPacketUseActivity, and the result is
 * checked both on screen and in the order the server keeps. A confirmation reaches its data either
 * by a click on the cart's submit button or through confirm(), which asks the server for an order
 * id the way the cart does. Screens hand results back only through returnResult, so each step that
 * closes a screen must be followed by it before the next assertion. Dialogs are read through the
 * latest dialog Robolectric recorded.
 */
package com.tallarel.supermarket.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvirel.framework.utils.JSON;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.ui.activities.AlterInformationActivity;
import com.tallarel.supermarket.ui.activities.ConfirmAnOrderActivity;
import com.tallarel.supermarket.ui.activities.OrderDetailsActivity;
import com.tallarel.supermarket.ui.activities.RedPacketUseActivity;
import com.tallarel.supermarket.ui.activities.ShoppingCartActivity;
import com.tallarel.supermarket.utils.RequestUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Placing an order: ConfirmAnOrderActivity with its red packets (RedPacketUseActivity) against the
 * stand-in server.
 */
public class ConfirmOrderTest extends ShopTestBase {

    /**
     * Robolectric's most recently shown dialog, which can still be an older one when no new dialog
     * has appeared yet.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        // Gives an empty string when there is no dialog or it has no txt_content view, so waits
        // such as startsWith keep polling instead of throwing.
        TextView content = dialog() == null ? null : (TextView) dialog().findViewById(R.id.txt_content);
        return content == null ? "" : content.getText().toString();
    }

    /** The amount to pay, in the bar beside the submit button (the goods rows have their own txt_price). */
    private static String price(Activity confirm) {
        View bar = (View) confirm.findViewById(R.id.btn_click).getParent();
        return ((TextView) bar.findViewById(R.id.txt_price)).getText().toString();
    }

    /** Forgets the screens started so far (the main screen asks for permissions). */
    private static void forgetStarted(Activity a) {
        // Drains the queue of recorded start intents, so that the next peek or next() sees only
        // what the following click starts.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // dropped
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hands the result of a closed screen back to the screen that started it. */
    private static void returnResult(Activity from, Activity closed) {
        // The chooser must have called finish itself; receiveResult then delivers its result code
        // and intent to onActivityResult of the screen that started it.
        assertTrue(closed.isFinishing());
        // The closed screen's own start intent is what Robolectric matches to find the request
        // code of that start.
        shadowOf(from).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        idle();
    }

    /** Asks for an order id for these items, as the cart does, and opens the confirmation with it. */
    private Activity confirm(String items) {
        // The callback fills a one-slot array because a lambda can only capture an effectively
        // final local; await polls until it is set.
        Map<String, String> map = RequestUtil.getMap();
        map.put("items", items);
        final BaseResponse[] answer = {null};
        RequestUtil.getorderid(map, r -> answer[0] = (BaseResponse) r, null);
        await(() -> answer[0] != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmAnOrderActivity.class);
        // The whole response JSON goes in as the "data" extra, which is also what orderid() reads
        // back later.
        intent.putExtra("data", answer[0].getJson());
        Activity confirm = open(ConfirmAnOrderActivity.class, intent);
        CartTest.settle();
        return confirm;
    }

    private static String orderid(Activity confirm) {
        // Works for confirmations opened from the cart as well as through confirm(), since both
        // carry the order JSON in "data".
        return JSON.parseObject(confirm.getIntent().getStringExtra("data")).optString("orderid");
    }

    @Test
    public void placeOrderWithRedPacketFromCartScreen() {
        login();
        CartTest.put("10002", "10002-1", 4);
        CartTest.put("20004", "20004-2", 1);
        Activity cart = open(ShoppingCartActivity.class);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.img_back).getVisibility());
        ListView list = cart.findViewById(R.id.listview);
        // The list fills once the cart request has been answered, so the count is awaited rather
        // than read at once.
        await(() -> list.getCount() == 2);

        // Clears the start intents the cart screen recorded while opening, so the wait below
        // reacts only to the submit click.
        forgetStarted(cart);
        cart.findViewById(R.id.btn_click).performClick();
        await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Activity confirm = next(cart);
        CartTest.settle();
        assertEquals("￥170.00", text(confirm, R.id.txt_oldprice));
        assertEquals("-￥12.50", text(confirm, R.id.txt_superfluousprice));
        List<String> shown = texts(confirm.getWindow().getDecorView());
        assertEquals("-￥12.50", shown.get(shown.indexOf("缺货款") + 1));
        // The amount to pay is the goods total less the shortage deduction: 170.00 - 12.50 =
        // 157.50.
        assertEquals("￥157.50", price(confirm));

        // the usable red packets are offered at once
        assertEquals("本订单最大可用红包金额为8.5元", dialogText());
        // Accepting the offer opens the red packet chooser.
        dialog().findViewById(R.id.txt_ok).performClick();
        Activity reds = next(confirm);
        assertTrue(reds instanceof RedPacketUseActivity);
        assertEquals("[10.00, 点击使用, 5.00, 点击使用]",
                texts(reds.findViewById(R.id.list_red_packet_use)).toString().replaceAll(", \\d{4}-\\d\\d-\\d\\d", ""));
        ListView packets = reds.findViewById(R.id.list_red_packet_use);
        // Row 1 is the 5.00 packet; txt_title_right then confirms the choice and closes the
        // chooser.
        packets.performItemClick(packets.getChildAt(1), 1, 0);
        reds.findViewById(R.id.txt_title_right).performClick();
        returnResult(confirm, reds);
        assertEquals("￥5.00", text(confirm, R.id.txt_red_packet));
        // 157.50 - 5.00 = 152.50.
        assertEquals("￥152.50", price(confirm));

        ((EditText) confirm.findViewById(R.id.edit_note)).setText("请上午送");
        confirm.findViewById(R.id.btn_click).performClick();
        // The success dialog appears only after the server answers the submit, hence the wait.
        await(() -> dialogText().startsWith("下单成功"));
        assertEquals("下单成功\n\n恭喜您,当此订单完成配送后可自动获得1.70元红包(促销商品不纳入红包优惠)", dialogText());
        CartTest.settle();
        JsonObject order = server.getOrder(orderid(confirm));
        assertTrue(order.get("confirmed").getAsBoolean());
        assertEquals("请上午送", order.get("ordermessage").getAsString());
        // The server records the 5 yuan packet that was picked; the delta of 0 asks for an exact
        // match.
        assertEquals(5, order.get("redused").getAsDouble(), 0);
        // Placing the order empties the cart both on the server and in MyApplication's local list.
        assertEquals(0, server.getCart(PHONE).size());
        assertTrue(MyApplication.getGoods().isEmpty());

        // 返回首页: the confirmation and the cart screen both close
        dialog().findViewById(R.id.txt_cancel).performClick();
        // The confirmation's result goes to the cart screen, which must finish on RESULT_OK.
        returnResult(cart, confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void placeOrderFromCartTabShowsOrder() {
        Activity main = login();
        CartTest.put("10002", "10002-1", 4);
        CartTest.put("20004", "20004-2", 1);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        View cart = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("购物车").getView();
        ListView list = cart.findViewById(R.id.listview);
        await(() -> list.getCount() == 2);
        list.getChildAt(0).findViewById(R.id.img_check).performClick();   // 雪碧 stays in the cart
        CartTest.settle();
        // Opening the main screen recorded start intents; they are dropped so the wait below sees
        // only the submit's screen.
        forgetStarted(main);

        cart.findViewById(R.id.btn_click).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity confirm = next(main);
        CartTest.settle();
        dialog().findViewById(R.id.txt_cancel).performClick();   // 下次使用
        confirm.findViewById(R.id.btn_click).performClick();
        await(() -> dialogText().startsWith("下单成功"));
        CartTest.settle();
        // After the order only the unchecked goods remain, in the list and on the server alike.
        assertEquals(1, list.getCount());
        assertEquals("雪碧 330ml", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals(1, server.getCart(PHONE).size());

        // 查看订单 opens the order and closes the confirmation
        dialog().findViewById(R.id.txt_ok).performClick();
        // The order details screen gets the same order id that was confirmed.
        Intent details = shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(orderid(confirm), details.getStringExtra("orderid"));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void redPacketLowersAmountUpToOrderLimit() {
        login();
        Activity confirm = confirm("[{\"itemid\":\"10002\",\"standardid\":\"10002-1\",\"count\":4},"
                + "{\"itemid\":\"20004\",\"standardid\":\"20004-2\",\"count\":1}]");
        dialog().findViewById(R.id.txt_cancel).performClick();   // 下次使用
        assertEquals("￥157.50", price(confirm));

        // both packets (15 yuan) are more than the order takes (8.5): asked first, 否 stays
        confirm.findViewById(R.id.rl_red_packet).performClick();
        Activity reds = next(confirm);
        ListView packets = reds.findViewById(R.id.list_red_packet_use);
        // Both packets are selected, 10 + 5 = 15 yuan, above the 8.5 the order can take.
        packets.performItemClick(packets.getChildAt(0), 0, 0);
        packets.performItemClick(packets.getChildAt(1), 1, 0);
        reds.findViewById(R.id.txt_title_right).performClick();
        assertEquals("当然选择红包总额大于此单可使用金额,是否继续?", dialogText());
        // Declining the question leaves the chooser open with its choice intact.
        dialog().findViewById(R.id.txt_cancel).performClick();
        assertFalse(reds.isFinishing());
        reds.findViewById(R.id.txt_title_right).performClick();
        dialog().findViewById(R.id.txt_ok).performClick();
        returnResult(confirm, reds);
        // The red packet is capped at the order limit, 8.50, not the 15 chosen.
        assertEquals("￥8.50", text(confirm, R.id.txt_red_packet));
        assertEquals("￥149.00", price(confirm));   // 170 - 8.5 - 12.5

        // reopened, the chooser shows the current choice; dropping both takes the amount back
        confirm.findViewById(R.id.rl_red_packet).performClick();
        reds = next(confirm);
        packets = reds.findViewById(R.id.list_red_packet_use);
        // Reopened, the chooser marks row 0 as selected; clicking both rows again deselects them.
        assertEquals(View.VISIBLE, packets.getChildAt(0).findViewById(R.id.img_selected).getVisibility());
        packets.performItemClick(packets.getChildAt(0), 0, 0);
        packets.performItemClick(packets.getChildAt(1), 1, 0);
        reds.findViewById(R.id.txt_title_right).performClick();
        returnResult(confirm, reds);
        // With no packet chosen the field is empty and its hint shows the two usable packets.
        assertEquals("可用红包2个", ((TextView) confirm.findViewById(R.id.txt_red_packet)).getHint().toString());
        assertEquals("￥157.50", price(confirm));

        // an order of promoted goods only takes no red packet: none offered, the row does nothing
        confirm = confirm("[{\"itemid\":\"10001\",\"standardid\":\"10001-2\",\"count\":1}]");
        assertEquals("可用红包0个", ((TextView) confirm.findViewById(R.id.txt_red_packet)).getHint().toString());
        forgetStarted(confirm);
        confirm.findViewById(R.id.rl_red_packet).performClick();
        // Tapping the red packet row with no usable packet starts no screen.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals("￥43.50", price(confirm));   // 56 - 12.5
    }

    @Test
    public void incompleteAddressIsRefused() {
        login();
        // The store address is cleared before the confirmation opens, so its check runs at once.
        MyApplication.getUser_2().getSotre().setStoreaddress("");
        Activity confirm = confirm("[{\"itemid\":\"10001\",\"standardid\":\"10001-2\",\"count\":1}]");
        assertEquals("收货地址不全，请前往设置修改资料", dialogText());
        // The first warning is dismissed so the next dialogText() reads the one raised by
        // submitting.
        dialog().dismiss();

        confirm.findViewById(R.id.btn_click).performClick();
        assertEquals("收货地址不全，请前往设置修改资料", dialogText());
        CartTest.settle();
        // The refused submit leaves the order unconfirmed on the server.
        assertFalse(server.getOrder(orderid(confirm)).get("confirmed").getAsBoolean());
        // Accepting the warning opens AlterInformationActivity to complete the address.
        dialog().findViewById(R.id.txt_ok).performClick();
        assertEquals(AlterInformationActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }
}
