/*
 * Lists orders page by page from the server, filtered by an optional date range and order-number
 * search, with pull-down to reload and pull-up to append. Every reload path sets offset to 0
 * before calling request(). The response callback reads offset to decide whether to replace or
 * append rows and which pull mode to use. The screen also fetches a monthly order total, shown as
 * a progress bar toward a red-packet bonus, and contact info for an after-sales dialog. It
 * subscribes to EventBus between afterInject and onDestroy, and a Flush event, such as the one
 * OrderDetailsActivity posts after a cancel, reloads the first page.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.OrderListGoodsAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Constant;
import com.tallarel.supermarket.eneity.MonthlyInfo;
import com.tallarel.supermarket.eneity.Order;
import com.tallarel.supermarket.eneity.TellInfo;
import com.tallarel.supermarket.eventbus.Flush;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.DateSelectDialog;
import com.tallarel.supermarket.view.MyProgressBar;
import com.tallarel.supermarket.view.TellListDialog;
import com.google.gson.Gson;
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

public class OrdersActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
    private EditText edit_search;
    private PullToRefreshListView mListView;
    private OrderListGoodsAdapter mAdapter;
    private TextView mProgressText, mProgressDescription;
    private MyProgressBar mProgressBar;
    private DateSelectDialog dialog;
    /**
     * startdate and enddate are set only by the date dialog; blank values are left out of the
     * query.
     */
    private String startdate;
    private String enddate;
    /**
     * Row offset sent with each list request: 0 for a fresh first page, or the current adapter
     * size when appending.
     */
    private int offset = 0;
    private ImageView mContactImage;
    private TellListDialog mDialog;
    /**
     * Parsed from the "tellInfo" extra; when that extra is missing it is filled in later by
     * requestTellInfo().
     */
    private TellInfo mTellInfo;
    private LinearLayout mProgressLayout;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        EventBus.getDefault().register(this);
        mDialog = new TellListDialog();
        mDialog.setCancelable(true);
        // Gson.fromJson returns null for a null string, which triggers the network fallback below.
        mTellInfo = new Gson().fromJson(getIntent().getStringExtra("tellInfo"), TellInfo.class);
        if (mTellInfo == null){
            requestTellInfo();
        }

        // initView() must run before initData(), which sets the adapter on mListView and sends the
        // first list request.
        initView();
        initData();

        requestMonthlyInfo();
    }

    /**
     * 初始化view
     */
    public void initView() {
        edit_search = (EditText) findViewById(R.id.edit_search);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts with pull-down only; request() enables pull-up once a full page arrives.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        // The (false, true) proxy configures the bottom pull-up footer; the (true, false) calls
        // above configure the top header.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtil.getString(R.string.pull_up_load));
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        mListView.setOnRefreshListener(onRefreshListener);
        mListView.setOnItemClickListener(this);
        findViewById(R.id.img_date).setOnClickListener(this);
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs a search from the first page with the trimmed text; date
                // filters set earlier stay in the query.
                offset = 0;
                request(v.getText().toString().trim());
                return true;
            }
        });
        mProgressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mProgressDescription = (TextView) findViewById(R.id.progress_description);
        mProgressBar = (MyProgressBar) findViewById(R.id.progressbar);
        mContactImage = (ImageView) findViewById(R.id.contact_after_sales);
        mContactImage.setOnClickListener(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_orders;
    }

    /**
     * 设置Adapter数据
     */
    public void initData() {
        dialog = new DateSelectDialog(this, new DateSelectDialog.CallBack() {
            @Override
            public void send(String startData, String endDate) {
                startdate = startData;
                enddate = endDate;
                offset = 0;
                // A date change reloads from the first page with no order number, whatever the
                // search box holds.
                request(null);
                MyLog.d("startData  : " + startData + "---endData  :" + endDate);
            }
        });
        mAdapter = new OrderListGoodsAdapter(this);
        mAdapter.setOnItemInterface(new OrderListGoodsAdapter.onItemInterface() {
            @Override
            public void onComplaint(int position) {
                Intent intent = new Intent(OrdersActivity.this, ComplaintActivity.class);
                // ComplaintActivity receives the whole Order as Gson JSON.
                intent.putExtra("order", new Gson().toJson(mAdapter.getList().get(position))); //传入的是一个Order实例
                startActivity(intent);
            }

            @Override
            public void onBuyAgain(int position) {
                requestAgain(mAdapter.getList().get(position).getOrderid());
            }

            @Override
            public void onItemCLick(int position) {
                Order order = mAdapter.getList().get(position);
                if (order == null){
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(OrdersActivity.this,OrderDetailsActivity.class);
                intent.putExtra("orderid",order.getOrderid());
                startActivity(intent);
            }
        });
        mListView.setAdapter(mAdapter);
        request(null);
    }

    private void upDateProgressbar(MonthlyInfo info) {
        // Example: order_amount 300, rule_amount 500 and bonus 20 give ratio 0.6, progress 60, the
        // text "60%" and a shortfall of 200. requestMonthlyInfo() only calls this when rule_amount
        // is above 0.
        double ratio = (info.getOrder_amount() / info.getRule_amount());
        mProgressBar.setProgress((int) (ratio * 100));
        String des;
        // At or over the target, such as 600 of 500, the ratio is 1.2 and the description reports
        // the target reached. The ratio is then capped at 1 so the text reads "100%", but
        // setProgress above has already received 120.
        if (ratio >= 1) {
            des = "本月下单" + (int)info.getRule_amount() + "元即可获得" + (int)info.getBonus() + "元红包；已达标（不含促销商品）";
            ratio = 1;
        } else {
            des = "本月下单" + (int)info.getRule_amount() + "元即可获得" + (int)info.getBonus() + "元红包；还差" + (int) (info.getRule_amount() - info.getOrder_amount()) + "元（不含促销商品）";
        }
        //set text
        String percent = (int) (ratio * 100) + "%";
        SpannableString styledPercent = new SpannableString(percent);
        RelativeSizeSpan digitsSize = new RelativeSizeSpan(1.88f);
        RelativeSizeSpan signSize = new RelativeSizeSpan(0.81f);
        // Digits are drawn at 1.88x and the last character at 0.81x. This relies on percent
        // always ending in a single "%".
        styledPercent.setSpan(digitsSize, 0, percent.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        styledPercent.setSpan(signSize, percent.length() - 1, percent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mProgressText.setText(styledPercent);
        mProgressDescription.setText(des);
    }

    // ListView 刷新. Listener
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(OrdersActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // The header's last-updated label is stamped with the current date and time on every
            // pull-down.
            refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(UIUtil.getString(R.string.recent_update_time) + label);
            offset = 0;
            request(edit_search.getText().toString().trim());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Appending starts after the rows already shown: with 20 rows loaded, offset 20 is
            // sent with the same search text.
            offset = mAdapter.getList().size();
            request(edit_search.getText().toString().trim());
        }
    };

    /**
     * 获取数据
     */
    private void request(String orderSN) {
        Map<String, String> map = RequestUtil.getMap();
        if (!TextUtils.isEmpty(startdate))
            map.put("startdate", startdate);
        if (!TextUtils.isEmpty(enddate))
            map.put("enddate",enddate);
        map.put("pagesize", String.valueOf(Constant.PAGESIZE));
        map.put("offset", String.valueOf(offset));
        // The date callback, initData() and Flush pass null here; the pull and search paths pass
        // the trimmed search text, which may be empty.
        map.put("orderSn",orderSN);
        RequestUtil.getorderlist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                // The refresh indicator is stopped before the flag check, so it also ends when the
                // server reports failure.
                mListView.onRefreshComplete();
                if (baseResponse.isFlag()) {
                    List<Order> list = JSON.parseArray(baseResponse.getJson(), Order.class);
                    // offset is read when the response arrives, not when the request was sent.
                    if (offset == 0){
                        mAdapter.setNoMore(false);
                        mAdapter.setList(list);
                        // A page of exactly Constant.PAGESIZE turns pull-up on; a shorter first
                        // page ends paging with a toast.
                        if (list.size() == Constant.PAGESIZE)
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        else {
                            MyToast.showBottom("无更多订单");
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }else {
                        // Any non-empty appended page keeps pull-up on. Only an empty page marks
                        // the adapter as having no more rows and switches back to pull-down only.
                        mAdapter.getList().addAll(list);
                        if (list.size() == 0) {
                            MyToast.showBottom("无更多订单");
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            mAdapter.setNoMore(true);
                        }else {
                            mAdapter.setNoMore(false);
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, null);
    }

    /**
     * 重新购买
     */
    public void requestAgain(String orderid) {
        Map<String, String> map = RequestUtil.getMap();
        map.put("orderid", orderid);
        RequestUtil.addCartByOrder(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                if (result.isFlag()){
                    MyToast.showBottom("添加购物车成功");
                }
            }
        }, getLoadingView());
    }

    private void requestMonthlyInfo() {
        Map<String, String> map = RequestUtil.getMap();
        RequestUtil.getMonthlyInfo(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    MonthlyInfo info = JSON.parseObject(response.getJson(), MonthlyInfo.class);
                    // A non-positive target or bonus hides the progress section, which also keeps
                    // upDateProgressbar() from dividing by a non-positive rule_amount.
                    if (info.getRule_amount() <= 0 || info.getBonus() <= 0) {
                        mProgressLayout.setVisibility(View.GONE);
                    } else {
                        mProgressLayout.setVisibility(View.VISIBLE);
                        upDateProgressbar(info);
                    }
                }
            }
        }, null);
    }

    private void requestTellInfo() {
        Map<String, String> map = RequestUtil.getMap();
        RequestUtil.getTellInfo(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()){
                    // Fills in mTellInfo asynchronously; the contact click uses whatever value it
                    // holds at that moment.
                    mTellInfo = JSON.parseObject(response.getJson(), TellInfo.class);
                }
            }
        }, null);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps arrive here from the ListView and also through the adapter's onItemCLick; both
        // open OrderDetailsActivity with the order id.
        Order order = (Order)parent.getItemAtPosition(position);
        if (order == null){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, OrderDetailsActivity.class);
        intent.putExtra("orderid", order.getOrderid());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_date:
                dialog.show();
                break;
            case R.id.contact_after_sales:
                // The dialog gets mTellInfo on each click, so a value that arrived after startup
                // is picked up.
                mDialog.setTellInfo(mTellInfo);
                mDialog.show(getFragmentManager(), "TellListDialog");
                break;
        }
    }
    /**
     * EventBus calls this on the main thread for each Flush event and it reloads page one without
     * a search term.
     */
    public void onEventMainThread(Flush result) {
        offset = 0;
        request(null);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in afterInject, so no Flush reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
