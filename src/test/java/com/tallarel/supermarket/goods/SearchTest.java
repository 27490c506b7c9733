/*
 * Drives SearchActivity after login: each test opens the screen, waits for the three hot words,
 * then searches by a hot word, a typed keyword or a history word. It reads the result list through
 * CategoryTest's helpers. Results arrive asynchronously, so every check polls with await instead
 * of asserting at once. layout() is run again whenever rows must exist as child views. History
 * outlives the activity: reopening the screen, or seeding PersonelSP's history key before opening
 * it, shows earlier words.
 */
package com.tallarel.supermarket.goods;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.ui.activities.SearchActivity;
import com.tallarel.supermarket.utils.PersonelSP;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SearchActivity: hot words, the search history, keyword results, sorting and the goods detail. */
public class SearchTest extends ShopTestBase {

    /**
     * The screen under test, replaced by each openSearch, so a second call points at a freshly
     * started activity.
     */
    private Activity search;

    private void openSearch() {
        search = open(SearchActivity.class);
        // Three hot words show that the hot-word request has answered. The layout pass after it
        // creates the child views that getChildAt and row lookups read.
        await(() -> ((GridView) search.findViewById(R.id.gv_hot_search)).getCount() == 3);
        layout();
    }

    private void layout() {
        View root = search.getWindow().getDecorView();
        // Lays the whole window out at 1080 by 6000 px so that the lists bind enough rows for
        // every result to exist as a child view when the assertions read them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    private PullToRefreshListView results() {
        return search.findViewById(R.id.listview);
    }

    private List<String> names() {
        return CategoryTest.names(results());
    }

    /** Types the keyword and presses the keyboard's search key. */
    private void searchFor(String keyword) {
        EditText edit = search.findViewById(R.id.edit_search);
        edit.setText(keyword);
        // Calls onEditorAction directly, so the screen's editor-action handling runs as it would
        // for the keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void clickItem(GridView grid, int position) {
        // Passes the position as both index and id. The child at that index matches the adapter
        // position because the grid is laid out from its first cell.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void hotWordSearchesAndIsKeptInHistory() {
        login();
        openSearch();
        GridView hot = search.findViewById(R.id.gv_hot_search);
        assertEquals(Arrays.asList("可乐", "啤酒", "花生油"), texts(hot));
        // With nothing searched yet, the history block stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.ll_history_search).getVisibility());

        // Position 1 is the second hot word, whose search must return exactly one goods.
        clickItem(hot, 1);
        await(() -> names().equals(Arrays.asList("青岛啤酒 经典 500ml")));
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_listview).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_history_search).getVisibility());

        // the history is kept for the next visit
        openSearch();
        // Only the tapped hot word is in the history, so a tap on a hot word is recorded like a
        // typed search.
        GridView history = search.findViewById(R.id.gv_history_search);
        assertEquals(Arrays.asList("啤酒"), texts(history));
        clickItem(history, 0);
        await(() -> names().equals(Arrays.asList("青岛啤酒 经典 500ml")));
    }

    @Test
    public void typedKeywordSuggestsAndLists() {
        login();
        openSearch();
        EditText edit = search.findViewById(R.id.edit_search);
        edit.setText("可乐");
        ListView suggestions = search.findViewById(R.id.list);
        // Setting the text alone, with no search action, fills the suggestion list. It holds one
        // suggestion while the hot-word block ll_search is hidden.
        await(() -> suggestions.getAdapter().getCount() == 1);
        assertEquals(View.GONE, search.findViewById(R.id.ll_search).getVisibility());
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> names().equals(Arrays.asList("可口可乐 330ml")));
        // Submitting the search hides the suggestions in favour of the results.
        assertEquals(View.GONE, suggestions.getVisibility());

        searchFor("榴莲");
        await(() -> {
            // The screen is laid out again on every poll because the no-goods text exists as a
            // view only after a layout pass. An empty names() together with that text marks an
            // empty search.
            layout();
            return names().isEmpty() && texts(results()).contains("无此商品");
        });
    }

    @Test
    public void resultOpensTheGoodsDetail() {
        login();
        openSearch();
        searchFor("雪碧");
        await(() -> names().size() == 1);
        layout();
        // the goods' own label (itemself) shows on its row
        assertTrue(texts(CategoryTest.row(results(), "雪碧 330ml")).contains("自营"));
        // The click goes to the row's rl_goods area rather than the list item. The started intent
        // carries the goods id under itemid.
        CategoryTest.row(results(), "雪碧 330ml").findViewById(R.id.rl_goods).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10002", detail.getStringExtra("itemid"));
    }

    @Test
    public void sortTabsOrderTheResults() {
        login();
        openSearch();
        // A keyword that matches six goods gives enough rows to tell the sort orders apart.
        searchFor("ml");
        await(() -> names().size() == 6);
        layout();
        LinearLayout tabs = search.findViewById(R.id.ll_tab);
        // The fourth tab sorts by price. The first and second clicks lead with different goods, so
        // a second click reverses the order, and tab 0 brings back the default order.
        View price = tabs.getChildAt(3).findViewById(R.id.ll_tabs);
        price.performClick();
        await(() -> names().get(0).equals("农夫山泉 550ml"));
        price.performClick();
        await(() -> names().get(0).equals("海天金标生抽 500ml"));
        tabs.getChildAt(0).findViewById(R.id.ll_tabs).performClick();
        // Checking the first two names guards against the list merely keeping the price order.
        await(() -> names().get(0).equals("农夫山泉 550ml") && names().get(1).equals("可口可乐 330ml"));
    }

    @Test
    public void aHistoryWordKeepsItsKeyWhenItsResultsAreSorted() {
        login();
        // Seeds a history entry whose key (hotkey) differs from its shown name (hotname). Sorting
        // must search again by the key, which is why six results remain.
        PersonelSP.setStringValue("history", "[{\"hotkey\":\"ml\",\"hotname\":\"饮品\"}]");
        openSearch();
        clickItem(search.findViewById(R.id.gv_history_search), 0);
        await(() -> names().size() == 6);
        layout();
        ((LinearLayout) search.findViewById(R.id.ll_tab)).getChildAt(3).findViewById(R.id.ll_tabs).performClick();
        await(() -> names().size() == 6 && names().get(0).equals("农夫山泉 550ml"));
    }

    @Test
    public void historyKeepsNineDistinctWords() {
        login();
        openSearch();
        // Eleven searches with a2 repeated: the repeat adds no second entry and a2 keeps its first
        // place. That leaves ten distinct words, and the oldest, a1, is dropped to keep nine.
        for (String w : new String[]{"a1", "a2", "a3", "a4", "a5", "a2", "a6", "a7", "a8", "a9", "a10"}) {
            searchFor(w);
        }
        ((EditText) search.findViewById(R.id.edit_search)).setText("");
        layout();
        assertEquals(Arrays.asList("a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "a10"),
                texts(search.findViewById(R.id.gv_history_search)));
    }
}
