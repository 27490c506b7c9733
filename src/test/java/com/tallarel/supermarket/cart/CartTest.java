/*
 * Exercises the main screen's cart tab against cart lines held by the server. put writes lines
 * through the app's own request helper and waits for the answer. cartTab switches tabs and waits
 * for the row count, and row scrolls a line into view before returning it. settle polls the app's
 * request queue until it is empty, so the server state read through stored reflects every change
 * the screen sent. Tests cover totals and promotions, checking rows and select all, quantity
 * limits and stock, row reuse, swipe delete, bulk delete and clear, the empty cart, and settling
 * with and without enough stock.
 */
package com.tallarel.supermarket.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvirel.framework.data.RequestManager;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.ShoppingCarGoods;
import com.tallarel.supermarket.ui.activities.ConfirmAnOrderActivity;
import com.tallarel.supermarket.ui.activities.TypeGoodListActivity;
import com.tallarel.supermarket.utils.RequestUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart tab (ShoppingCartFragment, ShoppingCartAdapter, SwipeLay) against the stand-in server.
 */
public class CartTest extends ShopTestBase {

    /** Puts a line into the user's cart on the server, as MyApplication.saveGoods posts it. */
    static void put(String goodsId, String unitId, double number) {
        Map<String, String> map = RequestUtil.getMap();
        map.put("goodsId", goodsId);
        map.put("unitId", unitId);
        // number is sent as a double's string, so 4 is sent as "4.0".
        map.put("number", "" + number);
        map.put("isSelect", "1");
        // A one-element array lets the lambda store the answer, since captured locals must be
        // effectively final.
        final BaseResponse[] answer = {null};
        RequestUtil.updateCart(map, r -> answer[0] = (BaseResponse) r, null);
        await(() -> answer[0] != null);
        assertTrue(answer[0].getMessage(), answer[0].isFlag());
    }

    /** Idles until no request of the app is on its way (answers may start new ones). */
    public static void settle() {
        await(() -> {
            int[] n = {0};
            // The filter runs for each queued request and always answers false, so nothing is
            // cancelled and n ends as the number still queued.
            RequestManager.getRequestQueue().cancelAll(r -> {
                n[0]++;
                return false;
            });
            return n[0] == 0;
        });
    }

