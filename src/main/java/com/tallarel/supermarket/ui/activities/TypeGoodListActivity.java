/*
 * Shows a paged list of goods for the activity type passed in the launching intent, and falls back
 * to a list of combination offers when the server rows do not parse as goods. afterInject reads
 * the type, initView builds the sort tabs and the pull-to-refresh list, and then request or
 * requestHistory fetches the first page. Pull-up sets offset to the rows already loaded, while a
 * tab click sets desc and order, resets offset, reloads and re-highlights the tabs. The fields
 * offset, desc, order, index and check are shared between the tab handler, checkTab and the two
 * request methods.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.ActivityCombineGoodAdapter;
import com.tallarel.supermarket.adapter.ActivityGoodAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.Constant;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.MaxCount;
import com.tallarel.supermarket.eneity.Tabs;
import com.tallarel.supermarket.utils.ActivityGoodUtil;
import com.tallarel.supermarket.utils.RequestUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.view.MyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TypeGoodListActivity extends BaseActivity {

    private TextView mTitleText;
    private PullToRefreshListView listView;
    private ActivityGoodAdapter adapter;
    private ActivityCombineGoodAdapter mCombineGoodAdapter;
    /**
     * Start row sent with each page request. Zero makes the response handler replace the list; any
     * other value makes it append.
     */
    private int offset = 0;
    /**
     * Labels of the four sort tabs. A tab's index in this array is also the position addTab uses
     * to pick its order value and its highlight.
     */
    private String[] tabName = {"销量", "最新", "人气", "价格"};
    private LinearLayout ll_tab;
    private View ll_listview, mFootView;
    /**
     * Screen width in pixels. initView sets it before the addTab loop, and each tab takes a
     * quarter of it.
     */
    private int width;
    private ArrayList<Tabs> tabs = new ArrayList<>();
    /**
     * Sort parameters sent by request. They keep these initial values until a tab is clicked;
     * requestHistory does not send them.
     */
    private String desc = "0", order = "5";
    /**
     * Read from the intent extra. "history" and "combined" select different behaviour here; any
     * value is also sent to the server as activitytype.
     */
    private String activityType;
    /**
     * Position of the last clicked tab, 0 before any click. checkTab compares against it to find
     * the tab to un-highlight.
     */
    private int index = 0;
    /**
     * Direction flag for tabs 2 and 3. The click handler flips it, and checkTab turns it into the
     * up or down arrow on tab 3.
     */
    private boolean check = false;

    /**
     * Opens SearchActivity with an explicit intent and no extras.
     */
    public static void startSearchActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);

        // The type must be read before initView, because the title, tab visibility and adapter
        // choice all depend on it.
        activityType = getIntent().getStringExtra("activityType");
        initView();
        if (isHistory()) {
            requestHistory();
        } else {

            // Runs after initView, because both request methods use ll_listview and listView.
            request();
        }
    }

    public void initView() {
        mTitleText = findViewById(R.id.txt_title);
        mTitleText.setText(ActivityGoodUtil.getActivityType(activityType));
        // Must be set before the addTab loop below, which divides it by four.
        width = (UIUtil.getDisplaySize().widthPixels);
        ll_tab = findViewById(R.id.ll_tab);
        if (isHistory()) {
            ll_tab.setVisibility(View.GONE);
        } else {
            ll_tab.setVisibility(View.VISIBLE);
            for (int i = 0; i < tabName.length; i++) {
                addTab(i);
            }
        }
        ll_listview = findViewById(R.id.ll_listview);
        listView = findViewById(R.id.listview);
        // Pulling starts disabled. The response handlers enable PULL_FROM_END only once a full
        // page has arrived.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The proxy for (true, false) configures the header shown on pull-down; the (false, true)
        // calls below configure the footer shown on pull-up.
        listView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        listView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtil.getString(R.string.pull_up_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(TypeGoodListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils
                        .FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(UIUtil.getString(R.string.recent_update_time) + label);
                // Resetting offset makes the handler replace the current rows instead of appending
                // to them.
                offset = 0;
                if (isHistory()) {
                    requestHistory();
                } else {

                    request();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The next page starts after the rows already shown. With 20 rows loaded, offset
                // becomes 20.
                if (adapter != null && adapter.getList() != null) {
                    offset = adapter.getList().size();

                }
                // Checked second, so when both adapters hold a list, the combination list's size
                // wins.
                if (mCombineGoodAdapter != null && mCombineGoodAdapter.getList() != null) {
                    offset = mCombineGoodAdapter.getList().size();

                }
                if (isHistory()) {
                    requestHistory();
                } else {

                    request();
                }

            }
        });
        // Footer that setNoMore attaches when an appended page is empty; resetNoMore removes it
        // before new rows are shown.
        mFootView = LayoutInflater.from(this).inflate(R.layout.view_list_no_more, null, false);

        // Both adapters are created up front so either response branch can fill its own one.
        adapter = new ActivityGoodAdapter(this);
        mCombineGoodAdapter = new ActivityCombineGoodAdapter(this);
        if (isCombine()) {
            listView.setAdapter(mCombineGoodAdapter);
        } else {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_type_good_list;
    }

    /**
     * True only for an exact "history" match. A null type gives false.
     */
    private boolean isHistory() {
        if ("history".equals(activityType)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isCombine() {
        if ("combined".equals(activityType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches one page of goods, sorted by desc and order, for activityType. A successful response
     * is parsed as Goods. If any row fails, the whole page is re-read as Combine rows in the catch
     * block.
     */
    public void request() {
        Map<String, String> map = RequestUtil.getMap();
        UIUtil.hideSoftKeybord(this);
        ll_listview.setVisibility(View.VISIBLE);
        map.put("desc", desc);
        map.put("order", order);
        map.put("offset", String.valueOf(offset));
        // offset and Constant.PAGESIZE together describe the window of rows the server should
        // return.
        map.put("pagesize", String.valueOf(Constant.PAGESIZE));
        map.put("activitytype", activityType);

        RequestUtil.getitemlist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse resp) {
                Gson gson = new Gson();
                if (resp.isFlag()) {
                    try {
                        JSONArray array = new JSONArray(resp.getJson());
                        List<Goods> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Goods goods = gson.fromJson(array.getJSONObject(i).toString(), Goods.class);
                            // A row without iteminfo is treated as not a goods row. Throwing here
                            // discards the partial list and sends the whole response to the
                            // Combine branch.
                            if (goods.getIteminfo() == null) {
                                throw new JSONException("error");

                            }
                            list.add(goods);
                        }
                        // An empty page only raises a toast and still continues below, so at
                        // offset 0 the adapter is set to an empty list.
                        if (list == null || list.isEmpty()) {
                            MyToast.showBottom("无此商品");

                        }
                        if (list != null) {
                            //将限购的数量赋值到goods中
                            for (int i = 0; i < list.size(); i++) {
                                Goods good = list.get(i);
                                // Copies purchase limits onto the matching standards. If max holds
                                // {standardid "a", count 3} and the small standard's id is "a",
                                // its defaultnumber becomes 3. The big standard is optional and is
                                // null-checked first.
                                if (good.getRestrict() != null && good.getRestrict().getMax() != null) {
                                    ArrayList<MaxCount> maxList = good.getRestrict().getMax();
                                    for (int j = 0; j < maxList.size(); j++) {
                                        if (TextUtils.equals(maxList.get(j).getStandardid(), good.getStandards().getSmall().getStandardid())) {
                                            good.getStandards().getSmall().setDefaultnumber(maxList.get(j).getCount());
                                        }
                                        if (good.getStandards().getBig() != null && TextUtils.equals(maxList.get(j).getStandardid(), good.getStandards().getBig().getStandardid())) {
                                            good.getStandards().getBig().setDefaultnumber(maxList.get(j).getCount());
                                        }
                                    }
                                }
                            }
                            listView.resetNoMore(mFootView);
                            // A first page replaces the rows. Only a page of exactly
                            // Constant.PAGESIZE rows enables pull-up; a shorter page shows the end
                            // toast and disables pulling.
                            if (offset == 0) {
                                adapter.setList(list);
                                if (list.size() == Constant.PAGESIZE) {
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                } else {
                                    MyToast.showBottom("无更多商品");
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                                listView.setAdapter(adapter);
                            } else {
                                // With no list to append to, this throws and the response is
                                // handled by the Combine branch instead.
                                if (adapter == null || adapter.getList() == null) {
                                    throw new JSONException("error");
                                }
                                // An appended page keeps pull-up enabled even when it is empty.
                                // The empty case adds a toast and the no-more footer instead.
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

                                if (list.size() == 0) {
                                    MyToast.showBottom("无更多商品");
                                    listView.setNoMore(mFootView);
                                }
                                adapter.getList().addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The listener is reattached on every fallback so the add button on a
                        // combination row calls requestAddCart.
                        mCombineGoodAdapter.setOnItemInterface(new ActivityCombineGoodAdapter.onItemInterface() {
                            @Override
                            public void onAdd(Combine combine) {
                                requestAddCart(combine);
                            }
                        });
                        // The same JSON text is parsed again, this time with the framework JSON
                        // helper, as Combine objects.
                        List<Combine> combines = JSON.parseArray(resp.getJson(), Combine.class);
                        listView.resetNoMore(mFootView);
                        // Same paging rules as the goods branch, applied to the combination
                        // adapter.
                        if (offset == 0) {
                            mCombineGoodAdapter.setList(combines);
                            if (combines.size() == Constant.PAGESIZE) {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                MyToast.showBottom("无更多商品");
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                            listView.setAdapter(mCombineGoodAdapter);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

                            if (combines.size() == 0) {
                                MyToast.showBottom("无更多商品");
                                listView.setNoMore(mFootView);
                            }
                            mCombineGoodAdapter.getList().addAll(combines);
                            mCombineGoodAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (resp.getCode() == 201) {
                    MyToast.showBottom("暂时缺货，下次再买");
                }
                // Reached on every path that does not throw, so the refresh indicator is stopped
                // after each reply.
                listView.onRefreshComplete();
            }
        }, getLoadingView());
    }

    /**
     * History version of request. It calls a separate endpoint, sends only offset and pagesize,
     * and stops early when the body is empty. The parsing, limit copying and Combine fallback
     * otherwise follow request.
     */
    public void requestHistory() {
        Map<String, String> map = RequestUtil.getMap();
        UIUtil.hideSoftKeybord(this);
        ll_listview.setVisibility(View.VISIBLE);
        map.put("offset", String.valueOf(offset));
        map.put("pagesize", String.valueOf(Constant.PAGESIZE));

        RequestUtil.getHistorylist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse resp) {
                Gson gson = new Gson();
                if (resp.isFlag()) {
                    // Returning here keeps an empty body away from the JSONArray constructor, so
                    // it never reaches the Combine fallback. The refresh indicator has to be
                    // stopped explicitly, because the call at the end is skipped.
                    if (TextUtils.isEmpty(resp.getJson())) {
                        MyToast.showBottom("暂无数据！");
                        listView.onRefreshComplete();
                        return;
                    }
                    try {
                        JSONArray array = new JSONArray(resp.getJson());
                        List<Goods> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Goods goods = gson.fromJson(array.getJSONObject(i).toString(), Goods.class);
                            if (goods.getIteminfo() == null) {
                                throw new JSONException("error");

                            }
                            list.add(goods);
                        }
                        // As in request, an empty list only raises a toast and the empty list is
                        // still applied below.
                        if (list == null || list.isEmpty()) {
                            MyToast.showBottom("暂无数据！");
                        }
                        if (list != null) {
                            //将限购的数量赋值到goods中
                            for (int i = 0; i < list.size(); i++) {
                                Goods good = list.get(i);
                                if (good.getRestrict() != null && good.getRestrict().getMax() != null) {
                                    ArrayList<MaxCount> maxList = good.getRestrict().getMax();
                                    for (int j = 0; j < maxList.size(); j++) {
                                        if (TextUtils.equals(maxList.get(j).getStandardid(), good.getStandards().getSmall().getStandardid())) {
                                            good.getStandards().getSmall().setDefaultnumber(maxList.get(j).getCount());
                                        }
                                        if (good.getStandards().getBig() != null && TextUtils.equals(maxList.get(j).getStandardid(), good.getStandards().getBig().getStandardid())) {
                                            good.getStandards().getBig().setDefaultnumber(maxList.get(j).getCount());
                                        }
                                    }
                                }
                            }
                            listView.resetNoMore(mFootView);
                            // The first page replaces the rows and pull-up stays enabled only
                            // after a full page; later pages are appended.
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
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

                                if (list.size() == 0) {
                                    MyToast.showBottom("无更多商品");
                                    listView.setNoMore(mFootView);
                                }
                                adapter.getList().addAll(list);

                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        List<Combine> combines;
                        // The history fallback builds a fresh Combine adapter for a first page and
                        // attaches it. A later page is appended to the rows shown.
                        if (offset == 0) {
                            mCombineGoodAdapter = new ActivityCombineGoodAdapter(TypeGoodListActivity.this);
                        }
                        mCombineGoodAdapter.setOnItemInterface(new ActivityCombineGoodAdapter.onItemInterface() {
                            @Override
                            public void onAdd(Combine combine) {
                                requestAddCart(combine);
                            }
                        });
                        // Attached before parsing so the adapter in use is the current one. At
                        // offset 0 it is attached again after setList.
                        listView.setAdapter(mCombineGoodAdapter);
                        combines = JSON.parseArray(resp.getJson(), Combine.class);
                        listView.resetNoMore(mFootView);
                        if (offset == 0) {
                            mCombineGoodAdapter.setList(combines);
                            listView.setAdapter(mCombineGoodAdapter);
                            if (combines.size() == Constant.PAGESIZE) {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                MyToast.showBottom("无更多商品");
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

                            if (combines.size() == 0) {
                                MyToast.showBottom("无更多商品");
                                listView.setNoMore(mFootView);
                            }
                            mCombineGoodAdapter.getList().addAll(combines);
                            mCombineGoodAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (resp.getCode() == 201) {
                    MyToast.showBottom("暂时缺货，下次再买");
                }
                listView.onRefreshComplete();
            }
        }, getLoadingView());
    }

    /**
     * Adds one combination offer to the cart. It sends the offer's activity id, its number, the
     * user token and isSelect "1", with no loading view. A success toast appears only when the
     * flag is set and the code is 200; otherwise the server message is shown if it is not empty.
     */
    public void requestAddCart(Combine combine) {
        Map map = RequestUtil.getMap();
        UIUtil.hideSoftKeybord(this);
        map.put("activityId", combine.getActivityid());
        map.put("number", "" + combine.getNumber());
        map.put("token", MyApplication.getToken());
        map.put("isSelect", "1");
        RequestUtil.addCart(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse resp) {
                if (resp.isFlag()) {
                    if (resp.getCode() == 200) {
                        MyToast.showBottom("添加成功");
                    } else {
                        String message = resp.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            MyToast.showBottom(message);
                        }
                    }
                }
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen returning RESULT_OK is passed through to this screen's caller, and this
        // screen then closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            close();
        }
    }

    /**
     * Builds one sort tab and appends it to ll_tab and to tabs in creation order, so
     * tabs.get(position) matches tabName[position]. Each tab is a quarter of the screen width, so
     * the four labels fill one row.
     */
    public void addTab(final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.lay_search_tab, null);
        final Tabs tab = new Tabs();

        tab.txt_tab_name = view.findViewById(R.id.txt_tab_name);
        tab.txt_tab_line = view.findViewById(R.id.txt_tab_line);
        tab.img_tab = view.findViewById(R.id.img_tab);

        tab.txt_tab_name.setText(tabName[position]);
        final View llTabs = view.findViewById(R.id.ll_tabs);
        tabs.add(tab);
        ViewGroup.LayoutParams params = llTabs.getLayoutParams();
        params.width = width / 4;
        llTabs.setLayoutParams(params);
        ll_tab.addView(view);

        // Tabs 0 and 1 always sort descending; the others toggle direction on repeated clicks
        llTabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace for tab 2 clicked after tab 0. Because position differs from index, check
                // becomes true, so desc becomes "0" and check is reset to false. A second click
                // sets check to true and desc to "1", and a third click gives "0" again.
                if (position != index) {
                    check = true;
                }
                // Tabs 0 and 1 also clear check, so moving from them to tab 3 starts the arrow
                // from the false state.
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
                // Tab 2 sends order "5", the same value as before any click; tabs 0, 1 and 3 send
                // their own position.
                if (position == 2) {
                    order = "5";
                } else {
                    order = String.valueOf(position);
                }
                // A new sort always reloads from the first row.
                offset = 0;
                if (isHistory()) {
                    requestHistory();
                } else {

                    request();
                }
                // checkTab must run before index is updated, because it un-highlights the tab at
                // the old index.
                checkTab(position);
                index = position;
            }
        });
    }

    /**
     * Removes the arrow, underline and red text from the previously selected tab, then marks
     * position as selected. Passing -1 only clears the previous tab. Only tab 3 shows an arrow: up
     * when check is true, down when it is false.
     */
    public void checkTab(int position) {
        if (position != index) {
            tabs.get(index).img_tab.setVisibility(View.GONE);
            tabs.get(index).txt_tab_line.setVisibility(View.GONE);
            tabs.get(index).txt_tab_name.setTextColor(UIUtil.getColor(R.color.txt_grey));
        }
        if (position == -1) return;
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
}
