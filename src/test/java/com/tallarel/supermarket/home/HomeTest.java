/*
 * Checks the home tab of the main screen after login. awaitHome polls until the home RecyclerView
 * has all ten rows, the announcement, the last category and the banner adapter. Tests then tap
 * banners, section links, goods, combos and entry shortcuts, and read the next started activity
 * from Robolectric's shadow or inspect the after-sale dialog. The helpers all, marquee and
 * shownPage walk the view tree to find repeated views, the marquee texts and the visible banner
 * page. One test changes the default locale and rebinds adapters by reflection, and restores the
 * locale in finally.
 */
package com.tallarel.supermarket.home;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sunfusheng.marqueeview.MarqueeView;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.adapter.HomeTypeCombineItemAdapter;
import com.tallarel.supermarket.adapter.HomeTypeItemAdapter;
import com.tallarel.supermarket.cart.CartTest;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.ShoppingCarGoods;
import com.tallarel.supermarket.eneity.TellInfo;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.ui.activities.MessageActivity;
import com.tallarel.supermarket.ui.activities.OrdersActivity;
import com.tallarel.supermarket.ui.activities.ScanActivity;
import com.tallarel.supermarket.ui.activities.SearchActivity;
import com.tallarel.supermarket.ui.activities.TypeGoodListActivity;
import com.tallarel.supermarket.ui.activities.WebActivity;

