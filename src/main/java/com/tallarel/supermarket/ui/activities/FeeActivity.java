/*
 * Shows the fee records fetched from the server as a paged, pull-to-refresh list. Each onResume
 * and each pull-down resets offset to 0 and loads the first page; each pull-up sets offset to the
 * number of rows already held and asks for the next page. request() then either replaces or
 * appends to mFeeList and switches the pull mode: pull-up is enabled only while more pages may
 * exist. Pressing a fee's button in the adapter calls onClicked, which opens FeeDetailActivity
 * with that Fee as the "fee" extra.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.FeeAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Constant;
import com.tallarel.supermarket.eneity.Fee;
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

public class FeeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        FeeAdapter.FeeBtnClick {
    private PullToRefreshListView mListView;
    private List<Fee> mFeeList;
    private FeeAdapter mAdapter;
    /**
     * Index of the first record to request; 0 means the response replaces the list instead of
     * appending to it.
     */
    private int offset = 0;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts with pull-down only; pull-up is turned on once a full first page has arrived.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string
                .pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string
                .pull_to_refresh_release_label));
        // The (false, true) proxy is the footer shown while pulling up to load more.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtil.getString(R.string.pull_up_load));
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtil.getString(R.string
                .pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtil.getString(R.string
                .pull_to_refresh_release_label));
        mListView.setOnRefreshListener(onRefreshListener);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        mFeeList = new ArrayList<>();
        mAdapter = new FeeAdapter(this, this);
        mListView.setAdapter(mAdapter);
        // request() later changes mFeeList in place and then calls notifyDataSetChanged; it never
        // calls setList again.
        mAdapter.setList(mFeeList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here reloads from the first page each time the screen comes back, for example
        // after returning from the detail screen.
        offset = 0;
        request();
    }

    private void request() {
        Map<String, String> map = RequestUtil.getMap();
        map.put("pagesize", String.valueOf(Constant.PAGESIZE));
        map.put("offset", String.valueOf(offset));
        RequestUtil.getFeelist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // Stops the refresh indicator before the flag check, so it also stops when the
                // server reports failure.
                mListView.onRefreshComplete();
                if (response.isFlag()) {
                    List<Fee> list = JSON.parseArray(response.getJson(), Fee.class);
                    // A null parse result leaves the current list and pull mode as they were.
                    if (list == null) {
                        return;
                    }
                    if (offset == 0) {
                        mFeeList.clear();
                        mFeeList.addAll(list);
                        // A full page means more may follow: with a page size of 10, a reply of 10
                        // rows enables pull-up, while 7 rows shows "no more records" and keeps
                        // pull-down only.
                        if (list.size() == Constant.PAGESIZE) {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            MyToast.showBottom("无更多记录");
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        mFeeList.addAll(list);
                        // On later pages only an empty reply ends paging; a short but non-empty
                        // page leaves pull-up on.
                        if (list.size() == 0) {
                            MyToast.showBottom("无更多记录");
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, getLoadingView());
    }

    /**
     * OnRefreshListener2 gives separate callbacks for pull-down and pull-up.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase
            .OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Puts the current date and time into the header's last-updated label.
            String label = DateUtils.formatDateTime(FeeActivity.this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils
                            .FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(UIUtil.getString(R.string
                    .recent_update_time) + label);
            offset = 0;
            request();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Next page starts after the rows already loaded: with 20 rows held, the request asks
            // from offset 20.
            offset = mAdapter.getList().size();
            request();
        }
    };

    @Override
    public void onClicked(Fee f) {
        Intent i = new Intent(this, FeeDetailActivity.class);
        i.putExtra("fee", f);
        startActivity(i);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_fee;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
