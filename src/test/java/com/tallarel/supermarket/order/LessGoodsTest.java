/*
 * Tests reports of goods that came short on an order. A report is started from the seeded order's
 * detail page and goes through the goods chooser to the add screen, where counts are typed into a
 * dialog. The tests check a simple submission and its stored price, the report list and detail
 * pages, and the reload to the first page when a date is picked after paging. They also check the
 * counts a report may hold. Reports are also posted straight to the server through RequestUtil,
 * and results are read back from getlacklist and getlackdetail.
 */
package com.tallarel.supermarket.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ui.activities.AddLessGoodsActivity;
import com.tallarel.supermarket.ui.activities.ChooseLessGoodsActivity;
import com.tallarel.supermarket.ui.activities.LessGoodsActivity;
import com.tallarel.supermarket.ui.activities.LessGoodsDetailActivity;
import com.tallarel.supermarket.ui.activities.OrderDetailsActivity;
import com.tallarel.supermarket.utils.RequestUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LessGoodsTest extends OrderTestBase {

    /** From the seeded order's detail, "申报缺货" and a pick of the goods at this row. */
    private Activity reportFromOrder(int goodsRow) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
        intent.putExtra("orderid", ORDER);
        Activity detail = open(OrderDetailsActivity.class, intent);
        // Waits until the order id shows, so the button acts on a loaded order.
        await(() -> ((TextView) detail.findViewById(R.id.txt_order_id)).length() > 0);
        detail.findViewById(R.id.btn_new_less_goods).performClick();
        Activity choose = next(detail);
        ListView goods = choose.findViewById(R.id.listview);
        idle();
        // The chooser's rows are plain TextViews, with cola at row 0 and the biscuits at row 1.
        assertEquals("可口可乐 330ml", ((TextView) goods.getChildAt(0)).getText().toString());
        assertEquals("奥利奥夹心饼干 97g", ((TextView) goods.getChildAt(1)).getText().toString());
        // The same number serves as the view's position and as its id.
        goods.performItemClick(goods.getChildAt(goodsRow), goodsRow, goodsRow);
        // Picking closes the chooser and starts the add screen.
        assertTrue(choose.isFinishing());
        Activity add = next(choose);
        assertTrue(add instanceof AddLessGoodsActivity);
        return add;
    }

    /** Types a count into the row's number field through its input dialog. */
    private static void setCount(View row, String count) {
        // The count field is not typed into directly: tapping it opens a dialog, the most recent
        // one shown.
        row.findViewById(R.id.edit_goods_num).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_goods_num)).setText(count);
        // OK writes the dialog's value back into the row.
        dialog.findViewById(R.id.txt_ok).performClick();
        idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the whole window by way of its decor view, with the same lookup as the view
        // helper.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void reportGoodsShortFromAnOrder() {
        login();
        Activity add = reportFromOrder(0);
        // The add screen shows the order's id as its code.
        assertEquals(ORDER, text(add, R.id.txt_order_code));
        ListView list = add.findViewById(R.id.listview);
        idle();
        View row = list.getChildAt(0);
        assertEquals("可口可乐 330ml", text(row, R.id.txt_name));
        assertEquals("￥56.00/箱", text(row, R.id.txt_unit_price));
        setCount(row, "1");
        // With a count of 1 the row's price equals the unit price of one 箱, ￥56.00.
        assertEquals("￥56.00/箱", text(row, R.id.txt_price));
        add.findViewById(R.id.btn_click).performClick();
        awaitToast("提交成功");
        assertTrue(add.isFinishing());
        // The newest report comes first in the server's list, and its lackprice is 1 × 56.00.
        assertEquals("56.00", array(call(RequestUtil::getlacklist)).get(0).getAsJsonObject().get("lackprice").getAsString());
    }

    @Test
    public void reportsListAndDetail() {
        login();
        // Posts a report of 2 of the biscuits straight to the server.
        object(call(RequestUtil::postlack, "orderid", ORDER,
                "items", "[{\"itemid\":\"20001\",\"standardid\":\"20001-1\",\"count\":2}]"));
        Activity lacks = open(LessGoodsActivity.class);
        ListView list = listOf(lacks);
        // Requires an item at the first slot after the headers, so the wait ends only once real
        // data has loaded.
        await(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(list.getHeaderViewsCount()) != null);
        View row = row(list, 0);
        List<String> shown = texts(row);
        // The list of texts doubles as the failure message.
        assertTrue(shown.toString(), shown.contains("缺货单号"));
        // "共1件商品" counts goods lines, not units: the one line is 2 盒 at ￥6.50, which makes ￥13.00.
        assertTrue(shown.contains("共1件商品"));
        assertTrue(shown.contains("￥13.00"));
        assertTrue(shown.contains("审核中"));

        tapRow(row);
        Activity detail = next(lacks);
        assertTrue(detail instanceof LessGoodsDetailActivity);
        await(() -> ((TextView) detail.findViewById(R.id.txt_less_goods_code)).length() > 0);
        // The detail's code field shows the order id the report was made on.
        assertEquals(ORDER, text(detail, R.id.txt_less_goods_code));
        assertEquals("退货商家： 好邻居便利店", text(detail, R.id.txt_name));
        ListView goods = detail.findViewById(R.id.lay_ordergoods).findViewById(R.id.listview);
        idle();
        assertEquals("[奥利奥夹心饼干 97g, 2盒, ￥6.50]", texts(goods.getChildAt(0)).toString());
    }

    @Test
    public void pickingDatesAfterPagingReloadsFromTheFirstPage() {
        login();
        // Eleven reports are one more than a page of ten, so paging has a second page to load.
        for (int i = 0; i < 11; i++) {
            object(call(RequestUtil::postlack, "orderid", ORDER,
                    "items", "[{\"itemid\":\"20001\",\"standardid\":\"20001-1\",\"count\":1}]"));
        }
        Activity lacks = open(LessGoodsActivity.class);
        ListView list = listOf(lacks);
        // rows leaves out header and footer views, so it counts reports only.
        await(() -> rows(list) == 10);
        pullUp(lacks);
        await(() -> rows(list) == 11);
        lacks.findViewById(R.id.img_date).performClick();
        idle();
        // Confirms the date dialog with its preset choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_ok).performClick();
        // this month holds all eleven reports: its first page of ten replaces the list
        await(() -> rows(list) == 10);
    }

    private static int rows(ListView list) {
        // With one header and one footer, an adapter count of 12 gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void countsAReportMayHold() {
        login();
        Activity add = reportFromOrder(0);
        ListView list = add.findViewById(R.id.listview);

        // nothing short: refused before sending
        add.findViewById(R.id.btn_click).performClick();
        awaitToast("缺货数量为0,不能提交");

        // more than was ordered (2 箱): the server refuses and the screen stays
        idle();
        // A count of 3 箱 is more than the 2 ordered.
        setCount(list.getChildAt(0), "3");
        add.findViewById(R.id.btn_click).performClick();
        awaitToast("少货数量不能超过订货数量");
        // The refusal leaves the add screen open.
        assertFalse(add.isFinishing());

        // the same goods cannot be added twice; another one can
        add.findViewById(R.id.ll_add_less_goods).performClick();
        // Checks which screen was started before next consumes that start.
        assertEquals(ChooseLessGoodsActivity.class.getName(), shadowOf(add).peekNextStartedActivity().getComponent().getClassName());
        Activity choose = next(add);
        ListView goods = choose.findViewById(R.id.listview);
        idle();
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        // Feeds the chooser's result intent to the add screen by hand, as its activity result.
        shadowOf(add).receiveResult(new Intent(add, ChooseLessGoodsActivity.class), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // Picking cola again, which is already row 0, is refused with a toast.
        awaitToast("商品已经存在");

        add.findViewById(R.id.ll_add_less_goods).performClick();
        Activity choose2 = next(add);
        ListView goods2 = choose2.findViewById(R.id.listview);
        idle();
        goods2.performItemClick(goods2.getChildAt(1), 1, 1);
        shadowOf(add).receiveResult(new Intent(add, ChooseLessGoodsActivity.class), Activity.RESULT_OK, shadowOf(choose2).getResultIntent());
        idle();
        // The biscuits are appended after cola as row 1.
        assertEquals("奥利奥夹心饼干 97g", text(list.getChildAt(1), R.id.txt_name));

        // a count in the small unit: 30 瓶 of the 2 箱 (48 瓶) ordered
        list.getChildAt(0).findViewById(R.id.txt_unit_1).performClick();
        setCount(list.getChildAt(0), "30");
        // The row now prices in 瓶: ￥75.00 for 30 of them, which is ￥2.50 a 瓶.
        assertEquals("￥75.00/瓶", text(list.getChildAt(0), R.id.txt_price));
        setCount(list.getChildAt(1), "2");
        add.findViewById(R.id.btn_click).performClick();
        awaitToast("提交成功");
        // The newest report is first; its detail keeps the items in the order they were added.
        String lackid = array(call(RequestUtil::getlacklist)).get(0).getAsJsonObject().get("lackid").getAsString();
        JsonArray items = object(call(RequestUtil::getlackdetail, "lackid", lackid)).getAsJsonArray("items");
        assertEquals(2, items.size());
        assertEquals("10001-1", items.get(0).getAsJsonObject().get("standardid").getAsString());
        // The count is stored as 30, in the small unit that was chosen.
        assertEquals(30, items.get(0).getAsJsonObject().get("count").getAsInt());
        assertEquals("20001-1", items.get(1).getAsJsonObject().get("standardid").getAsString());
        assertEquals(2, items.get(1).getAsJsonObject().get("count").getAsInt());
    }
}