import com.google.gson.Gson;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ShopTestBase {
    /**
     * The first marquee text; its presence shows that the announcement has been bound.
     */
    private static final String ANNOUNCEMENT = "端午节期间订单正常配送，请提前备货。";

    /** The home list once every request of the round has answered (10 rows: header, 8 sections, categories). */
    private static RecyclerView awaitHome(Activity main) {
        RecyclerView list = main.findViewById(R.id.home_recyclerView);
        // The row count alone is not enough, because rows exist before their contents. The
        // announcement, the category name and the pager's adapter are each checked so that every
        // part of the round has been bound.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10
                && texts(list).contains(ANNOUNCEMENT) && texts(list).contains("粮油调味")
                && ((ViewPager) list.findViewById(R.id.viewpager)).getAdapter() != null);
        return list;
    }

    private static List<String> marquee(View home) {
        MarqueeView marquee = home.findViewById(R.id.marqueeView);
        List<String> out = new ArrayList<>();
        // Reads the marquee's child views in order, one text per child, so the list reflects what
        // was actually bound.
        for (int i = 0; i < marquee.getChildCount(); i++) {
            out.add(((TextView) marquee.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /** The views with this id under the given one, in order. */
    private static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        // Depth-first, parent before children, so matches come in tree order; the root itself is
        // included when its id matches.
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    private static Intent started(Activity from, Class<?> cls) {
        // Consumes the next started intent, so successive calls check successive starts in order.
        // It fails when nothing was started or when a different activity was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsBannersAnnouncementSectionsAndCategories() {
        Activity main = login();
        RecyclerView home = awaitHome(main);
        ViewPager banners = home.findViewById(R.id.viewpager);
        // The pager reports 2000 pages while the dot row holds two dots, so the page count is not
        // the number of banners.
        assertEquals(2000, banners.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.ly_dots)).getChildCount());
        assertEquals(Arrays.asList(ANNOUNCEMENT, "奥利奥夹心饼干新品上架，欢迎订购。", "订货时间调整为每天8:00-22:00。"), marquee(home));
        List<String> texts = texts(home);
        assertTrue(texts.containsAll(Arrays.asList("调味品买赠专区", "德芙丝滑牛奶巧克力 43g", "青岛啤酒 经典 500ml", "限购2箱", "¥4.00",
                "8.5折", "可乐薯片欢乐组合", "¥11.50", "可口可乐 330ml", "奥利奥夹心饼干 97g", "农夫山泉 550ml", "旺旺雪饼 84g",
                "饮料酒水", "休闲食品", "粮油调味")));
        // The unread-message badge sits on the main screen, outside the home list.
        assertEquals("3", ((TextView) main.findViewById(R.id.txt_message_num)).getText().toString());
    }

    @Test
    public void bannerTapOpensItsGoodsOrPage() {
        Activity main = login();
        RecyclerView home = awaitHome(main);
        ViewPager banners = home.findViewById(R.id.viewpager);
        shownPage(banners).performClick();
        assertEquals("10001", started(main, GoodsDetailActivity.class).getStringExtra("itemid"));

        // Moves one page without animation, then idles so the pager's scroll position settles
        // before shownPage looks for the page.
        banners.setCurrentItem(banners.getCurrentItem() + 1, false);
        idle();
        shownPage(banners).performClick();
        assertEquals(server.getBaseUrl() + "/agreement.html", started(main, WebActivity.class).getStringExtra("url"));
    }

    private static View shownPage(ViewPager pager) {
        // Measures and lays out the pager at a fixed 320 by 160 so its pages get positions. The
        // shown page is the child whose left edge equals the horizontal scroll; for example, with
        // scrollX 640 it is the child whose left is 640.
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 160);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // No child sits at the scroll position, so the pager had no page laid out for its current
        // item.
        throw new AssertionError("no page shown");
    }

    @Test
    public void moreOpensTheListOfThatSectionWhereGoodsGoToTheCart() {
        Activity main = login();
        RecyclerView home = awaitHome(main);
        List<String> types = new ArrayList<>();
        // There is one "more" link per section, in tree order. Each tap's intent carries that
        // section's activityType, so the expected list fixes the order of the eight sections.
        for (View more : all(home, R.id.more_text)) {
            more.performClick();
            types.add(started(main, TypeGoodListActivity.class).getStringExtra("activityType"));
        }
        assertEquals(Arrays.asList("red", "price", "discount", "combined", "hot", "newGoods", "renew", "clearance"), types);

        // The second link, the price section, opens a list whose add button puts goods into
        // MyApplication's cart.
        all(home, R.id.more_text).get(1).performClick();
        Activity list = next(main);
        ListView rows = list.findViewById(android.R.id.list);
        await(() -> texts(rows).contains("青岛啤酒 经典 500ml"));
        // findViewById returns the first add button under the list, which is the first row's.
        rows.findViewById(R.id.img_goods_add).performClick();
        awaitToast("添加成功");
        List<String> cart = new ArrayList<>();
        for (ShoppingCarGoods g : MyApplication.getGoods()) {
            cart.add(g.getIteminfo().getItemid());
        }
        // The cart holds exactly one entry, the first row's goods id.
        assertEquals(Arrays.asList("10004"), cart);
    }

    @Test
    public void goodsAndComboOpenTheirDetail() {
        Activity main = login();
        RecyclerView home = awaitHome(main);
        View beer = null;
        View combo = null;
        // Goods and combos share the goods_name id, so both are found in one pass. The parent of
        // each name is the cell the test taps.
        for (View name : all(home, R.id.goods_name)) {
            String text = ((TextView) name).getText().toString();
            if (text.equals("青岛啤酒 经典 500ml")) {
                beer = name;
            } else if (text.equals("可乐薯片欢乐组合")) {
                combo = name;
            }
        }
        ((View) beer.getParent()).performClick();
        assertEquals("10004", started(main, GoodsDetailActivity.class).getStringExtra("itemid"));
        ((View) combo.getParent()).performClick();
        Intent intent = started(main, GoodsDetailActivity.class);
        assertEquals("10001", intent.getStringExtra("itemid"));
        // A combo opens the detail of its goods id and also passes the combo under combine, as
        // text that contains its name.
        assertTrue(intent.getStringExtra("combine").contains("可乐薯片欢乐组合"));
    }

    @Test
    public void entriesOpenTheirScreens() {
        Activity main = login();
        RecyclerView home = awaitHome(main);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        home.findViewById(R.id.my_orders_layout).performClick();
        // The orders entry passes the after-sale telephone data as JSON under tellInfo, which is
        // parsed here with Gson.
        TellInfo tell = new Gson().fromJson(started(main, OrdersActivity.class).getStringExtra("tellInfo"), TellInfo.class);
        assertEquals("400-800-1234", tell.getSales().getTel());
        home.findViewById(R.id.regular_list_layout).performClick();
        assertEquals("history", started(main, TypeGoodListActivity.class).getStringExtra("activityType"));
        main.findViewById(R.id.ll_search).performClick();
        started(main, SearchActivity.class);
        main.findViewById(R.id.img_scan).performClick();
        started(main, ScanActivity.class);
        main.findViewById(R.id.message_layout).performClick();
        started(main, MessageActivity.class);

        // The category shortcut and the bottom "more" link both switch the tab host to tab 1.
        // After returning to tab 0, the home list is awaited and looked up again before the second
        // tap.
        home.findViewById(R.id.goods_category_layout).performClick();
        idle();
        assertEquals(1, tabs.getCurrentTab());
        tabs.setCurrentTab(0);
        idle();
        home = awaitHome(main);
        home.findViewById(R.id.bottom_more_text).performClick();
        idle();
        assertEquals(1, tabs.getCurrentTab());
    }

    @Test
    public void afterSaleListsTelephonesAndDialsTheChosenOne() {
        Activity main = login();
        RecyclerView home = awaitHome(main);
        // the telephones come with their own request, which may answer after the home's content
        CartTest.settle();
        // The dialog is found by its tag, TellListDialog, in the framework fragment manager.
        home.findViewById(R.id.after_sale_layout).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("TellListDialog");
        assertTrue(dialog.getDialog().isShowing());
        View content = dialog.getView();
        assertEquals("客服电话：400-800-1234", ((TextView) content.findViewById(R.id.sales_text)).getText().toString());
        ListView departs = content.findViewById(R.id.list);
        // Lays the list out at most 470 px tall so its rows exist. texts then reads each
        // department's name and number alternately.
        departs.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        departs.layout(0, 0, 320, departs.getMeasuredHeight());
        assertEquals(Arrays.asList("配送部：", "021-55550101", "财务部：", "021-55550102", "售后部：", "021-55550103"), texts(departs));

        // Position 1 is the second department. The tap starts ACTION_DIAL with a tel: URI of that
        // number, which opens the dialer without placing the call.
        departs.performItemClick(departs.getChildAt(1), 1, 1);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-55550102", dial.getDataString());

        content.findViewById(R.id.txt_cancel).performClick();
        idle();
        // After cancel, the dialog is either released or hidden. The second tap must show it again
        // from the same fragment.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        home.findViewById(R.id.after_sale_layout).performClick();
        idle();
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void sectionRowsBindUnderACommaLocaleAWholeComboPriceAndGoodsWithoutAType() throws Exception {
        Locale locale = Locale.getDefault();
        // a device whose decimal separator is a comma
        Locale.setDefault(Locale.GERMANY);
        // The try restores the default locale even when an assertion fails, because
        // Locale.setDefault is JVM-wide and would leak into later tests.
        try {
            RecyclerView home = awaitHome(login());
            assertTrue(texts(home).containsAll(Arrays.asList("¥4.00", "¥4.50", "¥11.50")));

            // the combo priced 12 by the server, and the beer, with its activity period, sent without an activity type
            for (View v : all(home, R.id.recyclerView)) {
                RecyclerView.Adapter<?> adapter = ((RecyclerView) v).getAdapter();
                // Reaches each section adapter's private mResults by reflection and changes the
                // bound items in place. notifyDataSetChanged then makes the rows rebind from the
                // changed objects.
                Field results = adapter.getClass().getDeclaredField("mResults");
                results.setAccessible(true);
                for (Object item : (List<?>) results.get(adapter)) {
                    if (adapter instanceof HomeTypeCombineItemAdapter) {
                        ((Combine) item).setCurrent_price("12");
                    } else if (adapter instanceof HomeTypeItemAdapter && ((Goods) item).getIteminfo().getItemid().equals("10004")) {
                        ((Goods) item).getIteminfo().setItemactivitytype(null);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // Measures and lays out again at the current size so the notified adapters rebind
            // their rows before texts are read.
            home.measure(View.MeasureSpec.makeMeasureSpec(home.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(home.getHeight(), View.MeasureSpec.EXACTLY));
            home.layout(home.getLeft(), home.getTop(), home.getRight(), home.getBottom());
            List<String> texts = texts(home);
            // A whole price of 12 must still show two decimals, and goods without an activity type
            // lose their purchase-limit label.
            assertTrue(texts.contains("¥12.00"));
            assertFalse(texts.contains("限购2箱"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void pullDownReloadsTheHome() {
        Activity main = login();
        awaitHome(main);
        // The message added on the server shows in the marquee only after a pull-to-refresh, and
        // the assertion places it second, after the announcement.
        server.sendMessage(1, "到货通知", "可乐已到货，欢迎订购。");
        PullToRefreshScrollView pull = main.findViewById(R.id.listview);
        pull.setRefreshing();
        // Waits for the refresh to end, then awaits the full home again because the list has been
        // reloaded.
        await(() -> !pull.isRefreshing());
        RecyclerView home = awaitHome(main);
        assertEquals(Arrays.asList(ANNOUNCEMENT, "可乐已到货，欢迎订购。", "奥利奥夹心饼干新品上架，欢迎订购。", "订货时间调整为每天8:00-22:00。"), marquee(home));
    }
}
