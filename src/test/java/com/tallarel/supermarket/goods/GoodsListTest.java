/*
 * Robolectric tests for the two goods-list screens. Each screen opens with an Intent whose extras
 * pick what it loads: activityType for TypeGoodListActivity, and activitypid, desc and title for
 * ZhuanQuGoodListActivity. Tests wait for the list to fill, lay out the window at 1080 by 6000 so
 * rows exist, and then check titles, sort tabs, paging mode, combo rows, recycled rows and the
 * zone's cart tip. Goods are read through CategoryTest's names and row helpers. Two tests change
 * the server's data through reflection before login, so the screens load states the normal data
 * lacks.
 */
package com.tallarel.supermarket.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.ui.activities.TypeGoodListActivity;
import com.tallarel.supermarket.ui.activities.ZhuanQuGoodListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The goods lists: TypeGoodListActivity (activity types, combos, history) and ZhuanQuGoodListActivity. */
public class GoodsListTest extends ShopTestBase {

    private Activity typeList(String activityType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TypeGoodListActivity.class);
        intent.putExtra("activityType", activityType);
        return open(TypeGoodListActivity.class, intent);
    }

    private Activity zone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhuanQuGoodListActivity.class);
        // Selects the zone to load; desc and title are shown on screen as given, as
        // zoneListsItsGoodsAndTipFollowsTheCart checks.
        intent.putExtra("activitypid", "50001");
        intent.putExtra("desc", "本专区商品满100元赠海天蚝油一瓶");
        intent.putExtra("title", "调味品买赠专区");
        return open(ZhuanQuGoodListActivity.class, intent);
    }

    private static PullToRefreshListView list(Activity a) {
        return a.findViewById(R.id.listview);
    }

    private static void layout(Activity a) {
        // The decor view is the whole window, so measuring it sizes the list and its rows.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    private static List<String> combos(Activity a) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = list(a).getRefreshableView().getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            // Only Combine items count, which leaves out plain goods rows.
            if (ad.getItem(i) instanceof Combine) {
                out.add(((Combine) ad.getItem(i)).getCombined_name());
            }
        }
        return out;
    }

    /** The stand-in server's store, to set up states that its seed data does not have. */
    private JsonObject store() throws Exception {
        // Reflection reaches the server's private db field. The returned object is the live store,
        // so callers must change it before the screen loads.
        Field f = server.getClass().getDeclaredField("db");
        f.setAccessible(true);
        return (JsonObject) f.get(server);
    }

    @Test
    public void activityTypeListShowsItsGoodsUnderItsTitle() {
        login();
        Activity a = typeList("price");
        await(() -> CategoryTest.names(list(a)).equals(Arrays.asList("青岛啤酒 经典 500ml")));
        layout(a);
        assertEquals("特价优惠", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(Arrays.asList("销量", "最新", "人气", "价格"), texts(a.findViewById(R.id.ll_tab)));
        // a short first page is the last one
        assertEquals(PullToRefreshBase.Mode.DISABLED, list(a).getMode());
        assertEquals("无更多商品", ShadowToast.getTextOfLatestToast());

        // sorting keeps the list to the activity type
        int toasts = ShadowToast.shownToastCount();
        ((ViewGroup) a.findViewById(R.id.ll_tab)).getChildAt(3).findViewById(R.id.ll_tabs).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        // The sorted result still holds only the price-type goods.
        assertEquals(Arrays.asList("青岛啤酒 经典 500ml"), CategoryTest.names(list(a)));
    }

    @Test
    public void combinedListAddsAComboToTheCart() {
        login();
        Activity a = typeList("combined");
        await(() -> combos(a).equals(Arrays.asList("可乐薯片欢乐组合", "厨房粮油组合")));
        layout(a);
        assertEquals("套餐区", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        View row = CategoryTest.row(list(a), "可乐薯片欢乐组合");
        // Adds the whole combo to the cart in one tap.
        row.findViewById(R.id.img_goods_add).performClick();
        awaitToast("添加成功");
        // The one-element array lets the lambda set a flag, since locals it captures must be
        // effectively final.
        final boolean[] done = {false};
        // Reloads the cart from the server and calls back once done.
        MyApplication.getCartList(() -> done[0] = true);
        await(() -> done[0]);
        assertEquals(1, MyApplication.getGoods().size());
        // The cart entry carries the combo's activity id rather than its goods.
        assertEquals("40001", MyApplication.getGoods().get(0).getActivityid());
    }

    @Test
    public void comboWithASoldOutItemShowsNoStock() throws Exception {
        // the second goods of 厨房粮油组合 is sold out; its first one is not returnable
        for (com.google.gson.JsonElement g : store().getAsJsonArray("goods")) {
            // Item 30002 is set to no stock before login, so the combo list loads it that way.
            if (g.getAsJsonObject().get("itemid").getAsString().equals("30002")) {
                g.getAsJsonObject().addProperty("itemstock", 0);
            }
        }
        login();
        Activity a = typeList("combined");
        await(() -> combos(a).size() == 2);
        layout(a);
        // The grey overlay marks only the combo that holds the sold-out goods.
        assertEquals(View.GONE, CategoryTest.row(list(a), "可乐薯片欢乐组合").findViewById(R.id.grey_image).getVisibility());
        assertEquals(View.VISIBLE, CategoryTest.row(list(a), "厨房粮油组合").findViewById(R.id.grey_image).getVisibility());
    }

    @Test
    public void aComboRowShowsTheNextCombosPricesAndOpensOnATapNotAScroll() {
        login();
        Activity a = typeList("combined");
        await(() -> combos(a).size() == 2);
        layout(a);
        ListView lv = list(a).getRefreshableView();
        View row = CategoryTest.row(list(a), "可乐薯片欢乐组合");
        View grid = row.findViewById(R.id.goods_list);
        int[] at = new int[2];
        int[] origin = new int[2];
        grid.getLocationInWindow(at);
        lv.getLocationInWindow(origin);
        // Touches go to the ListView in its own coordinates, so the grid's centre is taken
        // relative to the list's window position.
        float x = at[0] - origin[0] + grid.getWidth() / 2f;
        float y = at[1] - origin[1] + grid.getHeight() / 2f;
        // Empties the queue of started activities, so only the touches below can add to it.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // what was started before
        }
        // dragging the list with the finger on the goods images opens nothing; a tap there opens the combo
        touch(lv, x, y, y - 200);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Ending where it began counts as a tap.
        touch(lv, x, y, y);
        assertEquals(GoodsDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the row rebound to a combo without an original price
        int position = lv.getPositionForView(row);
        ((Combine) lv.getAdapter().getItem(position + 1)).setOriginal_price(null);
        lv.getAdapter().getView(position + 1, row, lv);
        assertEquals("¥153.00/组", ((TextView) row.findViewById(R.id.current_price_text)).getText().toString());
        // With no original price the text is cleared, not left from the first combo.
        assertEquals("", ((TextView) row.findViewById(R.id.origin_price_text)).getText().toString());
    }

    /** A finger down at (x, y), moved to (x, toY) and lifted. */
    private static void touch(View view, float x, float y, float toY) {
        // Every event shares down time t. For y = 300 and toY = 100 the moves go through 260, 220,
        // 180, 140 and 100, 10 ms apart.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0));
        // Lets any click or start posted by the gesture run before the caller checks.
        idle();
    }

    @Test
    public void aRecycledGoodsRowDropsTheBadgeAndLimitThatTheNextGoodsLacks() {
        login();
        Activity a = typeList("discount");
        await(() -> CategoryTest.names(list(a)).equals(Arrays.asList("美汁源果粒橙 420ml")));
        ListView lv = list(a).getRefreshableView();
        ListAdapter ad = lv.getAdapter();
        int position = 0;
        // Steps past any items that are not Goods to find the juice's adapter position.
        while (!(ad.getItem(position) instanceof Goods)) {
            position++;
        }
        Goods juice = (Goods) ad.getItem(position);
        Locale locale = Locale.getDefault();
        // a device whose decimal separator is a comma
        Locale.setDefault(Locale.GERMANY);
        try {
            View row = ad.getView(position, null, lv);
            assertEquals(Arrays.asList("8.5折", "限购30瓶"), Arrays.asList(
                    ((TextView) row.findViewById(R.id.right_text_image)).getText().toString(),
                    ((TextView) row.findViewById(R.id.limit_count)).getText().toString()));
            // A limit of 0 must hide the limit text when the row is rebound.
            juice.getIteminfo().getActivityinfo().setLimit_num("0");
            ad.getView(position, row, lv);
            assertEquals(View.GONE, row.findViewById(R.id.limit_count).getVisibility());
            // No activity type must hide the discount badge as well.
            juice.getIteminfo().setItemactivitytype(null);
            ad.getView(position, row, lv);
            assertEquals(View.GONE, row.findViewById(R.id.right_text_image).getVisibility());
        } finally {
            // Restores the locale so later tests format as before.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void historyListHasNoSortTabs() {
        login();
        Activity a = typeList("history");
        await(() -> CategoryTest.names(list(a)).equals(Arrays.asList("可口可乐 330ml", "奥利奥夹心饼干 97g")));
        assertEquals("常购清单", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        // The history list hides the whole sort tab bar.
        assertEquals(View.GONE, a.findViewById(R.id.ll_tab).getVisibility());
    }

    @Test
    public void zoneListsItsGoodsAndTipFollowsTheCart() {
        login();
        Activity a = zone();
        TextView tip = a.findViewById(R.id.tip);
        // The tip fills in on its own, so the wait covers both the goods and the tip.
        await(() -> CategoryTest.names(list(a)).size() == 2 && tip.getText().length() > 0);
        layout(a);
        assertEquals("调味品买赠专区", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("本专区商品满100元赠海天蚝油一瓶", ((TextView) a.findViewById(R.id.txt_desc)).getText().toString());
        // Nothing is in the cart yet: 0.00 bought and 100.00 still to reach the gift.
        assertEquals("调味品买赠专区：已购0.00元，再购100.00元即可获赠海天蚝油一瓶", tip.getText().toString());
        assertEquals(Arrays.asList("老干妈风味豆豉 280g", "海天金标生抽 500ml"), CategoryTest.names(list(a)));
        // the best-selling first
        ((ViewGroup) a.findViewById(R.id.ll_tab)).getChildAt(0).findViewById(R.id.ll_tabs).performClick();
        // The sales tab reverses the default order of the two goods.
        await(() -> CategoryTest.names(list(a)).equals(Arrays.asList("海天金标生抽 500ml", "老干妈风味豆豉 280g")));
        layout(a);
        View row = CategoryTest.row(list(a), "海天金标生抽 500ml");
        // Adding one unit of the second kind brings the zone total to 112.00, past the 100.00
        // mark, so the tip switches to its reached wording.
        row.findViewById(R.id.txt_unit_2).performClick();
        row.findViewById(R.id.img_goods_add).performClick();
        await(() -> tip.getText().toString().equals("调味品买赠专区：已购112.00元，满100.00元可获赠海天蚝油一瓶"));
    }

    @Test
    public void emptyListsShowNoData() throws Exception {
        // the user has no orders yet and the zone no goods
        JsonObject db = store();
        // An empty orders array leaves the history list empty.
        db.add("orders", new JsonArray());
        // Emptying the first buy-and-get entry's goods leaves the zone empty.
        db.getAsJsonArray("buygets").get(0).getAsJsonObject().add("goods", new JsonArray());
        login();
        Activity history = typeList("history");
        await(() -> {
            // Layout runs inside each check, because the empty notice is only measurable after the
            // load finishes.
            layout(history);
            return texts(list(history)).equals(Arrays.asList("暂无数据"));
        });
        Activity z = zone();
        await(() -> {
            layout(z);
            return texts(list(z)).equals(Arrays.asList("暂无数据"));
        });
        // An empty zone turns pulling off.
        assertEquals(PullToRefreshBase.Mode.DISABLED, list(z).getMode());
    }
}
