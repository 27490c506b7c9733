/*
 * Robolectric tests for the category tab of the main screen after login. They pick categories at
 * up to three levels, page and sort the goods list, rebind reused rows and use a row's cart
 * controls, then check the goods names, views and toasts. openCategoryTab fills the main, root and
 * list fields, and names(), awaitGoods, primaryRow, secondaryRow and layout() all read those
 * fields, so it must run first in each test that uses them. GoodsListTest reuses the static names
 * and row helpers.
 */
package com.tallarel.supermarket.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.ui.activities.ScanActivity;
import com.tallarel.supermarket.ui.activities.SearchActivity;
import com.tallarel.supermarket.ui.activities.TypeGoodListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category tab: the category tree, its goods list, paging, sorting and the row's cart controls. */
public class CategoryTest extends ShopTestBase {

    /**
     * The logged-in main activity, set by openCategoryTab or directly from login() in a test that
     * starts elsewhere.
     */
    private Activity main;
    private View root;
    private PullToRefreshListView list;

    /** Logs in, opens the category tab and waits for its tree and first page of goods. */
    private void openCategoryTab() {
        main = login();
        showCategoryTab();
    }

    /** Shows the category tab and waits for its tree and first page of goods. */
    private void showCategoryTab() {
        FragmentTabHost host = main.findViewById(android.R.id.tabhost);
        // Index 1 is the category tab; aCategoryFromTheHomeGridListsItsGoods expects the same
        // index after a home grid tap.
        host.setCurrentTab(1);
        // Lets the tab switch finish, so the category views exist before they are looked up.
        idle();
        // The top of the view hierarchy, which layout() sizes and texts(root) reads.
        root = main.findViewById(R.id.category_list).getRootView();
        list = main.findViewById(R.id.listview);
        RecyclerView tree = main.findViewById(R.id.category_list);
        // Ten goods is the full first page; pullUpLoadsTheNextPageUntilTheEnd relies on it to
        // allow pulling up for more.
        await(() -> tree.getAdapter() != null && names().size() == 10);
        // Lays out once the data is in, so the tree and list have child views that the helpers can
        // reach by index.
        layout();
    }

    private void layout() {
        // Exact specs force a 1080 by 6000 layout; the tall height lets every row of these short
        // lists be laid out without scrolling.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    /** The names of the goods the list shows, in order. */
    static List<String> names(PullToRefreshListView list) {
        List<String> out = new ArrayList<>();
        // The inner ListView may have no adapter before its first load, and the loop guard then
        // returns an empty list.
        ListAdapter a = list.getRefreshableView().getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Items that are not Goods are skipped, so the result holds goods names only.
            if (a.getItem(i) instanceof Goods) {
                out.add(((Goods) a.getItem(i)).getIteminfo().getItemname());
            }
        }
        return out;
    }

    private List<String> names() {
        return names(list);
    }

    /** Waits until the list shows exactly these goods. */
    private void awaitGoods(String... expected) {
        await(() -> names().equals(Arrays.asList(expected)));
        layout();
    }

    private View primaryRow(int position) {
        RecyclerView tree = main.findViewById(R.id.category_list);
        // The child index matches the adapter position only while the tree is unscrolled, which
        // the tall layout keeps true here.
        return tree.getChildAt(position).findViewById(R.id.category_layout);
    }

    private View secondaryRow(int primary, int position) {
        RecyclerView tree = main.findViewById(R.id.category_list);
        // The second-level list is nested inside the chosen first-level row.
        RecyclerView level2 = tree.getChildAt(primary).findViewById(R.id.category_level_list);
        return level2.getChildAt(position);
    }

