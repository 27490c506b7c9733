/*
 * Loads one out-of-stock record using the "id" extra passed from the list screen, and fills the
 * screen once the server responds. The order id, date, items and price come from the fetched
 * LackDetail. The phone number and store name and address come from the logged-in user held by
 * MyApplication. Views are looked up in initView before the request is sent, because the response
 * callback writes into them.
 */
package com.tallarel.supermarket.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.LackDetail;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.OrderGoodsListLayout;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;

import java.util.Map;

/**
 * Name:com.tallarel.supermarket.ui.activities
 * Description: 缺货详情
 */
public class LessGoodsDetailActivity extends BaseActivity{

    private TextView txt_phone,txt_date, txt_name, txt_address, txt_less_goods_code;

    private OrderGoodsListLayout mGoodsListLayout;

    /**
     * Null until a successful response arrives; setViewByModel returns early while it is null.
     */
    private LackDetail lackDetail;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);

        initView();
        initData();
    }

    private void initView(){
        txt_phone = (TextView) findViewById(R.id.txt_phone);
        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_less_goods_code = (TextView) findViewById(R.id.txt_less_goods_code);
        mGoodsListLayout =(OrderGoodsListLayout) findViewById(R.id.lay_ordergoods);
    }


    private void initData(){
        request(getIntent().getStringExtra("id"));
    }

    private void setViewByModel(){
        if(lackDetail==null){
            return;
        }
        // The phone number shown belongs to the current user, not to the fetched record.
        txt_phone.setText(MyApplication.getUser_2().getUserInfo().getMobile());
        txt_less_goods_code.setText(lackDetail.getOrder().getOrderid());
        txt_date.setText(lackDetail.getLackdate());

        // The items and the total lack price are handed together to the goods list layout.
        mGoodsListLayout.setData(lackDetail.getItems(),lackDetail.getLackprice());

        txt_name.setText("退货商家： "+MyApplication.getUser_2().getSotre().getStorename());
        // The store area and street address are shown on two lines.
        txt_address.setText(MyApplication.getUser_2().getSotre().getStorearea()+"\n"+MyApplication.getUser_2().getSotre().getStoreaddress());


    }

    private void request(String lackId){
        Map<String ,String > map =RequestUtil.getMap();
        map.put("lackid",String.valueOf(lackId));
        RequestUtil.getlackdetail(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // When the flag is false, nothing is parsed and the views stay empty.
                if(response.isFlag()){
                    lackDetail =JSON.parseObject(response.getJson(),LackDetail.class);
                    setViewByModel();
                }
            }
        },null);
    }



    @Override
    public int getLayoutRes() {
        return R.layout.aty_less_goods_detail;
    }
}
