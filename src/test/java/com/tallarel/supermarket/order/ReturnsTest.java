/*
 * Checks the returns screens: the list of return notes and one note's detail, and the path from
 * the shortage screen to the orders that may be returned. Both lists are awaited until the adapter
 * count reaches 3 and the item just past the header rows is non-null, so the data row has actually
 * been filled. Rows are opened with tapRow, and the next started activity is checked for its class
 * and its id extra.
 */
package com.tallarel.supermarket.order;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ui.activities.BackGoodsActivity;
import com.tallarel.supermarket.ui.activities.BackGoodsDetailActivity;
import com.tallarel.supermarket.ui.activities.CanBackListActivity;
import com.tallarel.supermarket.ui.activities.LessGoodsActivity;
import com.tallarel.supermarket.ui.activities.OrderDetailsActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReturnsTest extends OrderTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void returnsListAndDetail() {
        login();
        Activity backs = open(BackGoodsActivity.class);
        ListView list = listOf(backs);
        // A count alone could be met before the data arrives; requiring a non-null item at the
        // first position past the headers waits for the real row.
        await(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(list.getHeaderViewsCount()) != null);
        View row = row(list, 0);
        List<String> shown = texts(row);
        assertTrue(shown.toString(), shown.contains("退货单号"));
        // The value follows its label in view order, so the return number is the text right after
        // the label and must start with TH.
        assertTrue(shown.toString(), shown.get(shown.indexOf("退货单号") + 1).startsWith("TH"));
        assertTrue(shown.contains("共1件商品"));
        assertTrue(shown.contains("￥6.50"));

        tapRow(row);
        Activity detail = next(backs);
        assertTrue(detail instanceof BackGoodsDetailActivity);
        assertEquals(BACK, detail.getIntent().getStringExtra("id"));
        // The date field fills only when the detail data has arrived, so the other fields are read
        // after it is non-empty.
        await(() -> ((TextView) detail.findViewById(R.id.tev_back_date)).length() > 0);
        assertEquals("退货商家： 好邻居便利店", text(detail, R.id.tev_back_merchant));
        assertEquals(PHONE, text(detail, R.id.txt_phone));
        ListView goods = detail.findViewById(R.id.lay_ordergoods).findViewById(R.id.listview);
        // The goods list's child views exist only after idle() has let layout run.
        idle();
        assertEquals("[奥利奥夹心饼干 97g, 1盒, ￥6.50]", texts(goods.getChildAt(0)).toString());
    }

    @Test
    public void onlyCompletedOrdersCanBeReturned() {
        login();
        placeOrder();
        Activity lacks = open(LessGoodsActivity.class);
        lacks.findViewById(R.id.btn_add_back_goods).performClick();
        Activity canBack = next(lacks);
        assertTrue(canBack instanceof CanBackListActivity);
        ListView list = listOf(canBack);
        // the fresh order (state 0) is left out: status, shippingStatus and payStatus ask for delivered ones
        await(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(list.getHeaderViewsCount()) != null);
        View row = row(list, 0);
        // Only the seeded completed order is listed, so row 0 shows the completed status.
        assertTrue(texts(row).contains("已完成"));

        tapRow(row);
        Activity detail = next(canBack);
        assertTrue(detail instanceof OrderDetailsActivity);
        assertEquals(ORDER, detail.getIntent().getStringExtra("orderid"));
    }
}