    /** The list row that shows the goods of this name. */
    static View row(PullToRefreshListView list, String name) {
        ListView lv = list.getRefreshableView();
        // Only attached children are searched, so the row must be laid out first.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.txt_name);
            if (t != null && name.equals(t.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        // Failing here makes the test report which name had no visible row.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void choosingALevelListsItsGoods() {
        openCategoryTab();
        assertTrue(texts(root).containsAll(Arrays.asList("饮料酒水", "休闲食品", "粮油调味")));

        // The first top-level category lists the goods of all its second-level categories
        // together.
        primaryRow(0).performClick();
        awaitGoods("农夫山泉 550ml", "美汁源果粒橙 420ml", "雪碧 330ml", "青岛啤酒 经典 500ml", "可口可乐 330ml");
        assertTrue(texts(root).containsAll(Arrays.asList("饮料", "酒类")));

        // The second second-level category shows only its beer and opens a third-level grid with
        // two entries.
        secondaryRow(0, 1).performClick();
        awaitGoods("青岛啤酒 经典 500ml");
        GridView grid = main.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());

        secondaryRow(0, 0).performClick();
        awaitGoods("农夫山泉 550ml", "美汁源果粒橙 420ml", "雪碧 330ml", "可口可乐 330ml");
        assertEquals(4, grid.getAdapter().getCount());
        // The first grid entry 全部 clears the third-level choice, as the tap two steps below shows.
        assertEquals(Arrays.asList("全部", "碳酸饮料", "果汁", "饮用水"), texts(grid));

        grid.getChildAt(1).findViewById(R.id.content_layout).performClick();
        awaitGoods("雪碧 330ml", "可口可乐 330ml");
        grid.getChildAt(0).findViewById(R.id.content_layout).performClick();
        awaitGoods("农夫山泉 550ml", "美汁源果粒橙 420ml", "雪碧 330ml", "可口可乐 330ml");

        // another first-level category drops the second- and third-level choice made under this one
        grid.getChildAt(1).findViewById(R.id.content_layout).performClick();
        awaitGoods("雪碧 330ml", "可口可乐 330ml");
        primaryRow(1).performClick();
        awaitGoods("旺旺雪饼 84g", "奥利奥夹心饼干 97g", "德芙丝滑牛奶巧克力 43g", "乐事原味薯片 70g");
        // Switching the top-level category also hides the third-level grid.
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void aSecondVisitShowsTheTreeAndTheChosenSortTab() {
        openCategoryTab();
        FragmentTabHost host = main.findViewById(android.R.id.tabhost);
        // Leaving the tab and coming back checks that the tree and the sort tabs are rebuilt.
        host.setCurrentTab(0);
        idle();
        showCategoryTab();
        assertTrue(texts(main.findViewById(R.id.category_list)).containsAll(Arrays.asList("饮料酒水", "休闲食品", "粮油调味")));
        LinearLayout tabs = main.findViewById(R.id.ll_tab);
        // Child 2 is the price tab, as priceTabSortsUpThenDown shows.
        tabs.getChildAt(2).findViewById(R.id.ll_tabs).performClick();
        // The chosen tab shows its underline.
        assertEquals(View.VISIBLE, tabs.getChildAt(2).findViewById(R.id.txt_tab_line).getVisibility());
    }

    @Test
    public void aCategoryFromTheHomeGridListsItsGoods() {
        main = login();
        RecyclerView home = main.findViewById(R.id.home_recyclerView);
        await(() -> home.getAdapter() != null && texts(home).contains("粮油调味"));
        // The category grid sits in the last child of the home list.
        RecyclerView grid = home.getChildAt(home.getChildCount() - 1).findViewById(R.id.gridView);
        assertEquals(Arrays.asList("粮油调味"), texts(grid.getChildAt(2)));
        grid.getChildAt(2).performClick();
        idle();
        list = main.findViewById(R.id.listview);
        // Only the size and membership are checked here, not the order.
        await(() -> names().size() == 3 && names().containsAll(Arrays.asList("鲁花5S压榨一级花生油 5L", "海天金标生抽 500ml", "老干妈风味豆豉 280g")));
        // Tapping a home category switches the main screen to the category tab.
        assertEquals(1, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void aPageAskedForBeforeACategoryTapDoesNotReplaceItsGoods() {
        openCategoryTab();
        List<List<String>> shown = new ArrayList<>();
        // Records the names after each data change, so the test can count every list update.
        list.getRefreshableView().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.add(names());
            }
        });
        // the user taps another category while the next page is on its way: that page does not replace its goods
        list.setRefreshing();
        primaryRow(1).performClick();
        awaitGoods("旺旺雪饼 84g", "奥利奥夹心饼干 97g", "德芙丝滑牛奶巧克力 43g", "乐事原味薯片 70g");
        // Exactly one update, showing the new category's goods; a late page would have added a
        // second entry or changed this one.
        assertEquals(Arrays.asList(names()), shown);
    }

    @Test
    public void pullUpLoadsTheNextPageUntilTheEnd() {
        openCategoryTab();
        // a full first page of 10 lets the user pull up for more
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list.getMode());
        // Pulling up loads page two, which holds two more goods: 10 + 2 = 12.
        list.setRefreshing();
        await(() -> names().size() == 12);
        assertEquals("可口可乐 330ml", names().get(11));
        String noMore = main.getString(R.string.no_more);
        layout();
        // The no-more footer is absent while more pages may exist.
        assertFalse(texts(list).contains(noMore));
        // an empty page marks the end of the list
        list.setRefreshing();
        awaitToast("无更多商品");
        // Refreshing must end before the footer is checked, or it may not be shown yet.
        await(() -> !list.isRefreshing());
        layout();
        // The empty page adds nothing, so the count stays at 12.
        assertEquals(12, names().size());
        assertTrue(texts(list).contains(noMore));
    }

