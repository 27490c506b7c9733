/*
 * Shows the user's red packets in a pull-to-refresh list with three tabs: unused, used and
 * expired. The tab clicks and the list's pull listener each set the shared fields redstate and
 * offset, then call request(). The request callback either replaces the adapter's list, when
 * offset is 0, or appends to it. It also switches the pull mode so that pulling up to load more is
 * allowed only while more pages may exist. getredinfo runs once at start and writes each state's
 * total amount into its tab label.
 */
package com.tallarel.supermarket.ui.activities;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.RedPacketAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Constant;
import com.tallarel.supermarket.eneity.RedInfo;
import com.tallarel.supermarket.eneity.RedPacket;
import com.tallarel.supermarket.utils.RequestUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.view.MyToast;

import java.util.List;
import java.util.Map;

public class RedPacketActivity extends BaseActivity implements View.OnClickListener {
    private TextView txt_tab_unused;
    private View txt_tab_unused_line;
    private TextView txt_tab_used;
    private View txt_tab_used_line;

    private TextView txt_tab_expired;
    private View txt_tab_expired_line;

    private PullToRefreshListView listView;

    private RedPacketAdapter adapter;

    /**
     *0:未使用
     * 1：使用
     * 2：过期
     */
    private int redstate;

    /**
     * Number of items already loaded, sent as the paging offset; 0 means a first page, so the
     * response replaces the list instead of appending to it.
     */
    private int offset = 0;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
        initData();
    }

    public void initView() {
        txt_tab_unused = (TextView) findViewById(R.id.txt_tab_unused);
        txt_tab_unused_line =  findViewById(R.id.txt_tab_unused_line);

        txt_tab_used = (TextView) findViewById(R.id.txt_tab_used);
        txt_tab_used_line =  findViewById(R.id.txt_tab_used_line);

        txt_tab_expired = (TextView) findViewById(R.id.txt_tab_expired);
        txt_tab_expired_line = findViewById(R.id.txt_tab_expired_line);

        txt_tab_unused.setOnClickListener(this);
        txt_tab_used.setOnClickListener(this);
        txt_tab_expired.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts as pull-down only; pull-up loading is enabled later by request's callback, and
        // only after a full page arrives.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The (true, false) proxy holds the header labels for pulling down; the (false, true)
        // proxy further down holds the footer labels for pulling up.
        listView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        listView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtil.getString(R.string.pull_up_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(RedPacketActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(UIUtil.getString(R.string.recent_update_time) + label);
                // Resetting offset makes the callback replace the list rather than append to it.
                offset=0;
                request();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page starts right after the items already shown, e.g. with 20 items
                // listed the request sends offset 20; adapter is created in initData, which runs
                // before any pull can happen.
                offset  = adapter.getList().size();
                request();
            }
        });
        // Highlights the unused tab to match the initial redstate of 0.
        onTabChanged(txt_tab_unused, txt_tab_unused_line);
        redstate=0;
    }

    public void initData() {
        // The adapter must exist before request() runs, because its callback writes into it.
        adapter=new RedPacketAdapter(this);
        listView.setAdapter(adapter);
        getredinfo();
        request();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_red_packet;
    }

    /**
     * Greys every tab and hides every underline, then colours only the given pair, so exactly one
     * tab looks selected.
     */
    public void onTabChanged(TextView view, View underLine) {
        txt_tab_unused.setTextColor(UIUtil.getColor(R.color.txt_grey));
        txt_tab_unused_line.setVisibility(View.GONE);

        txt_tab_used.setTextColor(UIUtil.getColor(R.color.txt_grey));
        txt_tab_used_line.setVisibility(View.GONE);

        txt_tab_expired.setTextColor(UIUtil.getColor(R.color.txt_grey));
        txt_tab_expired_line.setVisibility(View.GONE);

        view.setTextColor(UIUtil.getColor(R.color.txt_dark_red));
        underLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case  R.id.txt_tab_unused:
                onTabChanged(txt_tab_unused,txt_tab_unused_line);
                // Switching tabs resets paging and empties the list, so items of the previous
                // state are not shown while the new page loads.
                offset=0;
                redstate=0;
                adapter.setList(null);
                request();
                break;
            case R.id.txt_tab_used:
                onTabChanged(txt_tab_used,txt_tab_used_line);
                offset=0;
                redstate=1;
                adapter.setList(null);
                request();
                break;
            case R.id.txt_tab_expired:
                onTabChanged(txt_tab_expired,txt_tab_expired_line);
                offset=0;
                redstate=2;
                adapter.setList(null);
                request();
                break;
        }
    }

    /**
     * Sends the current redstate, the page size and the offset; the reply is handled according to
     * offset at the moment it arrives.
     */
    public void request(){
        Map<String,String> map= RequestUtil.getMap();
        map.put("redstate",String.valueOf(redstate));
        map.put("pagesize", String.valueOf(Constant.PAGESIZE));
        map.put("offset",String.valueOf(offset));
        RequestUtil.getredlist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // Ends the refresh animation whether or not the server reports success.
                listView.onRefreshComplete();
                if(response.isFlag()){
                    List<RedPacket>list= JSON.parseArray(response.getJson(),RedPacket.class);
                    // Passes the state that was requested to the adapter.
                    adapter.setRedstate(redstate);
                    // For a first page, fewer than PAGESIZE items means nothing is left: with
                    // PAGESIZE 10, a reply of 7 shows the no-more toast and blocks pull-up, while
                    // a reply of exactly 10 allows pull-up even if the next page turns out to be
                    // empty.
                    if(offset==0){
                        adapter.setList(list);
                        if(list.size()<Constant.PAGESIZE){
                            MyToast.showBottom("无更多红包");
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }else {
                        // For later pages the items are appended in place, and only an empty page
                        // shows the toast and turns pull-up off again.
                        adapter.getList().addAll(list);
                        adapter.notifyDataSetChanged();
                        if(list.size()==0){
                            MyToast.showBottom("无更多红包");
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                }
            }
        },null);
    }

    /**
     * Fetches the three totals and writes each one under its tab title, after a line break and a
     * currency sign.
     */
    public void getredinfo(){
        Map<String,String> map=RequestUtil.getMap();
        RequestUtil.getredinfo(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if(response.isFlag()){
                    RedInfo info=JSON.parseObject(response.getJson(),RedInfo.class);
                    txt_tab_unused.setText("未使用\n￥"+info.getRedLabel());
                    txt_tab_used.setText("已使用\n￥"+info.getRedusedLabel());
                    txt_tab_expired.setText("已过期\n￥"+info.getRedfailLabel());
                }
            }
        },null);
    }
}
