package com.tallarel.supermarket.goods;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.ui.activities.TypeGoodListActivity;
import com.tallarel.supermarket.ui.activities.ZhuanQuGoodListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The goods lists: TypeGoodListActivity (activity types, combos, history) and ZhuanQuGoodListActivity. */
public class GoodsListTest extends ShopTestBase {

    private Activity typeList(String activityType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TypeGoodListActivity.class);
        intent.putExtra("activityType", activityType);
        return open(TypeGoodListActivity.class, intent);
    }

    private Activity zone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhuanQuGoodListActivity.class);
        intent.putExtra("activitypid", "50001");
        intent.putExtra("desc", "本专区商品满100元赠海天蚝油一瓶");
        intent.putExtra("title", "调味品买赠专区");
        return open(ZhuanQuGoodListActivity.class, intent);
    }

    private static PullToRefreshListView list(Activity a) {
        return a.findViewById(R.id.listview);
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    private static List<String> combos(Activity a) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = list(a).getRefreshableView().getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof Combine) {
                out.add(((Combine) ad.getItem(i)).getCombined_name());
            }
        }
        return out;
    }

    /** The stand-in server's store, to set up states that its seed data does not have. */
    private JsonObject store() throws Exception {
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
        row.findViewById(R.id.img_goods_add).performClick();
        awaitToast("添加成功");
        final boolean[] done = {false};
        MyApplication.getCartList(() -> done[0] = true);
        await(() -> done[0]);
        assertEquals(1, MyApplication.getGoods().size());
        assertEquals("40001", MyApplication.getGoods().get(0).getActivityid());
    }

    @Test
    public void comboWithASoldOutItemShowsNoStock() throws Exception {
        // the second goods of 厨房粮油组合 is sold out; its first one is not returnable
        for (com.google.gson.JsonElement g : store().getAsJsonArray("goods")) {
            if (g.getAsJsonObject().get("itemid").getAsString().equals("30002")) {
                g.getAsJsonObject().addProperty("itemstock", 0);
            }
        }
        login();
        Activity a = typeList("combined");
        await(() -> combos(a).size() == 2);
        layout(a);
        assertEquals(View.GONE, CategoryTest.row(list(a), "可乐薯片欢乐组合").findViewById(R.id.grey_image).getVisibility());
        assertEquals(View.VISIBLE, CategoryTest.row(list(a), "厨房粮油组合").findViewById(R.id.grey_image).getVisibility());
    }

    @Test
    public void historyListHasNoSortTabs() {
        login();
        Activity a = typeList("history");
        await(() -> CategoryTest.names(list(a)).equals(Arrays.asList("可口可乐 330ml", "奥利奥夹心饼干 97g")));
        assertEquals("常购清单", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_tab).getVisibility());
    }

    @Test
    public void zoneListsItsGoodsAndTipFollowsTheCart() {
        login();
        Activity a = zone();
        TextView tip = a.findViewById(R.id.tip);
        await(() -> CategoryTest.names(list(a)).size() == 2 && tip.getText().length() > 0);
        layout(a);
        assertEquals("调味品买赠专区", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("本专区商品满100元赠海天蚝油一瓶", ((TextView) a.findViewById(R.id.txt_desc)).getText().toString());
        assertEquals("调味品买赠专区：已购0.00元，再购100.00元即可获赠海天蚝油一瓶", tip.getText().toString());
        assertEquals(Arrays.asList("老干妈风味豆豉 280g", "海天金标生抽 500ml"), CategoryTest.names(list(a)));
        // the best-selling first
        ((ViewGroup) a.findViewById(R.id.ll_tab)).getChildAt(0).findViewById(R.id.ll_tabs).performClick();
        await(() -> CategoryTest.names(list(a)).equals(Arrays.asList("海天金标生抽 500ml", "老干妈风味豆豉 280g")));
        layout(a);
        View row = CategoryTest.row(list(a), "海天金标生抽 500ml");
        row.findViewById(R.id.txt_unit_2).performClick();
        row.findViewById(R.id.img_goods_add).performClick();
        await(() -> tip.getText().toString().equals("调味品买赠专区：已购112.00元，满100.00元可获赠海天蚝油一瓶"));
    }

    @Test
    public void emptyListsShowNoData() throws Exception {
        // the user has no orders yet and the zone no goods
        JsonObject db = store();
        db.add("orders", new JsonArray());
        db.getAsJsonArray("buygets").get(0).getAsJsonObject().add("goods", new JsonArray());
        login();
        Activity history = typeList("history");
        await(() -> {
            layout(history);
            return texts(list(history)).equals(Arrays.asList("暂无数据"));
        });
        Activity z = zone();
        await(() -> {
            layout(z);
            return texts(list(z)).equals(Arrays.asList("暂无数据"));
        });
        assertEquals(PullToRefreshBase.Mode.DISABLED, list(z).getMode());
    }
}