    /** The cart line of this goods as the server stored it, null if there is none. */
    private JsonObject stored(String goodsId) {
        // Linear scan of the server's lines; the first line with a matching goodsId wins.
        for (JsonElement e : server.getCart(PHONE)) {
            if (goodsId.equals(e.getAsJsonObject().get("goodsId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Switches the main screen to the cart tab and returns the cart's view once it shows the lines. */
    private View cartTab(Activity main, int lines) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        View cart = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("购物车").getView();
        ListView list = cart.findViewById(R.id.listview);
        await(() -> list.getCount() == lines);
        return cart;
    }

    /** The row of the list whose name is this. */
    private static View row(View cart, String name) {
        // Settling first lets every pending answer update the list before rows are searched.
        settle();
        ListView list = cart.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            ShoppingCarGoods g = (ShoppingCarGoods) list.getItemAtPosition(i);
            if (name.equals(g.getIteminfo().getItemname())) {
                // setSelection scrolls the line into view; the child index is its position minus
                // the first visible position, since getChildAt counts only laid-out rows.
                list.setSelection(i);
                idle();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static View selectAll(View cart) {
        return cart.findViewById(R.id.ll_layout).findViewById(R.id.img_check);
    }

    private static String total(View cart) {
        return ((TextView) cart.findViewById(R.id.txt_total)).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the row's details and types the number into the quantity dialog. */
    private static void typeQuantity(View row, String number) {
        settle();
        // The quantity field sits in the row's fold-out part, so the header is tapped only when
        // that part is not yet visible.
        if (row.findViewById(R.id.rl_content).getVisibility() != View.VISIBLE) {
            row.findViewById(R.id.rl_view).performClick();
        }
        // Tapping the number opens a dialog, and the typed value goes into the dialog's field, not
        // the row's.
        row.findViewById(R.id.goods_sub_add).findViewById(R.id.edit_goods_num).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.edit_goods_num)).setText(number);
        dialog().findViewById(R.id.txt_ok).performClick();
        idle();
    }

    private static String quantity(View row) {
        return ((TextView) row.findViewById(R.id.goods_sub_add).findViewById(R.id.edit_goods_num)).getText().toString();
    }

    @Test
    public void cartTabShowsGoodsAndPromotion() {
        Activity main = login();
        put("10002", "10002-1", 4);
        put("30002", "30002-1", 11);
        View cart = cartTab(main, 2);

        List<String> shown = texts(cart);
        assertTrue(shown.toString(), shown.contains("雪碧 330ml"));
        // Each line shows quantity, unit and line price: 4 bottles at 2.50 make 10.00, and 11 at
        // 9.80 make 107.80, for a total of 117.80.
        assertTrue(shown.contains("4瓶(￥10.00)"));
        assertTrue(shown.contains("海天金标生抽 500ml"));
        assertTrue(shown.contains("11瓶(￥107.80)"));
        // The promotion line sums the category's checked goods, 107.80, against its threshold of
        // 100.00.
        assertTrue(shown.contains("调味品买赠专区：已购107.80元，满100.00元可获赠海天蚝油一瓶"));
        assertEquals("合计￥117.80", total(cart));
        // With every row checked, select all shows as selected too.
        assertTrue(selectAll(cart).isSelected());
    }

    @Test
    public void checkingRowsAndAllUpdatesTotal() {
        Activity main = login();
        put("10002", "10002-1", 4);
        put("20004", "20004-2", 1);
        View cart = cartTab(main, 2);
        // 170.00 is 10.00 for the 10002 line plus 160.00 for one box of 20004.
        assertEquals("合计￥170.00", total(cart));

        // one row unchecked: the total leaves it out and the server keeps it unchecked
        row(cart, "乐事原味薯片 70g").findViewById(R.id.img_check).performClick();
        assertEquals("合计￥10.00", total(cart));
        assertFalse(selectAll(cart).isSelected());
        settle();
        // The server stores the check as isSelect 0 or 1.
        assertEquals(0, stored("20004").get("isSelect").getAsInt());

        // select all checks every row, here and on the server
        selectAll(cart).performClick();
        assertEquals("合计￥170.00", total(cart));
        settle();
        assertTrue(row(cart, "乐事原味薯片 70g").findViewById(R.id.img_check).isSelected());
        assertEquals(1, stored("20004").get("isSelect").getAsInt());

        // and unchecks them all again: nothing to settle
        selectAll(cart).performClick();
        assertEquals("合计￥0.00", total(cart));
        settle();
        assertEquals(0, stored("10002").get("isSelect").getAsInt());
        cart.findViewById(R.id.btn_click).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quantityKeepsToLimitsAndStock() {
        Activity main = login();
        put("10003", "10003-1", 2);   // at most 30 bottles
        put("30001", "30001-1", 2);   // at least 2
        put("20004", "20004-1", 1);   // 220 in stock
        View cart = cartTab(main, 3);

        View juice = row(cart, "美汁源果粒橙 420ml");
        typeQuantity(juice, "40");
        assertEquals("此商品单次购买数量不能超过30", ShadowToast.getTextOfLatestToast());
        // A quantity above the per-order maximum is clamped to it, 40 down to 30, with a toast.
        assertEquals("30", quantity(juice));

        View oil = row(cart, "鲁花5S压榨一级花生油 5L");
        typeQuantity(oil, "1");
        assertEquals("此商品单次购买数量不能低于2", ShadowToast.getTextOfLatestToast());
        // A quantity below the minimum is raised to it, 1 up to 2.
        assertEquals("2", quantity(oil));

        View chips = row(cart, "乐事原味薯片 70g");
        typeQuantity(chips, "300");
        assertEquals("库存不足，无法加入购物车", ShadowToast.getTextOfLatestToast());
        // Stock clamps too: 300 asked against 220 in stock leaves 220.
        assertEquals("220", quantity(chips));

        // 220 bags can not become 220 boxes
        ShadowToast.reset();
        chips.findViewById(R.id.txt_unit_2).performClick();
        assertEquals("库存不足，无法加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals("220", quantity(chips));

        typeQuantity(chips, "5");
        settle();
        assertEquals(5, stored("20004").get("number").getAsDouble(), 0);
        assertEquals(30, stored("10003").get("number").getAsDouble(), 0);
        assertEquals(2, stored("30001").get("number").getAsDouble(), 0);
        assertEquals("合计￥417.50", total(cart)); // 30 × 3.40 + 2 × 139.00 + 5 × 7.50

        // 5 bags can: the unit changes to one box
        row(cart, "乐事原味薯片 70g").findViewById(R.id.txt_unit_2).performClick();
        settle();
        assertEquals("1", quantity(row(cart, "乐事原味薯片 70g")));
        // The unit change is stored on the server as the line's unitId, with the number converted,
        // 5 to 1.
        assertEquals("20004-2", stored("20004").get("unitId").getAsString());
        assertEquals(1, stored("20004").get("number").getAsDouble(), 0);
        assertEquals("合计￥540.00", total(cart)); // 102 + 278 + 160
    }

    @Test
    public void aRowReusedForAnotherLineShowsItFolded() {
        Activity main = login();
        put("10002", "10002-1", 4);
        put("20004", "20004-2", 1);
        View cart = cartTab(main, 2);
        ListView list = cart.findViewById(R.id.listview);
        View row = row(cart, "雪碧 330ml");
        // sprite holds the adapter position of the 10002 line; with two lines, the other one is at
        // 1 minus it.
        int sprite = list.getPositionForView(row);
        row.findViewById(R.id.rl_view).performClick();

        // bound again to its own line, as a refresh does, it stays open
        list.getAdapter().getView(sprite, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_content).getVisibility());
        // reused for the other line, it shows that one folded
        list.getAdapter().getView(1 - sprite, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.rl_content).getVisibility());
        assertFalse(row.findViewById(R.id.img_up_down).isSelected());
    }

    @Test
    public void swipingRowDeletesIt() {
        Activity main = login();
        put("10002", "10002-1", 4);
        put("20004", "20004-2", 1);
        View cart = cartTab(main, 2);
        View row = row(cart, "雪碧 330ml");

        // a finger drags the row to the left, which pulls out its delete button
        long t = SystemClock.uptimeMillis();
        // The drag runs at mid-height from 20 px inside the right edge, moving 40 px left every 20
        // ms for five moves and lifting 200 px left of the start at 120 ms.
        int y = row.getHeight() / 2;
        int w = row.getWidth();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 20, y, 0));
        for (int i = 1; i <= 5; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w - 20 - i * 40, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w - 220, y, 0));
        idle();
        // item_right_lay is the area the swipe reveals; tapping it asks for confirmation in a
        // dialog.
        row.findViewById(R.id.item_right_lay).performClick();
        idle();
        assertEquals("是否删除此商品", ((TextView) dialog().findViewById(R.id.txt_content)).getText().toString());
        dialog().findViewById(R.id.txt_ok).performClick();

        ListView list = cart.findViewById(R.id.listview);
        // The row leaves the list only after the server answers, hence the wait; the 160.00 left
        // is the one box of 20004.
        await(() -> list.getCount() == 1);
        assertEquals("合计￥160.00", total(cart));
        assertEquals(1, server.getCart(PHONE).size());
        assertNull(stored("10002"));
    }

    @Test
    public void deletingCheckedRowsAndClearing() {
        Activity main = login();
        put("10002", "10002-1", 4);
        put("20004", "20004-2", 1);
        put("30002", "30002-1", 1);
        View cart = cartTab(main, 3);
        // Unchecking 20004 leaves 10002 and 30002 checked, so only those two are deleted.
        row(cart, "乐事原味薯片 70g").findViewById(R.id.img_check).performClick();
        settle();

        // the checked rows go, the unchecked one stays
        cart.findViewById(R.id.img_delete).performClick();
        assertEquals("是否删除这些商品？", ((TextView) dialog().findViewById(R.id.txt_content)).getText().toString());
        dialog().findViewById(R.id.txt_ok).performClick();
        settle();
        assertEquals(1, ((ListView) cart.findViewById(R.id.listview)).getCount());
        assertEquals(1, server.getCart(PHONE).size());
        assertNotNull(stored("20004"));
        // The remaining line is unchecked, so the total counts nothing.
        assertEquals("合计￥0.00", total(cart));

        // clearing takes the rest
        cart.findViewById(R.id.txt_clear).performClick();
        assertEquals("是否清空购物车", ((TextView) dialog().findViewById(R.id.txt_content)).getText().toString());
        dialog().findViewById(R.id.txt_ok).performClick();
        settle();
        assertEquals(0, ((ListView) cart.findViewById(R.id.listview)).getCount());
        assertEquals(0, server.getCart(PHONE).size());
        // With the cart empty, the bottom bar holding select all and the total is hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.ll_layout).getVisibility());
    }

    @Test
    public void emptyCartShowsEmptyViewAndHistory() {
        Activity main = login();
        View cart = cartTab(main, 0);
        ListView list = cart.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals("[购物车还是空的]", texts(list.getEmptyView()).toString());
        assertEquals(View.GONE, cart.findViewById(R.id.ll_layout).getVisibility());

        // The loop drains every activity the main screen already started, so the next one read is
        // the one the tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request of the main screen
        }
        cart.findViewById(R.id.regular_right).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(TypeGoodListActivity.class.getName(), history.getComponent().getClassName());
        // The link opens the goods list in its history mode.
        assertEquals("history", history.getStringExtra("activityType"));
    }

    @Test
    public void settlingAsksForOrderAndOpensConfirmation() {
        Activity main = login();
        put("10002", "10002-1", 4);
        put("20004", "20004-2", 1);
        View cart = cartTab(main, 2);
        // Unchecking 10002 leaves only 20004 to settle, so the confirmation lists it alone at
        // 160.00.
        row(cart, "雪碧 330ml").findViewById(R.id.img_check).performClick();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request of the main screen
        }

        cart.findViewById(R.id.btn_click).performClick();
        // The confirmation opens only after the order request answers, so the test waits for a
        // started activity first.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity confirm = next(main);
        assertTrue(confirm instanceof ConfirmAnOrderActivity);
        List<String> shown = texts(confirm.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("乐事原味薯片 70g"));
        assertFalse(shown.contains("雪碧 330ml"));
        assertTrue(shown.contains("商品总价:  ￥160.00"));
    }

    @Test
    public void settlingGoodsNoLongerInStockUnchecksThem() {
        Activity main = login();
        put("20003", "20003-1", 20);   // 30 in stock
        put("20004", "20004-1", 2);
        View cart = cartTab(main, 2);
        // The stock drops below the 20 in the cart after the cart has loaded, so only the check
        // made on settling can notice it.
        server.setStock("20003", 10);   // meanwhile the stock falls
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request of the main screen
        }

        cart.findViewById(R.id.btn_click).performClick();
        awaitToast("部分商品库存不足或已下架，已为您取消勾选");
        // With stock short, no confirmation opens and the short line is unchecked both here and on
        // the server; the total then counts only 2 × 7.50 for 20004.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(row(cart, "旺旺雪饼 84g").findViewById(R.id.img_check).isSelected());
        assertTrue(row(cart, "乐事原味薯片 70g").findViewById(R.id.img_check).isSelected());
        assertEquals("合计￥15.00", total(cart));
        settle();
        assertEquals(0, stored("20003").get("isSelect").getAsInt());
    }
}
