/*
 * Runs the product search screen: a panel of saved history and server "hot" keywords, a suggestion
 * list while typing, and a paged, sortable list of goods. Typing fills the suggestion list through
 * requestSearchNear. Pressing the keyboard action or tapping a history, hot or suggestion entry
 * calls request(String) with offset reset to 0. The fields keyword, offset, desc and order are
 * shared state: the sort tabs and pull-up paging reuse them to repeat or extend the last search.
 * History is kept as a JSON array in PersonelSP under "history" and capped at nine entries.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.ActivityGoodAdapter;
import com.tallarel.supermarket.adapter.SearchAdapter;
import com.tallarel.supermarket.adapter.TextAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Constant;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.MaxCount;
import com.tallarel.supermarket.eneity.SearchHot;
import com.tallarel.supermarket.eneity.Tabs;
import com.tallarel.supermarket.utils.PersonelSP;
import com.tallarel.supermarket.utils.RequestUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.view.MyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the editor-action listener so that the keyboard's submit key on the search box starts
 * a search.
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * Suggestion list shown while typing and filled by requestSearchNear; it is a different view
     * from listView below.
     */
    private ListView listview;
    /**
     * Pull-to-refresh list of goods results. request(String) switches its mode between DISABLED
     * and PULL_FROM_END, so pull-up only appears when another page may exist.
     */
    private PullToRefreshListView listView;
    private GridView gv_history_search;
    private GridView gv_hot_search;
    private EditText edit_search;
    private View ll_history_search;
    private View ll_hot_search;
    private View ll_search;
    private View ll_listview;
    private SearchAdapter historySearchAdapter;
    private SearchAdapter hotSearchAdapter;
    private ActivityGoodAdapter adapter;
    /**
     * Screen width in pixels; each tab is set to a quarter of it.
     */
    private int width;
    /**
     * Start index sent as "offset". A value of 0 means a first page that replaces the results; any
     * other value appends to them. Pull-up sets it to the number of items already shown.
     */
    private int offset = 0;
    private TextAdapter suggestionAdapter;
    private ArrayList<SearchHot> historys = new ArrayList<>();
    private ArrayList<SearchHot> hots = new ArrayList<>();
    /**
     * Labels of the four sort tabs; a tab's position decides which "order" value it sends (see
     * addTab).
     */
    private String[] tabName = {"销量", "最新", "人气", "价格"};
    private LinearLayout ll_tab;
    private ArrayList<Tabs> tabs = new ArrayList<Tabs>();
    /**
     * Sort direction sent as "desc"; the tab clicks change it.
     */
    private String desc = "0";
    /**
     * Sort key sent as "order"; the default is the same value that tab 2 sends.
     */
    private String order = "5";
    /**
     * Position of the highlighted tab; checkTab reads it to clear the previous tab before index is
     * updated.
     */
    private int index = 0;
    /**
     * Direction toggle for tabs 2 and 3; on tab 3, true shows the up icon and false shows the down
     * icon.
     */
    private boolean check = false;
    /**
     * The keyword that later pages and the sort tabs send: the text in the box, or the key of the
     * hot or history entry searched last, which can differ from the name it puts in the box.
     */
    private String keyword;

    /**
     * initView must run before initData, because initData fills historySearchAdapter, which
     * initView creates; the hot keyword request then runs once.
     */
    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
        initData();
        request();
    }

    public void initView() {
        // This must be read before the addTab loop, which divides it by four.
        width = UIUtil.getDisplaySize().widthPixels;
        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        for (int i = 0; i < tabName.length; i++) {
            addTab(i);
        }
        listview = (ListView) findViewById(R.id.list);
        ll_listview = findViewById(R.id.ll_listview);
        ll_history_search = findViewById(R.id.ll_history_search);
        ll_hot_search = findViewById(R.id.ll_hot_search);
        ll_search = findViewById(R.id.ll_search);
        gv_hot_search = (GridView) findViewById(R.id.gv_hot_search);
        gv_history_search = (GridView) findViewById(R.id.gv_history_search);
        edit_search = (EditText) findViewById(R.id.edit_search);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // The list starts with pulling disabled; only a full first page turns on pull-up.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        listView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtil.getString(R.string.pull_up_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listPullToRefreshBase) {

                String label = DateUtils.formatDateTime(SearchActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                listPullToRefreshBase.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                        UIUtil.getString(R.string.recent_update_time) + label);

                // Pull-down reloads the first page with the current keyword and sort.
                offset = 0;
                request(keyword);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listPullToRefreshBase) {
                // The next page starts after the items already loaded; for example, 20 items shown
                // gives offset 20.
                offset = adapter.getList().size();
                request(keyword);
            }
        });

        edit_search.setOnEditorActionListener(this);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps keyword in step with the box, so the tabs and paging search for what is
                // typed.
                keyword = editable.toString().trim();
                // An empty box brings back the history/hot panel and hides both the result and
                // suggestion lists. Any text hides the panel and asks the server for suggestions.
                if (editable.length() == 0) {
                    ll_search.setVisibility(View.VISIBLE);
                    ll_listview.setVisibility(View.GONE);
                    listview.setVisibility(View.GONE);
                } else {
                    ll_search.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    requestSearchNear(editable.toString().trim());
                }
            }
        });

        adapter = new ActivityGoodAdapter(this);
        listView.setAdapter(adapter);
        hotSearchAdapter = new SearchAdapter(this);
        historySearchAdapter = new SearchAdapter(this);
        gv_history_search.setAdapter(historySearchAdapter);
        gv_hot_search.setAdapter(hotSearchAdapter);
        gv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                offset = 0;
                // setText fires afterTextChanged, which sets keyword to the shown name and shows
                // the suggestion list. The request that follows then overwrites keyword with the
                // entry's key and hides the suggestion list, so these two steps must stay in this
                // order.
                edit_search.setText(historys.get(i).getHotname());
                // History entries are not added again here; addHistory would drop them as
                // duplicates by name in any case.
                request(historys.get(i).getHotkey());
            }
        });
        gv_hot_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                offset = 0;
                edit_search.setText(hots.get(i).getHotname());
                request(hots.get(i).getHotkey());
                // History is matched by name, so a hot entry whose name is already in history is
                // skipped.
                addHistory(hots.get(i));
            }
        });
        suggestionAdapter = new TextAdapter(this);
        listview.setAdapter(suggestionAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                offset = 0;
                edit_search.setText(suggestionAdapter.getList().get(i));
                request(suggestionAdapter.getList().get(i));
                // Suggestions are plain strings, so the same text serves as both the name and the
                // key of the history entry.
                addHistory(new SearchHot(suggestionAdapter.getList().get(i), suggestionAdapter.getList().get(i)));
            }
        });
    }

    public void initData() {
        // On first run the "[]" default gives an empty history list.
        historys.addAll(JSON.parseArray(PersonelSP.getStringValue("history", "[]"), SearchHot.class));
        historySearchAdapter.setList(historys);
        HistoryShowHide();
    }

    public void request() {
        Map<String, String> map = RequestUtil.getMap();
        RequestUtil.searchhot(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    // The hots field is replaced so that the grid's click handler reads the same
                    // list the adapter shows. An empty result hides the hot section; a failed flag
                    // leaves the section unchanged.
                    hots = (ArrayList<SearchHot>) JSON.parseArray(response.getJson(), SearchHot.class);
                    if (hots.size() == 0) {
                        ll_hot_search.setVisibility(View.GONE);
                        return;
                    }
                    hotSearchAdapter.setList(hots);
                }
            }
        }, null);
    }

    /**
     * Opens this screen from any Context with an explicit intent.
     */
    public static void startSearchActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_search;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        offset = 0;
        request(textView.getText().toString().trim());
        addHistory(new SearchHot(textView.getText().toString().trim(), textView.getText().toString().trim()));
        return true;
    }

    /**
     * Every search path goes through here, and callers set offset first. An empty keyword only
     * shows a toast and leaves views and state unchanged. Otherwise the method stores the keyword,
     * swaps the suggestion list for the results, and sends keyword, desc, order, offset and
     * PAGESIZE.
     */
    public void request(String keyword) {
        Map<String, String> map = RequestUtil.getMap();
        if (TextUtils.isEmpty(keyword)) {
            MyToast.showBottom("请输入搜索内容");
            return;
        }
        UIUtil.hideSoftKeybord(this);
        listview.setVisibility(View.GONE);
        ll_listview.setVisibility(View.VISIBLE);
        this.keyword = keyword;
        map.put("keyword", keyword);
        map.put("desc", desc);
        map.put("order", order);
        map.put("offset", String.valueOf(offset));
        map.put("pagesize", String.valueOf(Constant.PAGESIZE));
        RequestUtil.getitemlist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    List<Goods> list = JSON.parseArray(response.getJson(), Goods.class);
                    // An empty or missing page sets the adapter's no-data text and view and shows
                    // a toast. An empty but non-null list still goes through the paging branch
                    // below.
                    if (list == null || list.isEmpty()) {
                        adapter.setDefaultNoDataText("无此商品");
                        adapter.setNoDataView(adapter.getDefaultNoDataView());
                        MyToast.showBottom("无此商品");
                    }
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            Goods goods = list.get(i);
                            // For goods that have a restriction list, each entry's count becomes
                            // the defaultnumber of the small standard, or of the big standard when
                            // one exists, whose standardid matches the entry.
                            if (goods.getRestrict() != null && goods.getRestrict().getMax() != null) {
                                ArrayList<MaxCount> max = goods.getRestrict().getMax();
                                for (int j = 0; j < max.size(); j++) {
                                    if (TextUtils.equals(max.get(j).getStandardid(), goods.getStandards().getSmall().getStandardid())) {
                                        goods.getStandards().getSmall().setDefaultnumber(max.get(j).getCount());
                                    }
                                    if (goods.getStandards().getBig() != null) { //没有箱装
                                        if (TextUtils.equals(max.get(j).getStandardid(), goods.getStandards().getBig().getStandardid())) {
                                            goods.getStandards().getBig().setDefaultnumber(max.get(j).getCount());
                                        }
                                    }
                                }
                            }
                        }
                        // A first page replaces the list and reattaches the adapter. Pull-up is
                        // enabled only when the page holds exactly PAGESIZE items; a shorter page
                        // ends paging and shows a toast.
                        if (offset == 0) {
                            adapter.setList(list);
                            listView.setAdapter(adapter);
                            if (list.size() == Constant.PAGESIZE) {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                MyToast.showBottom("无更多商品");
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        } else {
                            // Later pages are appended. An empty page disables pull-up, while any
                            // non-empty page, even a short one, keeps it enabled.
                            adapter.getList().addAll(list);
                            adapter.notifyDataSetChanged();
                            if (list.size() == 0) {
                                MyToast.showBottom("无更多商品");
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            } else {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            }
                        }
                    }
                } else {
                    // A failed response with code 201 shows the out-of-stock text as the no-data
                    // view; other failure codes show nothing.
                    if (response.getCode() == 201) {
                        adapter.setDefaultNoDataText("暂时缺货，下次再买");
                        adapter.setNoDataView(adapter.getDefaultNoDataView());
                        MyToast.showBottom("暂时缺货，下次再买");
                    }
                }
                // Ends the refresh indicator after every response handled here, whether it
                // succeeded or failed.
                listView.onRefreshComplete();
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            close();
        }
    }

    /**
     * Skips entries with an empty name or a name already in history. New entries go at the end;
     * past nine, the oldest at index 0 is dropped, so adding a tenth evicts the first. The list is
     * saved before the grid is refreshed.
     */
    public void addHistory(SearchHot hot) {
        if (TextUtils.isEmpty(hot.getHotname())) {
            return;
        }
        for (int i = 0; i < historys.size(); i++) {
            if (TextUtils.equals(historys.get(i).getHotname(), hot.getHotname())) {
                return;
            }
        }
        historys.add(hot);
        if (historys.size() > 9) {
            historys.remove(0);
        }
        PersonelSP.setStringValue("history", JSON.toJSONString(historys));
        historySearchAdapter.setList(historys);
        HistoryShowHide();
    }

    //历史搜索
    public void HistoryShowHide() {
        // The history section is visible only while it has entries.
        if (historys.size() == 0) {
            ll_history_search.setVisibility(View.GONE);
        } else {
            ll_history_search.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one tab sized to a quarter of the width and stores its views in tabs at index
     * position, so checkTab can look them up by position.
     */
    public void addTab(final int position) {
        View layout = LayoutInflater.from(this).inflate(R.layout.lay_search_tab, null);
        final Tabs tabViews = new Tabs();
        tabViews.txt_tab_name = (TextView) layout.findViewById(R.id.txt_tab_name);
        tabViews.txt_tab_line = layout.findViewById(R.id.txt_tab_line);
        tabViews.img_tab = (ImageView) layout.findViewById(R.id.img_tab);
        tabViews.txt_tab_name.setText(tabName[position]);
        View tab = layout.findViewById(R.id.ll_tabs);
        tabs.add(tabViews);
        ViewGroup.LayoutParams params = tab.getLayoutParams();
        params.width = width / 4;
        tab.setLayoutParams(params);
        ll_tab.addView(layout);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tabs 0 and 1 always send desc "1"; tabs 2 and 3 toggle. Moving to tab 3 from
                // another tab sets check to true and then flips it, giving desc "0", check false
                // and the down icon. A second click on tab 3 gives desc "1", check true and the up
                // icon.
                if (position != index) {
                    check = true;
                }
                if (position == 0 || position == 1) {
                    check = false;
                    desc = "1";
                } else {
                    if (check) {
                        desc = "0";
                        check = false;
                    } else {
                        check = true;
                        desc = "1";
                    }
                }
                // The order value is the tab position, except that tab 2 sends "5": 0→"0", 1→"1",
                // 2→"5", 3→"3".
                if (position == 2) {
                    order = "5";
                } else {
                    order = String.valueOf(position);
                }
                offset = 0;
                request(keyword);
                // checkTab runs before index is updated, because it treats index as the old tab to
                // clear.
                checkTab(position);
                index = position;
            }
        });
    }

    //改变Tab的状态
    public void checkTab(int position) {
        // Clears the previous tab's icon, underline and colour only when the selection actually
        // changes.
        if (position != index) {
            tabs.get(index).img_tab.setVisibility(View.GONE);
            tabs.get(index).txt_tab_line.setVisibility(View.GONE);
            tabs.get(index).txt_tab_name.setTextColor(UIUtil.getColor(R.color.txt_grey));
        }
        // A position of -1 clears the old tab without selecting a new one.
        if (position == -1) {
            return;
        }
        // Only tab 3 shows the direction icon.
        if (position != 3) {
            tabs.get(position).img_tab.setVisibility(View.GONE);
        } else {
            tabs.get(position).img_tab.setVisibility(View.VISIBLE);
            if (check) {
                tabs.get(position).img_tab.setImageResource(R.drawable.up);
            } else {
                tabs.get(position).img_tab.setImageResource(R.drawable.down);
            }
        }
        tabs.get(position).txt_tab_line.setVisibility(View.VISIBLE);
        tabs.get(position).txt_tab_name.setTextColor(UIUtil.getColor(R.color.txt_dark_red));
    }

    //联想搜索
    public void requestSearchNear(String keyword) {
        // Sends the typed text for suggestions. A successful response replaces the suggestion
        // list; a failed one keeps the old list.
        Map<String, String> map = RequestUtil.getMap();
        map.put("keyword", keyword);
        RequestUtil.searchnear(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    ArrayList<String> list = (ArrayList<String>) JSON.parseArray(response.getJson(), String.class);
                    suggestionAdapter.setList(list);
                }
            }
        }, null);
    }
}