    @Test
    public void priceTabSortsUpThenDown() {
        openCategoryTab();
        LinearLayout tabs = main.findViewById(R.id.ll_tab);
        assertEquals(Arrays.asList("销量", "最新", "价格"), texts(tabs));
        View price = tabs.getChildAt(2).findViewById(R.id.ll_tabs);
        // A first tap on price puts 农夫山泉 first and a second tap puts 鲁花 first.
        price.performClick();
        await(() -> names().get(0).equals("农夫山泉 550ml"));
        price.performClick();
        await(() -> names().get(0).equals("鲁花5S压榨一级花生油 5L"));
        // Going back to the sales tab restores that order, checked by its first two goods.
        tabs.getChildAt(0).findViewById(R.id.ll_tabs).performClick();
        await(() -> names().get(0).equals("农夫山泉 550ml") && names().get(1).equals("可口可乐 330ml"));
    }

    @Test
    public void sortTabAfterPagingStartsFromTheFirstPage() {
        openCategoryTab();
        list.setRefreshing();
        await(() -> names().size() == 12);
        LinearLayout tabs = main.findViewById(R.id.ll_tab);
        tabs.getChildAt(2).findViewById(R.id.ll_tabs).performClick();
        // the sorted list replaces the pages loaded before, it is not appended to them
        await(() -> names().size() != 12 && !list.isRefreshing());
        // Ten is one first page, so the two goods from page two were dropped.
        assertEquals(10, names().size());
        assertEquals("农夫山泉 550ml", names().get(0));
    }

    @Test
    public void aRowReusedForAGiftShowsNoOtherBadge() {
        openCategoryTab();
        ListView lv = list.getRefreshableView();
        // A null view makes the adapter create a new row for the first goods.
        View row = bind(lv, "旺旺雪饼 84g", null);
        // Passing that row back acts as a scroll that recycles it for another goods.
        bind(lv, "海天金标生抽 500ml", row);
        // The first goods' corner badge must not remain on the reused row.
        assertNull(((ImageView) row.findViewById(R.id.right_icon)).getDrawable());
    }

    /** Binds the row of the goods of this name into the given view, as the list does when it scrolls. */
    public static View bind(ListView lv, String name, View row) {
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Goods && name.equals(((Goods) a.getItem(i)).getIteminfo().getItemname())) {
                // Passing row as the convertView mimics ListView reuse; a null row makes the
                // adapter inflate a new one.
                return a.getView(i, row, lv);
            }
        }
        throw new AssertionError("no goods " + name);
    }

    @Test
    public void rowUnitAndQuantityAddToTheCart() {
        openCategoryTab();
        View row = row(list, "雪碧 330ml");
        // Picks the second unit, 箱 in the cart total checked below.
        row.findViewById(R.id.txt_unit_2).performClick();
        // Tapping the quantity opens an input dialog, read back as the latest dialog.
        row.findViewById(R.id.edit_goods_num).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_goods_num)).setText("3");
        input.findViewById(R.id.txt_ok).performClick();
        row.findViewById(R.id.img_goods_add).performClick();
        // The success toast is already shown right after the click, before the cart is reloaded.
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        View bar = main.findViewById(R.id.bottom_lay);
        // A non-null id means the cart entry came back from the server, not just from the tap.
        await(() -> bar.getVisibility() == View.VISIBLE && MyApplication.getGoods().size() == 1
                && MyApplication.getGoods().get(0).getId() != null);
        // the bar adds up the cart as the server keeps it: 3 箱 at 55.00
        assertEquals("合计: ￥165.00", ((TextView) main.findViewById(R.id.txt_count)).getText().toString());
        // The cart link switches to tab 2.
        main.findViewById(R.id.shop_cart_text).performClick();
        idle();
        assertEquals(2, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void entriesOpenHistorySearchAndScan() {
        openCategoryTab();
        // The right-hand entry opens the goods list screen with activityType history.
        main.findViewById(R.id.regular_right).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(TypeGoodListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("history", history.getStringExtra("activityType"));
        main.findViewById(R.id.ll_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.img_scan).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
