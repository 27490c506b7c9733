/*
 * Robolectric tests of the messages screen, which is opened from the main screen's message layout
 * and shows its rows in a pull-to-refresh list. The helpers read that list: they count its data
 * rows through the header-wrapping adapter, count the unread dots after a forced re-layout, and
 * drive pulls with made-up touch events. They also find the personal tab's badge by walking the
 * tab host's views. Each test seeds or logs in first, then opens the list and waits for rows
 * before it touches anything. It checks paging in both directions, read-all, and opening one
 * message, including a detail restored with its static state cleared.
 */
package com.tallarel.supermarket.message;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.Message;
import com.tallarel.supermarket.ui.activities.MessageDetailActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageTest extends ShopTestBase {

    /**
     * Clicks the entry on the main screen and takes the activity that click started. It waits only
     * until some row exists, so callers still wait for the exact count they expect.
     */
    private Activity openMessages(Activity main) {
        main.findViewById(R.id.message_layout).performClick();
        Activity messages = next(main);
        await(() -> rows(messages) > 0);
        return messages;
    }

    private static ListView list(Activity messages) {
        return ((PullToRefreshListView) messages.findViewById(R.id.listview)).getRefreshableView();
    }

    private static int rows(Activity messages) {
        // The wrapped adapter holds only the messages, so header and footer views of the
        // refreshable list are not counted.
        return ((HeaderViewListAdapter) list(messages).getAdapter()).getWrappedAdapter().getCount();
    }

    /** Lays the list out again and counts the rows that show the unread dot. */
    private static int unread(Activity messages) {
        ListView list = list(messages);
        // Exact specs with the current width and height keep the size unchanged while the children
        // are rebound to the adapter's present data. Only laid-out children are counted, so rows
        // scrolled out of view never add to the total.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View dot = list.getChildAt(i).findViewById(R.id.img_unread);
            // Children without the dot, such as header or footer views, give null and are skipped.
            if (dot != null && dot.getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }

    /** A finger pulls the list down at its top, or up at its bottom. */
    private static void pull(Activity messages, boolean up) {
        PullToRefreshListView pull = messages.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        // Direction 1 scrolls toward the list's end, which is where pulling up starts; -1 scrolls
        // toward its top.
        int direction = up ? 1 : -1;
        // Each step scrolls half a height, and the cap of 100 ends the loop even if the list keeps
        // reporting that it can scroll.
        for (int i = 0; i < 100 && list.canScrollList(direction); i++) {
            list.scrollListBy(direction * list.getHeight() / 2);
        }
        // With a height of 800, pulling up runs from 780 to 480 by way of 630, while pulling down
        // runs from 20 to 320 by way of 170.
        float from = up ? pull.getHeight() - 20 : 20;
        float to = up ? from - 300 : from + 300;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** The badge of the personal tab. */
    private static TextView tabBadge(Activity main) {
        List<View> badges = new ArrayList<>();
        // Collection is depth-first in layout order, so index 3 is the fourth tab's badge; with
        // fewer than four badges, get throws.
        collect(main.findViewById(android.R.id.tabhost), R.id.txt_tab_count, badges);
        return (TextView) badges.get(3);
    }

    private static void collect(View root, int id, List<View> out) {
        // The root is added before its children are visited, so parents come ahead of their
        // descendants in the list.
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), id, out);
            }
        }
    }

    private static void awaitBadge(Activity main, String count) {
        // The badge is looked up again on each poll, and it must be both visible and show exactly
        // this count.
        await(() -> tabBadge(main).getVisibility() == View.VISIBLE && count.equals(tabBadge(main).getText().toString()));
    }

    @Test
    public void listPagesUpAndDown() {
        // Nine messages are sent here, yet the first page holds ten rows and paging brings the
        // total to twelve, so the server already has messages of its own.
        for (int i = 1; i <= 9; i++) {
            server.sendMessage(1, "通知" + i, "第" + i + "条通知");
        }
        Activity messages = openMessages(login());
        PullToRefreshListView pull = messages.findViewById(R.id.listview);
        await(() -> rows(messages) == 10);
        // BOTH lets a pull at either end load data, either a refresh from the top or the next page
        // from the bottom.
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

        pull(messages, true);
        await(() -> rows(messages) == 12);
        // getItemAtPosition counts the list's header views, unlike rows.
        assertEquals("系统公告", ((Message) list(messages).getItemAtPosition(12)).getMessagetitle());
        pull(messages, true);
        awaitToast("无更多消息");
        assertEquals(12, rows(messages));
        // Once the server has no more, the list drops to PULL_FROM_START, so a pull at the bottom
        // no longer asks for a page.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

        pull(messages, false);
        // Pulling down reloads only the first page of ten and gives back BOTH. The wait also
        // covers the end of refreshing, so the mode is read after the refresh has settled.
        await(() -> rows(messages) == 10 && !pull.isRefreshing());
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
    }

    @Test
    public void readAllHidesTheBadges() {
        Activity main = login();
        // After login the server reports three unread messages, and the badge must show them
        // before the list is opened.
        awaitBadge(main, "3");
        Activity messages = openMessages(main);
        await(() -> rows(messages) == 3);
        assertEquals(3, unread(messages));

        messages.findViewById(R.id.read_all_text).performClick();
        await(() -> tabBadge(main).getVisibility() == View.GONE);
        // Read-all clears both the tab badge and the count on the message entry.
        assertEquals(View.GONE, main.findViewById(R.id.txt_message_num).getVisibility());
        await(() -> unread(messages) == 0);
    }

    @Test
    public void messageOpensItsDetailAndIsRead() throws Exception {
        Activity main = login();
        awaitBadge(main, "3");
        Activity messages = openMessages(main);
        await(() -> rows(messages) == 3);
        ListView list = list(messages);
        // Position 1 is a ListView position, so header views are counted in it.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Activity detail = next(messages);
        assertTrue(detail instanceof MessageDetailActivity);
        TextView title = detail.findViewById(R.id.txt_title);
        await(() -> "红包到账".equals(title.getText().toString()));
        assertEquals("您获得5元新店红包，满100元可用。", ((TextView) detail.findViewById(R.id.txt_content)).getText().toString());
        // Opening the detail lowers the badge from 3 to 2.
        awaitBadge(main, "2");

        // Pausing and resuming the list screen makes it show the read state: two dots stay.
        controllerOf(messages).pause().resume();
        assertEquals(2, unread(messages));

        // the detail comes back after its process died: nothing kept in memory survives
        Field kept = MessageDetailActivity.class.getDeclaredField("msg");
        // Passing null as the target works only because msg is a static field. Clearing it makes
        // the recreated detail find its title without the object it kept.
        kept.setAccessible(true);
        kept.set(null, null);
        Activity restored = (Activity) controllerOf(detail).recreate().get();
        TextView again = restored.findViewById(R.id.txt_title);
        await(() -> "红包到账".equals(again.getText().toString()));
    }
}
