/*
 * Shows one goods-return record. afterInject binds the views, then sends the intent's "id" extra
 * as "backid" to the return-detail request. A successful response is parsed into backDetail, and
 * setViewByModel fills the screen. The date, item list and return price come from that record; the
 * phone, merchant name and address come from the logged-in user held by MyApplication.
 */
package com.tallarel.supermarket.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BackDetail;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.OrderGoodsListLayout;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;

import java.util.Map;

public class BackGoodsDetailActivity extends BaseActivity{

    private OrderGoodsListLayout mGoodsListLayout;

    private TextView mBackDateView;
    private TextView mMerchantView,txt_phone;
    private TextView mBackAddressView;
    /**
     * Null until a successful response arrives; setViewByModel does nothing while it is null.
     */
    private BackDetail backDetail;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        // Views must be bound before the request starts, because the response callback writes into
        // them.
        initView();
        initData();
    }

    private void initView() {
        txt_phone = (TextView) findViewById(R.id.txt_phone);
        mBackDateView = (TextView) findViewById(R.id.tev_back_date);
        mMerchantView = (TextView) findViewById(R.id.tev_back_merchant);
        mBackAddressView = (TextView) findViewById(R.id.tev_back_address);
        mGoodsListLayout = (OrderGoodsListLayout) findViewById(R.id.lay_ordergoods);
    }
    private void initData(){
        request(getIntent().getStringExtra("id"));
    }

    private void setViewByModel(){
        if(backDetail == null)
            return;
        txt_phone.setText(MyApplication.getUser_2().getUserInfo().getMobile());
        mBackDateView.setText(backDetail.getBackdate());
        mGoodsListLayout.setData(backDetail.getItems(),backDetail.getBackprice());
        mMerchantView.setText("退货商家： "+MyApplication.getUser_2().getSotre().getStorename());
        mBackAddressView.setText(MyApplication.getUser_2().getSotre().getStorearea() + "\n" + MyApplication.getUser_2().getSotre().getStoreaddress());
    }
    /**
     * If the response flag is false, nothing is shown and backDetail keeps its previous value;
     * loadingView is handed to the request helper.
     */
    private void request(String id){
        Map<String,String> map = RequestUtil.getMap();
        map.put("backid",id);
        RequestUtil.getbackdetail(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()){
                    backDetail = JSON.parseObject(response.getJson(),BackDetail.class);
                    setViewByModel();
                }
            }
        },loadingView);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_back_goods_detail;
    }
}
