/*
 * Tests the complaint screen against the seeded order. The screen is opened with a JSON extra
 * naming that order and shows five complaint types in a RecyclerView. A commit without a chosen
 * type is refused with a toast, and the order's iscomplain flag, read back from the server, stays
 * 0. Tapping a type twice unselects it again. A commit with a type finishes the screen and sets
 * the flag to 1.
 */
package com.tallarel.supermarket.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ui.activities.ComplaintActivity;
import com.tallarel.supermarket.utils.RequestUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ComplaintTest extends OrderTestBase {

    @Test
    public void aComplaintNeedsAChosenType() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintActivity.class);
        // The extra is a JSON string that carries only the order id.
        intent.putExtra("order", "{\"orderid\":\"" + ORDER + "\"}");
        Activity complaint = open(ComplaintActivity.class, intent);
        RecyclerView types = complaint.findViewById(R.id.recyclerView);
        // Waits for the adapter and for all five type rows to be laid out, so getChildAt(0)
        // through getChildAt(4) exist.
        await(() -> types.getAdapter() != null && types.getChildCount() == 5);
        assertEquals("[配送不及时]", texts(types.getChildAt(0)).toString());

        complaint.findViewById(R.id.commit_text).performClick();
        awaitToast("请选择投诉类型");

        // a second tap takes the choice back
        View first = types.getChildAt(0).findViewById(R.id.select_layout);
        first.performClick();
        // Idling lets the adapter rebind, so the check mark shows the new selection.
        idle();
        assertEquals(View.VISIBLE, types.getChildAt(0).findViewById(R.id.img_selected).getVisibility());
        first.performClick();
        idle();
        assertEquals(View.GONE, types.getChildAt(0).findViewById(R.id.img_selected).getVisibility());
        // Clears the earlier toast, so the next wait must see a new one.
        ShadowToast.reset();
        complaint.findViewById(R.id.commit_text).performClick();
        awaitToast("请选择投诉类型");
        assertFalse(complaint.isFinishing());
        // After two refusals the server's flag for the seeded order, the first entry of the order
        // list, is still 0.
        assertEquals(0, array(call(RequestUtil::getorderlist)).get(0).getAsJsonObject().get("iscomplain").getAsInt());

        // the same order is complained of once only
        types.getChildAt(2).findViewById(R.id.select_layout).performClick();
        complaint.findViewById(R.id.commit_text).performClick();
        awaitToast("提交成功");
        // Success closes the screen.
        assertTrue(complaint.isFinishing());
        assertEquals(1, array(call(RequestUtil::getorderlist)).get(0).getAsJsonObject().get("iscomplain").getAsInt());
    }
}
