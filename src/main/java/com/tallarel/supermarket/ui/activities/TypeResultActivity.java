/*
 * Shows a paged list of goods for the category levels passed in the launching intent, with four
 * sort tabs above it. afterInject reads the extras, builds the views, then calls request. request
 * sends the category, offset, page size, order and desc fields, then either replaces or extends
 * the adapter's list depending on whether offset is 0. Pulling up at the end sets offset to the
 * loaded count and asks for the next page; tapping a tab resets offset to 0, sets order to that
 * tab's index, and flips desc when the same tab is tapped again. The fields offset, order, desc,
 * index and check are shared by these callbacks.
 */
package com.tallarel.supermarket.ui.activities;

import android.app.Activity;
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
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.GoodsAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Constant;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.MaxCount;
import com.tallarel.supermarket.eneity.Tabs;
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

public class TypeResultActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ll_tab ;
    /**
     * Tab labels; each label's array position (0 to 3) becomes the order value sent when that tab
     * is tapped, and the array's length sets how many tabs initView builds.
     */
    private String[] tabName = {"销量","最新","人气","价格"};
    /**
     * Holds each tab's views in the same order as tabName, so checkTab can look them up by
     * position.
     */
    private ArrayList<Tabs> tabs=new ArrayList<Tabs>();
    private int width;
    private PullToRefreshListView listView;
    private GoodsAdapter adapter;
    /**
     * Number of items already loaded; 0 means the next response replaces the list instead of
     * appending to it.
     */
    private int offset = 0;
    String level2;
    String level3;
    /**
     * Sort direction sent with each request, "0" or "1", flipped by tapping the current tab again.
     */
    private String desc="0";
    private String order="5";
    private String showtype;
    private int index = 0;
    /**
     * Records whether the tab at index is in its "1" direction state; it decides both the next
     * desc value and whether the up or down arrow is shown.
     */
    private boolean check = false;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        level2 = getIntent().getStringExtra("level2");
        level3 = getIntent().getStringExtra("level3");
        showtype = getIntent().getStringExtra("showtype");
        // order comes from the intent and falls back to "5" when absent, since it is always sent
        // as a request field.
        order = getIntent().getStringExtra("order");
        if (order == null)
            order = "5";
        // Extras must be read first: initView hides the tab bar when level2 is empty, and request
        // sends these fields.
        initView();
        request();
    }

    public void initView(){
        // Screen width must be known before addTab runs, because each tab is given a quarter of
        // it.
        width = UIUtil.getDisplaySize().widthPixels;
        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        if (TextUtils.isEmpty(level2))
            ll_tab.setVisibility(View.GONE);
        for(int i=0;i<tabName.length;i++){
            addTab(i);
        }
        findViewById(R.id.img_scan).setOnClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Paging starts disabled; the first response turns on pull-from-end only when it returns a
        // full page.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));// 下拉刷新
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));// 正在刷新
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));        // 松开刷新
        listView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtil.getString(R.string.pull_up_load));// 上拉刷新
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));// 正在刷新
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));        // 松开刷新

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(TypeResultActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(UIUtil.getString(R.string.recent_update_time) + label);
                // Resets offset so the next request replaces the list rather than appending to it.
                offset=0;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page starts after the items already shown; e.g. with 40 items in the
                // adapter, the request sends offset 40.
                offset=adapter.getList().size();
                request();
            }
        });
        adapter = new GoodsAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Builds the query from the intent's level1 extra and the current fields, so any field change
     * takes effect only when this is called again, as the tab click and pull-up do.
     */
    public void request(){
        Map<String, String> map = RequestUtil.getMap();
        map.put("level1", getIntent().getStringExtra("level1"));
        map.put("level2", level2);
        map.put("level3", level3);
        map.put("showtype", showtype);
        map.put("offset", String.valueOf(offset));
        map.put("pagesize", String.valueOf(Constant.PAGESIZE));
        map.put("order", order);
        map.put("desc", desc);
        RequestUtil.getitemlist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // Ends the refresh indicator before checking the flag, so it stops even when the
                // response reports failure.
                listView.onRefreshComplete();
                if (response.isFlag()) {
                    List<Goods> list = JSON.parseArray(response.getJson(), Goods.class);
                    if (list != null) {
                        for (int i=0;i<list.size();i++) {
                            Goods goods= list.get(i);
                            // Copies each purchase limit onto the matching small or big standard
                            // as its default number. For example, a restriction entry with
                            // standardid X and count 3 gives defaultnumber 3 to whichever standard
                            // has id X. The small standard is read without a null check, so every
                            // item is expected to have one.
                            if (goods.getRestrict() != null && goods.getRestrict().getMax() != null) {
                                ArrayList<MaxCount> max = goods.getRestrict().getMax();
                                for (int j=0;j<max.size();j++) {
                                    if (TextUtils.equals(max.get(j).getStandardid(), goods.getStandards().getSmall().getStandardid())) {
                                        goods.getStandards().getSmall().setDefaultnumber(max.get(j).getCount());
                                    }
                                    if (goods.getStandards().getBig()!=null && TextUtils.equals(max.get(j).getStandardid(), goods.getStandards().getBig().getStandardid())) {
                                        goods.getStandards().getBig().setDefaultnumber(max.get(j).getCount());
                                    }
                                }
                            }
                        }
                        // First page: replace the list. A page shorter than Constant.PAGESIZE
                        // means there is nothing more, so pull-from-end is turned off and a toast
                        // says there are no more goods.
                        if (offset==0){
                            adapter.setList(list);
                            if (list.size()==Constant.PAGESIZE)
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            else {
                                MyToast.showBottom("无更多商品");
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        }
                        else {
                            // Later pages are appended. Only an empty page stops paging, so a
                            // short non-empty page still allows one more pull, which then comes
                            // back empty.
                            adapter.getList().addAll(list);
                            adapter.notifyDataSetChanged();
                            if (list.size() == 0) {
                                MyToast.showBottom("无更多商品");
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            } else
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                    }
                }
            }
        }, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_scan:
                ScanActivity.startScanActivity(this);
                break;
            case R.id.ll_search:
                SearchActivity.startSearchActivity(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a child activity started with request code 1006 returns RESULT_OK, the result is
        // passed on to this activity's caller and this screen closes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1006:
                    setResult(Activity.RESULT_OK);
                    this.close();
                    break;
            }
        }
    }

    /**
     * Inflates one tab, stores its views in tabs and appends it to ll_tab, sized to width/4 (e.g.
     * 270 px on a 1080 px screen). Tabs must be added in position order so that list indexes match
     * positions.
     */
    public void addTab(int position){
        View view = LayoutInflater.from(this).inflate(R.layout.lay_search_tab, null);
        Tabs tab=new Tabs();
        tab.txt_tab_name = (TextView) view.findViewById(R.id.txt_tab_name);
        tab.txt_tab_line = view.findViewById(R.id.txt_tab_line);
        tab.img_tab = (ImageView) view.findViewById(R.id.img_tab);
        tab.txt_tab_name.setText(tabName[position]);
        View ll_tabs = view.findViewById(R.id.ll_tabs);
        tabs.add(tab);
        ViewGroup.LayoutParams layoutParams = ll_tabs.getLayoutParams();
        layoutParams.width = width/4;
        ll_tabs.setLayoutParams(layoutParams);
        ll_tab.addView(view);
        ll_tabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a different tab forces check to true, so the branch below resets desc to
                // "0". Tapping the same tab flips between desc "1" (check true, up arrow) and desc
                // "0" (check false, down arrow). From the start: tapping tab 0 gives desc 1,
                // tapping it again gives 0, then tapping tab 2 gives order 2 with desc 0.
                if (position!=index)
                    check = true;
                if (check) {
                    desc = "0";
                    check = false;
                } else {
                    check = true;
                    desc = "1";
                }
                order = String.valueOf(position);
                // Must run before index is updated, because checkTab uses the old index to clear
                // the previous tab's highlight.
                checkTab(position);
                index = position;
                // A new sort restarts from the first page.
                offset = 0;
                request();
            }
        });
    }

    /**
     * Clears the previously selected tab's highlight unless it is the same tab, then highlights
     * position and picks its arrow from check.
     */
    public void checkTab(int position){
        if (position!=index) {
            tabs.get(index).img_tab.setVisibility(View.GONE);
            tabs.get(index).txt_tab_line.setVisibility(View.GONE);
            tabs.get(index).txt_tab_name.setTextColor(UIUtil.getColor(R.color.txt_grey));
        }
        tabs.get(position).img_tab.setVisibility(View.VISIBLE);
        tabs.get(position).txt_tab_line.setVisibility(View.VISIBLE);
        tabs.get(position).txt_tab_name.setTextColor(UIUtil.getColor(R.color.txt_dark_red));
        if (check)
            tabs.get(position).img_tab.setImageResource(R.drawable.up);
        else
            tabs.get(position).img_tab.setImageResource(R.drawable.down);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_type_result;
    }

}
