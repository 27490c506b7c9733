/*
 * Checks the fee list and the apply flow. openFees logs in and waits until the list shows a known
 * fee; row finds a fee's row by its texts; detail taps that row's button and takes the started
 * activity; find collects the apply dialog's inputs and its confirm view. One test fills the
 * dialog and confirms, then, after the list reloads on resume, sees the fee marked applied, whose
 * detail button no longer opens a dialog. The other leaves fields empty and gets one prompt per
 * missing field with the dialog still open, and after a pull refresh finds the fee still
 * unapplied.
 */
package com.tallarel.supermarket.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvirel.framework.view.FeeDialog;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.ui.activities.FeeActivity;
import com.tallarel.supermarket.ui.activities.FeeDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Fees: the list, a fee's detail, and applying for it through the dialog. */
public class FeeTest extends ShopTestBase {
    private FeeActivity fees;

    private ListView openFees() {
        login();
        fees = open(FeeActivity.class);
        ListView list = ((PullToRefreshListView) fees.findViewById(R.id.listview)).getRefreshableView();
        // Rows arrive after an asynchronous load, so the wait keys on one fee's name being shown.
        await(() -> texts(list).contains("冰柜电费补贴"));
        return list;
    }

    /** The row of the fee with this name. */
    private static View row(ListView list, String name) {
        // Only children currently laid out are searched, so a fee scrolled out of view is reported
        // as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    /** Opens the detail of a fee through its row's button. */
    private FeeDetailActivity detail(ListView list, String name) {
        row(list, name).findViewById(R.id.btn_submit).performClick();
        return (FeeDetailActivity) next(fees);
    }

    /** The dialog's views that are EditTexts or the text views with the given text. */
    private static List<TextView> find(View view, String text, List<TextView> out) {
        // By precedence this reads EditText, or TextView with matching text; the depth-first walk
        // keeps layout order, which the tests rely on as [first input, second input, confirm].
        if (view instanceof EditText || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
        return out;
    }

    @Test
    public void applyingThroughTheDetailChangesTheFeeState() {
        ListView list = openFees();
        assertEquals("[新品陈列费, 门店主通道端架, 200元/月, 去看看]", texts(row(list, "新品陈列费")).toString());
        FeeDetailActivity detail = detail(list, "新品陈列费");
        assertEquals("[新品陈列费, 新品陈列费, 门店主通道端架, 200元/月, 新品在主通道端架陈列满一个月，按月补贴陈列费。, 立即申请]",
                texts(detail.getWindow().getDecorView()).toString());

        detail.findViewById(R.id.btn_submit).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FeeDialog && dialog.isShowing());
        List<TextView> views = find(dialog.getWindow().getDecorView(), "确定", new ArrayList<>());
        views.get(0).setText("120");
        views.get(1).setText("50000");
        views.get(2).performClick();
        awaitToast("申请成功");
        assertTrue(detail.isFinishing());

        // Pausing and resuming the list screen makes it fetch again, which is how the applied
        // state reaches the row.
        controllerOf(fees).pause().resume();
        await(() -> texts(row(list, "新品陈列费")).contains("已申请"));
        FeeDetailActivity again = detail(list, "新品陈列费");
        assertEquals("已申请", ((TextView) again.findViewById(R.id.btn_submit)).getText().toString());
        // Resetting first means any dialog seen afterwards would be new, so a null proves the
        // applied fee's button opened none.
        ShadowDialog.reset();
        again.findViewById(R.id.btn_submit).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("去看看", ((TextView) row(list, "冰柜电费补贴").findViewById(R.id.btn_submit)).getText().toString());
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingIsApplied() {
        ListView list = openFees();
        FeeDetailActivity detail = detail(list, "冰柜电费补贴");
        detail.findViewById(R.id.btn_submit).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<TextView> views = find(dialog.getWindow().getDecorView(), "确定", new ArrayList<>());
        views.get(2).performClick();
        // Validation goes field by field in order: with both fields empty the first field's prompt
        // shows, and filling that field moves the prompt on to the second.
        assertEquals("请输入店铺面积", ShadowToast.getTextOfLatestToast());
        views.get(0).setText("80");
        views.get(2).performClick();
        assertEquals("请输入月营业额", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(detail.isFinishing());

        ((PullToRefreshListView) fees.findViewById(R.id.listview)).setRefreshing();
        awaitToast("无更多记录");
        await(() -> !((PullToRefreshListView) fees.findViewById(R.id.listview)).isRefreshing());
        assertEquals("去看看", ((TextView) row(list, "冰柜电费补贴").findViewById(R.id.btn_submit)).getText().toString());
    }
}
