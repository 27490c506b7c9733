/*
 * Shows a paged, sortable list of offers for one activity, named by the "activitypid" intent extra
 * and always requested with activitytype "buyget". afterInject registers with EventBus, builds
 * four sort tabs and the pull-to-refresh list, then calls request. Tab clicks and pull gestures
 * change the shared fields desc, order, offset, index and check, then call request again. request
 * reads the reply as Goods first; when that throws JSONException, the same JSON is read as Combine
 * items and shown through a second adapter whose add button calls requestAddCart. The tip text is
 * reloaded by getListWithGroup on every resume and on each RefreshCountEvent.
 */
package com.tallarel.supermarket.ui.activities;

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
import com.tallarel.supermarket.eventbus.RefreshCountEvent;
import com.tallarel.supermarket.utils.RequestUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.view.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ZhuanQuGoodListActivity extends BaseActivity {
    private View ll_listview;
    private TextView mTitleText;
    private PullToRefreshListView listView;
    private ActivityGoodAdapter adapter;
    /**
     * Second adapter for combination offers; it replaces the goods adapter on the list only when a
     * reply falls into the Combine branch of request.
     */
    private ActivityCombineGoodAdapter mCombineGoodAdapter;
    private String activitypid;
    /**
     * Footer that setNoMore shows when a later page comes back empty; resetNoMore removes it at
     * the start of each handled reply.
     */
    private View mFootView;
    private int width;
    private LinearLayout ll_tab;
    /**
     * Count of items already loaded, sent as the server offset; 0 means the reply replaces the
     * list rather than appending to it.
     */
    private int offset = 0;
    /**
     * Tab labels; a label's index is the tab position that addTab and checkTab use, and it feeds
     * the "order" value.
     */
    private String[] tabName = {"销量", "最新", "人气", "价格"};
    private ArrayList<Tabs> tabs = new ArrayList<>();
    /**
     * Sort direction sent as "desc"; only tab clicks change it, to "0" or "1".
     */
    private String desc = "0";
    /**
     * Starts as "5", the same order value that tab position 2 sends.
     */
    private String order = "5";
    /**
     * Position of the highlighted tab. Starting at 0 makes tab 0 the current one, so a first click
     * on tab 0 does not set check.
     */
    private int index = 0;
    /**
     * Toggle for tabs 2 and 3: it chooses their desc value, and checkTab uses it to pick the up or
     * down arrow on tab 3.
     */
    private boolean check = false;
    private TextView txtDesc,txtTip;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        // Registration lets onEventMainThread receive RefreshCountEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        activitypid = getIntent().getStringExtra("activitypid");
        // initView must run before request, because request uses ll_listview, listView and the
        // adapters that initView assigns.
        initView();
        request();
    }

    public void initView() {
        txtDesc = findViewById(R.id.txt_desc);
        txtDesc.setText(getIntent().getStringExtra("desc"));
        txtTip=findViewById(R.id.tip);
        mTitleText = findViewById(R.id.txt_title);
        mTitleText.setText(getIntent().getStringExtra("title"));
        // Read before the tab loop, because addTab gives each of the four tabs a quarter of this
        // width.
        width = UIUtil.getDisplaySize().widthPixels;
        ll_tab = findViewById(R.id.ll_tab);
        ll_tab.setVisibility(View.VISIBLE);
        for (int i = 0; i < tabName.length; i++) {
            addTab(i);
        }

        ll_listview = findViewById(R.id.ll_listview);
        listView = findViewById(R.id.listview);
        // Paging stays off until a first page comes back full; request then switches on
        // PULL_FROM_END.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        listView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtil.getString(R.string.pull_up_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ZhuanQuGoodListActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false)
                        .setLastUpdatedLabel(UIUtil.getString(R.string.recent_update_time) + label);
                // Pulling down restarts from the first page, so the reply replaces the list.
                offset = 0;
                request();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page starts after the items already shown. The combine adapter is
                // checked second, so when both adapters have lists, its size is the one used.
                if (adapter != null && adapter.getList() != null) {
                    offset = adapter.getList().size();
                }
                if (mCombineGoodAdapter != null && mCombineGoodAdapter.getList() != null) {
                    offset = mCombineGoodAdapter.getList().size();
                }
                request();
            }
        });

        // Inflated with no parent; the list view attaches and detaches it through setNoMore and
        // resetNoMore.
        mFootView = LayoutInflater.from(this).inflate(R.layout.view_list_no_more, null, false);
        adapter = new ActivityGoodAdapter(this);
        mCombineGoodAdapter = new ActivityCombineGoodAdapter(this);
        // The goods adapter is attached by default; request may swap in the combine adapter
        // depending on the reply's shape.
        listView.setAdapter(adapter);
    }

    public void request() {
        Map<String, String> map = RequestUtil.getMap();
        UIUtil.hideSoftKeybord(this);
        ll_listview.setVisibility(View.VISIBLE);
        map.put("desc", desc);
        map.put("order", order);
        // offset together with pagesize defines the page window the server returns.
        map.put("offset", String.valueOf(offset));
        map.put("pagesize", String.valueOf(Constant.PAGESIZE));
        map.put("activitytype", "buyget");
        map.put("activitypid", activitypid);
        RequestUtil.getitemlist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                Gson gson = new Gson();
                if (response.isFlag()) {
                    try {
                        // A body that is not a JSON array, or an item with no iteminfo, raises
                        // JSONException. That sends the whole reply to the Combine branch in the
                        // catch block.
                        JSONArray array = new JSONArray(response.getJson());
                        List<Goods> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Goods goods = gson.fromJson(array.getJSONObject(i).toString(), Goods.class);
                            if (goods.getIteminfo() == null) {
                                throw new JSONException("error");
                            }
                            list.add(goods);
                        }
                        // list is always non-null here, so only the empty case shows the "no such
                        // goods" toast.
                        if (list == null || list.isEmpty()) {
                            MyToast.showBottom("无此商品");
                        }
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                Goods goods = list.get(i);
                                // Each restriction entry whose standardid matches the small or big
                                // standard copies its count into that standard's defaultnumber.
                                // For example, the entry {standardid "a", count 2} with small
                                // standard "a" sets the small defaultnumber to 2. The big standard
                                // is checked only when it exists.
                                if (goods.getRestrict() != null && goods.getRestrict().getMax() != null) {
                                    ArrayList<MaxCount> max = goods.getRestrict().getMax();
                                    for (int m = 0; m < max.size(); m++) {
                                        if (TextUtils.equals(max.get(m).getStandardid(), goods.getStandards().getSmall().getStandardid())) {
                                            goods.getStandards().getSmall().setDefaultnumber(max.get(m).getCount());
                                        }
                                        if (goods.getStandards().getBig() != null)
                                            if (TextUtils.equals(max.get(m).getStandardid(), goods.getStandards().getBig().getStandardid())) {
                                                goods.getStandards().getBig().setDefaultnumber(max.get(m).getCount());
                                            }
                                    }
                                }
                            }
                            listView.resetNoMore(mFootView);
                            // On a first page, a list exactly Constant.PAGESIZE long enables
                            // pull-up for more, and a shorter one disables it and shows "no more
                            // goods". setAdapter then reattaches the goods adapter in case the
                            // combine adapter was shown before.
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
                                // On a later page, pull-up stays on even when the page is empty;
                                // the footer then marks the end. A null goods list raises
                                // JSONException, which sends the reply to the Combine branch.
                                if (adapter != null && adapter.getList() != null) {
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                    if (list.size() == 0) {
                                        MyToast.showBottom("无更多商品");
                                        listView.setNoMore(mFootView);
                                    }
                                    adapter.getList().addAll(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    throw new JSONException("error");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Not a plain goods list: treat the response as combination offers
                        mCombineGoodAdapter.setOnItemInterface(new ActivityCombineGoodAdapter.onItemInterface() {
                            @Override
                            public void onAdd(Combine combine) {
                                requestAddCart(combine);
                            }
                        });
                        List<Combine> list = JSON.parseArray(response.getJson(), Combine.class);
                        listView.resetNoMore(mFootView);
                        // Uses the same paging rules as the goods branch: a full first page
                        // enables pull-up, a shorter one disables it, and later pages are appended
                        // to the combine adapter's list.
                        if (offset == 0) {
                            mCombineGoodAdapter.setList(list);
                            if (list.size() == Constant.PAGESIZE) {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                MyToast.showBottom("无更多商品");
                            }
                            listView.setAdapter(mCombineGoodAdapter);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            if (list.size() == 0) {
                                MyToast.showBottom("无更多商品");
                                listView.setNoMore(mFootView);
                            }
                            mCombineGoodAdapter.getList().addAll(list);
                            mCombineGoodAdapter.notifyDataSetChanged();
                        }
                    }

                } else if (response.getCode() == 201) {
                    MyToast.showBottom("暂时缺货，下次再买");
                }
                // Ends the pull indicator after either parsing branch, or after a failed reply.
                listView.onRefreshComplete();
            }
        }, getLoadingView());
    }

    /**
     * Adds one combination offer to the cart, keyed by its activity id and quantity, with the
     * user's token and isSelect fixed at "1".
     */
    public void requestAddCart(Combine combine) {
        Map<String, String> map = RequestUtil.getMap();
        UIUtil.hideSoftKeybord(this);
        map.put("activityId", combine.getActivityid());
        map.put("number", combine.getNumber() + "");
        map.put("token", MyApplication.getToken());
        map.put("isSelect", "1");
        RequestUtil.addCart(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    // Success needs both the flag and code 200. Any other code shows the server's
                    // message, but only when that message is non-empty.
                    if (response.getCode() == 200) {
                        MyToast.showBottom("添加成功");
                    } else {
                        String err = response.getMessage();
                        if (!TextUtils.isEmpty(err)) {
                            MyToast.showBottom(err);
                        }
                    }
                }
            }
        }, null);

    }
    /**
     * Loads the tip text for this activity, sent under the key "aid"; only a flagged reply with
     * code 200 replaces the text.
     */
    public void getListWithGroup() {
        Map<String, String> map = RequestUtil.getMap();
        UIUtil.hideSoftKeybord(this);
        map.put("aid", activitypid);
        RequestUtil.getListWithGroup(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    if (response.getCode() == 200) {
                        txtTip.setText(response.getJson());
                    }
                }
            }

        }, null);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a child screen returns RESULT_OK, this screen reports RESULT_OK to its own caller
        // and closes, passing the result back up the chain.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            close();
        }
    }

    /**
     * Inflates one tab and stores its view holder in tabs at the same index as position, which
     * checkTab relies on. It sizes the clickable area to width / 4, so all four tabs fill one row.
     */
    public void addTab(final int position) {
        View tab = LayoutInflater.from(ZhuanQuGoodListActivity.this).inflate(R.layout.lay_search_tab, null);
        Tabs tabViews = new Tabs();
        tabViews.txt_tab_name = tab.findViewById(R.id.txt_tab_name);
        tabViews.txt_tab_line = tab.findViewById(R.id.txt_tab_line);
        tabViews.img_tab = tab.findViewById(R.id.img_tab);
        tabViews.txt_tab_name.setText(tabName[position]);

        View clicked_tab = tab.findViewById(R.id.ll_tabs);
        tabs.add(tabViews);

        ViewGroup.LayoutParams params = clicked_tab.getLayoutParams();
        params.width = width / 4;
        clicked_tab.setLayoutParams(params);
        ll_tab.addView(tab);
        clicked_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to a different tab sets check first. Tabs 0 and 1 always send desc "1"
                // and clear check. Tabs 2 and 3 flip it instead: going from tab 0 to tab 3 finds
                // check true, so it sends desc "0" and clears check; a second tap on tab 3 finds
                // check false, so it sends desc "1" and sets check.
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
                // Tab 2 sends order "5"; tabs 0, 1 and 3 send their own position, "0", "1" and
                // "3".
                if (position == 2) {
                    order = "5";
                } else {
                    order = String.valueOf(position);
                }
                // A new sort always reloads from the first page.
                offset = 0;
                request();
                // checkTab must run before index is updated, because it uses the old index to
                // un-highlight the previous tab.
                checkTab(position);
                index = position;
            }
        });
    }

    /**
     * Un-highlights the tab at index if it differs from position, then highlights position with
     * its underline and dark red text. Only tab 3 shows an arrow: up when check is true, down
     * otherwise. A position of -1 only clears the previous tab.
     */
    public void checkTab(int position) {
        if (position != index) {
            tabs.get(index).img_tab.setVisibility(View.GONE);
            tabs.get(index).txt_tab_line.setVisibility(View.GONE);
            tabs.get(index).txt_tab_name.setTextColor(UIUtil.getColor(R.color.txt_grey));
        }

        if (position == -1) {
            return;
        }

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
    /**
     * EventBus calls this on the main thread for each RefreshCountEvent, so the tip text can be
     * updated from here directly.
     */
    public void onEventMainThread(RefreshCountEvent event) {
        getListWithGroup();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the tip each time the screen returns to the foreground, including the first show
        // after afterInject.
        getListWithGroup();
    }
    @Override
    public int getLayoutRes() {
        return R.layout.activity_zhuanqu_good_list;
    }
}
