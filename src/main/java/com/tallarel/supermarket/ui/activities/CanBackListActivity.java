/*
 * Lists orders the user can pick for a return, paged by offset with an optional date range.
 * Pull-down and a new date range reset offset to 0 and replace the list. Pull-up sets offset to
 * the current row count and appends. Each response also switches the list between pull-down-only
 * and both directions, depending on whether another page may exist. Flush events from EventBus
 * reload the first page. Tapping a row opens OrderDetailsActivity with the order's id.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.OrderListGoodsAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Constant;
import com.tallarel.supermarket.eneity.Order;
import com.tallarel.supermarket.eventbus.Flush;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.TimeQuantumSelectDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.MyLog;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.view.MyToast;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class CanBackListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private OrderListGoodsAdapter mAdapter;
    private PullToRefreshListView mListView;
    /**
     * Index of the first order to fetch. 0 means the response replaces the adapter's list; any
     * other value means it is appended.
     */
    private int offset = 0;
    /**
     * Null until the date dialog reports a range; request leaves out whichever of them is empty.
     */
    private String startdate, enddate;
    private TimeQuantumSelectDialog dialog;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        // Paired with unregister in onDestroy; without it onEventMainThread never receives Flush
        // events.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    public void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts as pull-down only; pull-up is enabled once a full first page has arrived.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The (true, false) proxy sets the header labels for pull-down, and the (false, true)
        // proxy below sets the footer labels for pull-up.
        mListView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));

        mListView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtil.getString(R.string.pull_up_load));
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        mListView.setOnRefreshListener(onRefreshListener);
        mListView.setOnItemClickListener(this);

        findViewById(R.id.img_date).setOnClickListener(this);
    }

    public void initData() {
        dialog = new TimeQuantumSelectDialog(this, new TimeQuantumSelectDialog.CallBack() {
            @Override
            public void send(String startData, String endData) {
                startdate = startData;
                enddate = endData;
                // A new range restarts paging, so its results replace rather than extend the list.
                offset = 0;
                request();
                MyLog.d("startData  : " + startData + "---endData  :" + endData);
            }
        });
        mAdapter = new OrderListGoodsAdapter(this);
        // The adapter's rows take their own taps (and its driver link keeps the list's item click
        // away), so the row tap opens the detail here too. Complaint and buy-again stay with the
        // order list; here they do nothing.
        mAdapter.setOnItemInterface(new OrderListGoodsAdapter.onItemInterface() {
            @Override
            public void onComplaint(int position) {
            }

            @Override
            public void onBuyAgain(int position) {
            }

            @Override
            public void onItemCLick(int position) {
                Intent intent = new Intent(CanBackListActivity.this, OrderDetailsActivity.class);
                intent.putExtra("orderid", mAdapter.getList().get(position).getOrderid());
                startActivity(intent);
            }
        });
        mListView.setAdapter(mAdapter);
        request();
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Stamps the header with the time of this pull before reloading the first page.
            String label = DateUtils.formatDateTime(CanBackListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(UIUtil.getString(R.string.recent_update_time) + label);
            offset = 0;
            request();
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
            // With 20 orders already shown, the next request asks from offset 20, so the new page
            // continues where the list ends.
            offset = mAdapter.getList().size();
            request();
        }
    };

    private void request() {
        Map<String, String> map = RequestUtil.getMap();
        if (!TextUtils.isEmpty(startdate)) {
            map.put("startdate", startdate);
        }
        if (!TextUtils.isEmpty(enddate)) {
            map.put("enddate", enddate);
        }
        // Page size and offset are sent on every request; the three status values are fixed for
        // this screen.
        map.put("pagesize", String.valueOf(Constant.PAGESIZE));
        map.put("offset", String.valueOf(offset));
        map.put("status", "1");
        map.put("shippingStatus", "2");
        map.put("payStatus", "1");
        RequestUtil.getorderlist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // Stops the refresh indicator before the flag check, so it also stops when the
                // server reports failure.
                mListView.onRefreshComplete();
                if (response.isFlag()) {
                    List<Order> list = JSON.parseArray(response.getJson(), Order.class);
                    if (offset == 0) {
                        mAdapter.setList(list);
                        // A page of exactly PAGESIZE rows may have more behind it, so pull-up is
                        // enabled; a shorter first page means the end was reached.
                        if (list.size() == Constant.PAGESIZE) {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            MyToast.showBottom("无更多订单");
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // On later pages only an empty response ends loading, so after a short but
                        // non-empty page one more pull is needed to show the no-more message.
                        mAdapter.getList().addAll(list);
                        if (list.size() == 0) {
                            MyToast.showBottom("无更多订单");
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the parent rather than the adapter; a null result, as for a non-data row,
        // is ignored.
        Order model = (Order) parent.getItemAtPosition(position);
        if (model == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, OrderDetailsActivity.class);
        intent.putExtra("orderid", model.getOrderid());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the date icon is given this listener, so every click here opens the range dialog.
        dialog.show();
    }

    /**
     * Delivered on the main thread; reloads from the first page and keeps the current date range.
     */
    public void onEventMainThread(Flush event) {
        offset = 0;
        request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_can_back_list;
    }
}
