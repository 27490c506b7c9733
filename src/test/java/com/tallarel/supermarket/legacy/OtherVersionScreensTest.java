/*
 * Opens screens by explicit intents carrying the extras they read, after login, and checks what
 * they list. names reads goods names straight from the list adapter and skips items that are not
 * Goods, so it needs no layout. TypeActivity's category pick leads into TypeResultActivity, while
 * TypeResultActivity and FragmentContainerActivity are also opened directly. The last test hosts
 * HomeFragment in a bare FragmentActivity, detaching and reattaching it to check tab colouring on
 * its rebuilt view.
 */
package com.tallarel.supermarket.legacy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.goods.CategoryTest;
import com.tallarel.supermarket.ui.activities.FragmentContainerActivity;
import com.tallarel.supermarket.ui.activities.TypeActivity;
import com.tallarel.supermarket.ui.activities.TypeResultActivity;
import com.tallarel.supermarket.ui.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Screens from other versions that nothing in the app starts: each opens by its intent with the extras it reads. */
public class OtherVersionScreensTest extends ShopTestBase {

    private static Intent intent(Class<?> cls) {
        // An explicit intent on the application context; each test adds its own extras.
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** The names of the goods a list shows, in order. */
    private static List<String> names(Activity activity) {
        List<String> out = new ArrayList<>();
        ListAdapter a = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView().getAdapter();
        // A null adapter gives an empty list, so await can poll before the data arrives.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Goods) {
                out.add(((Goods) a.getItem(i)).getIteminfo().getItemname());
            }
        }
        return out;
    }

    @Test
    public void typeScreenPreselectsItsIndexAndOpensTheResultsOfACategory() {
        login();
        // Index 1 preselects the second first-level category, whose subcategories fill the second
        // list.
        TypeActivity type = open(TypeActivity.class, intent(TypeActivity.class).putExtra("index", 1));
        ListView second = type.findViewById(R.id.listview_type);
        await(() -> texts(second).contains("饼干膨化"));
        assertEquals(Arrays.asList("饼干膨化", "饼干", "薯片", "糖果巧克力", "巧克力"), texts(second));

        // Each second-level row holds a grid of its children. Tapping the first cell opens that
        // category's results, with the sort tabs visible.
        GridView cells = second.getChildAt(0).findViewById(R.id.gridView);
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        TypeResultActivity result = (TypeResultActivity) next(type);
        await(() -> names(result).size() == 2);
        assertTrue(names(result).containsAll(Arrays.asList("奥利奥夹心饼干 97g", "旺旺雪饼 84g")));
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_tab).getVisibility());

        ListView first = type.findViewById(R.id.listview);
        // Picking the first top-level entry replaces the contents of the second list.
        first.performItemClick(first.getChildAt(0), 0, 0);
        idle();
        assertEquals(Arrays.asList("饮料", "碳酸饮料", "果汁", "饮用水", "酒类", "啤酒"), texts(second));
    }

    @Test
    public void typeResultScreenListsTheShowTypeWithoutTabs() {
        login();
        // A showtype extra lists the goods of that type and hides the sort tabs.
        TypeResultActivity result = open(TypeResultActivity.class, intent(TypeResultActivity.class).putExtra("showtype", "new"));
        await(() -> names(result).size() == 2);
        assertTrue(names(result).containsAll(Arrays.asList("奥利奥夹心饼干 97g", "农夫山泉 550ml")));
        assertEquals(View.GONE, result.findViewById(R.id.ll_tab).getVisibility());
    }

    @Test
    public void aReusedResultRowShowsOnlyTheBadgeOfItsGoods() {
        login();
        TypeResultActivity result = open(TypeResultActivity.class, intent(TypeResultActivity.class));
        // Without extras, the screen lists a first page of ten goods.
        await(() -> names(result).size() == 10);
        ListView lv = ((PullToRefreshListView) result.findViewById(R.id.listview)).getRefreshableView();
        // a discount row reused for goods of no activity keeps no discount text
        View row = CategoryTest.bind(lv, "美汁源果粒橙 420ml", null);
        CategoryTest.bind(lv, "雪碧 330ml", row);
        // A discount text left visible would show wrongly on goods with no activity.
        assertEquals(View.GONE, row.findViewById(R.id.right_text_image).getVisibility());
        // a clearance row reused for a gift keeps no clearance image
        CategoryTest.bind(lv, "旺旺雪饼 84g", row);
        CategoryTest.bind(lv, "海天金标生抽 500ml", row);
        // No icon drawable may remain after the row is bound to the gift.
        assertNull(((ImageView) row.findViewById(R.id.right_icon)).getDrawable());
    }

    @Test
    public void aSortTabListsTheCategoryAgainFromItsFirstPage() {
        login();
        TypeResultActivity result = open(TypeResultActivity.class, intent(TypeResultActivity.class));
        PullToRefreshListView list = result.findViewById(R.id.listview);
        await(() -> names(result).size() == 10);
        // A pull loads the next page; a total of 12 means it added two more.
        list.setRefreshing();
        await(() -> names(result).size() == 12);

        LinearLayout tabs = result.findViewById(R.id.ll_tab);
        // The price tab reloads from page one, so the count drops back to ten and the first goods
        // changes.
        tabs.getChildAt(3).findViewById(R.id.ll_tabs).performClick();
        await(() -> names(result).size() == 10 && names(result).get(0).equals("农夫山泉 550ml"));
    }

    @Test
    public void fragmentContainerShowsTheGoodsOfARedPacketOrAnActivity() {
        login();
        FragmentContainerActivity red = open(FragmentContainerActivity.class,
                intent(FragmentContainerActivity.class).putExtra("memberbonusid", "60001"));
        // A memberbonusid extra gives the screen the red-packet title and lists the goods that
        // packet can be used on.
        assertEquals("红包可用商品", ((TextView) red.findViewById(R.id.txt_title)).getText().toString());
        await(() -> names(red).size() == 5);
        assertTrue(names(red).containsAll(Arrays.asList("雪碧 330ml", "农夫山泉 550ml", "奥利奥夹心饼干 97g",
                "乐事原味薯片 70g", "鲁花5S压榨一级花生油 5L")));

        FragmentContainerActivity coudan = open(FragmentContainerActivity.class,
                intent(FragmentContainerActivity.class).putExtra("activityType", "coudan_month"));
        // An activityType extra gives another title, and the back image finishes the screen.
        assertEquals("凑单商品", ((TextView) coudan.findViewById(R.id.txt_title)).getText().toString());
        coudan.findViewById(R.id.img_back).performClick();
        assertTrue(coudan.isFinishing());
    }

    @Test
    public void homeFragmentHighlightsTheChosenTabOnANewView() {
        login();
        // A bare FragmentActivity hosts the fragment so its view lifecycle can be driven directly
        // with commitNow.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // leaving the fragment and coming back builds its view anew
        host.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        idle();
        FragmentTabHost tabs = home.getView().findViewById(android.R.id.tabhost);
        // Choosing tab 1 must colour its indicator, which is found through the shadow spec
        // registered under the tag 促销.
        tabs.setCurrentTab(1);
        ShadowTabHost shown = Shadow.extract(tabs);
        View sale = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shown.getSpecByTag("促销"))).getIndicatorAsView();
        assertEquals(host.getColor(R.color.txt_dark_red), ((TextView) sale.findViewById(R.id.txt_tab_name)).getCurrentTextColor());
    }
}
