/*
 * Shows a paged list of out-of-stock records fetched from the server, optionally filtered by a
 * date range chosen in a dialog. request() sends the current offset, the page size and any dates,
 * and its response either replaces the list (offset 0) or appends to it. It then sets the pull
 * mode so that pulling up is allowed only while more pages may exist. Pulling down or choosing a
 * new range resets offset to 0, and pulling up sets it to the number of records already loaded.
 * Tapping a row opens its detail screen, and the add button opens the returnable-goods list.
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
import com.tallarel.supermarket.adapter.LackGoodsAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Constant;
import com.tallarel.supermarket.eneity.Lack;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.TimeQuantumSelectDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.MyLog;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.view.MyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Name:LessGoodsActivity
 * Description: 缺货记录
 */
public class LessGoodsActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
    /**
     * The adapter is notified after mLackList changes in request().
     */
    private LackGoodsAdapter mAdapter;

    /**
     * The same list instance is handed to the adapter in initData. request() clears it and adds to
     * it in place, then notifies the adapter.
     */
    private List<Lack> mLackList;

    private PullToRefreshListView mListView;

    /**
     * Number of records the server should skip. 0 means the first page, whose response replaces
     * the list; any other value means the response is appended.
     */
    private int offset = 0;

    /**
     * Null until the date dialog sends a range. request() adds a date only when it is non-empty,
     * so the first load is unfiltered.
     */
    private String startdate;

    private String enddate;

    private TimeQuantumSelectDialog dialog;


    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);

        // initView must run first, because initData sets the adapter on the list view that
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts with only pull-down enabled; request() turns on pull-up once a full page arrives.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));

        // Labels for the bottom loader, which is seen only once the mode becomes BOTH.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtil.getString(R.string.pull_up_load));
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));

        findViewById(R.id.img_date).setOnClickListener(this);
        mListView.setOnRefreshListener(onRefreshListener);
        mListView.setOnItemClickListener(this);
        findViewById(R.id.btn_add_back_goods).setOnClickListener(this);
    }

    private void initData(){

        dialog = new TimeQuantumSelectDialog(this, new TimeQuantumSelectDialog.CallBack() {
            @Override
            public void send(String startData, String endData) {
            LessGoodsActivity.this.startdate=startData;
            LessGoodsActivity.this.enddate=endData;
                // A new range restarts paging, so the response replaces the old rows instead of
                // being appended to them.
                offset =0;
                request();

                MyLog.d("startData  : "+startData+"---endData  :"+endData);
            }
        });


        mLackList =new ArrayList<Lack>();
        mAdapter =new LackGoodsAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setList(mLackList);
        request();
    }

    private void request(){
        Map<String,String> map =RequestUtil.getMap();
           if(!TextUtils.isEmpty(startdate)){
               map.put("startdate",startdate);
           }

            if(!TextUtils.isEmpty(enddate)){
                map.put("enddate", enddate);
            }

        // Example: with a page size of 10 and offset 20, the server is asked for records 21 to 30.
        map.put("pagesize",String.valueOf(Constant.PAGESIZE));
        map.put("offset",String.valueOf(offset));


        RequestUtil.getlacklist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // The spinner is stopped before the flag is checked, so it also ends when the
                // server reports failure.
                mListView.onRefreshComplete();
                if(response.isFlag()){
                    List<Lack> list =JSON.parseArray(response.getJson(),Lack.class);
                    if(list!=null){
                        // On the first page, a full page means more may exist. For example, 10 of
                        // 10 switches to BOTH, while 7 of 10 shows "no more records" and allows
                        // pull-down only.
                        if(offset==0){
                            mLackList.clear();
                            mLackList.addAll(list);
                            if (list.size()==Constant.PAGESIZE){
                                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }else {
                                MyToast.showBottom("无更多记录");
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }else {
                            mLackList.addAll(list);
                            // On later pages, only an empty page ends paging. This also catches a
                            // total that is an exact multiple of the page size. A partial but
                            // non-empty page keeps pull-up on.
                            if (list.size()==0){
                                MyToast.showBottom("无更多记录");
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }else {
                                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, null);
    }



    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(LessGoodsActivity.this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

            refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(UIUtil.getString(R.string.recent_update_time) + label);
            offset =0;
            request();

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The next page starts after what is already shown. With 20 rows loaded, offset
            // becomes 20.
            offset = mAdapter.getList().size();
            request();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is treated as the header row added by the pull-to-refresh list, so the data
        // index is position - 1.
        if (mAdapter.getList().size()>0){

            Intent intent =new Intent(LessGoodsActivity.this,LessGoodsDetailActivity.class);
            // LessGoodsDetailActivity reads this "id" extra to request the record.
            intent.putExtra("id",mAdapter.getList().get(position-1).getLackid());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_add_back_goods:
                Intent intent =new Intent();
                intent.setClass(this,CanBackListActivity.class);
                startActivity(intent);
                break;
            case R.id.img_date:
                // The dialog is created in initData, so it already exists when clicks can arrive.
                dialog.show();
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_less_goods;
    }
}
