/*
 * Loads one order's details using the "orderid" Intent extra and fills the screen from the parsed
 * OrderDetail. afterInject binds the views, reads the id and calls request(), whose callback
 * stores detail and calls setData(). Until that callback succeeds detail stays null, so the click
 * handlers that need it return early. The multipurpose button either cancels the order through
 * cancelOrder(), which posts a Flush event on success, or opens ChooseLessGoodsActivity with the
 * serialized detail. The other buttons add the order's goods to the cart or return to
 * MainActivity.
 */
package com.tallarel.supermarket.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.OrderDetail;
import com.tallarel.supermarket.eventbus.Flush;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.OrderGoodsListLayout;
import com.tallarel.supermarket.view.UsuallyDialog;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.view.MyToast;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    // 买够送价格
    private TextView txt_buygetprice;
    // 红包金额
    private TextView txt_redpacket;
    // 申报多余金额
    private TextView txt_superfluousprice;
    // 申报缺少金额
    private TextView txt_lackprice;
    private TextView txt_endprice;
    // 发货信息
    private TextView txt_delivery_date;
    // 联系电话
    private TextView txt_phone;
    // 买家留言
    private TextView txt_note;
    // 订单ID
    private TextView txt_order_id;
    // 下单时间
    private TextView txt_date;
    // 商家名
    private TextView txt_name;
    // 商家地址
    private TextView txt_address;
    // 商品列表
    private OrderGoodsListLayout order_goods_list;
    // 取消订单 / 申报少货
    private Button btn_new_less_goods;
    private Button btn_new_order;
    /**
     * Set only from a successful request() response; read by setData(), the cancel/less-goods
     * branch and requestAgain().
     */
    private OrderDetail detail;
    /**
     * Sent as "orderid" by request(), cancelOrder() and requestAgain(); it is null if the starting
     * Intent lacks the extra.
     */
    private String orderid;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        // Views are bound before the request is sent because the response callback writes into
        // them through setData().
        initView();
        orderid = getIntent().getStringExtra("orderid");
        request();
    }

    /**
     * 初始化view
     */
    public void initView() {
        txt_buygetprice = (TextView) findViewById(R.id.txt_buygetprice);
        txt_redpacket = (TextView) findViewById(R.id.txt_redpacket);
        txt_superfluousprice = (TextView) findViewById(R.id.txt_superfluousprice);
        txt_lackprice = (TextView) findViewById(R.id.txt_lackprice);
        txt_endprice = (TextView) findViewById(R.id.txt_endprice);
        txt_delivery_date = (TextView) findViewById(R.id.txt_delivery_date);
        txt_phone = (TextView) findViewById(R.id.txt_phone);
        txt_note = (TextView) findViewById(R.id.txt_note);
        txt_order_id = (TextView) findViewById(R.id.txt_order_id);
        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_address = (TextView) findViewById(R.id.txt_address);
        order_goods_list = (OrderGoodsListLayout) findViewById(R.id.order_goods_list);
        btn_new_less_goods = (Button) findViewById(R.id.btn_new_less_goods);
        btn_new_less_goods.setOnClickListener(this);
        btn_new_order = (Button) findViewById(R.id.btn_new_order);
        btn_new_order.setOnClickListener(this);
        // btn_again has no field; onClick() handles its clicks by id, as it does for the other two
        // buttons.
        findViewById(R.id.btn_again).setOnClickListener(this);
    }

    /**
     * 设置布局信息
     */
    public void setData() {
        // Guards against a call made before any detail has been parsed.
        if (detail != null) {
            txt_order_id.setText(detail.getOrdercode());
            order_goods_list.setData(detail);
            txt_delivery_date.setText(detail.getSendinfo());
            txt_date.setText(detail.getOrderdate());
            txt_note.setText("买家留言:  " + detail.getOrdermessage());
            // Store name, area, address and phone come from MyApplication.getUser_2(), not from
            // the order detail.
            txt_name.setText("收货商家 :  " + MyApplication.getUser_2().getSotre().getStorename());
            txt_address.setText(MyApplication.getUser_2().getSotre().getStorearea() + "\n" + MyApplication.getUser_2().getSotre().getStoreaddress());
            txt_phone.setText(MyApplication.getUser_2().getUserInfo().getMobile());
            txt_redpacket.setText(detail.getRedpriceLabel());
            txt_superfluousprice.setText(detail.getSuperfluouspriceLabel());
            txt_lackprice.setText(detail.getLackpriceLabel());
            txt_endprice.setText(detail.getEndpriceLabel());
            txt_buygetprice.setText(detail.getBuygetpriceLabel());

            // State -1 greys the button out as cancelled. Any other state except 5 shows the
            // cancel text when getCancelable() is 1 and greys the button out otherwise. State 5
            // leaves the button as the layout defines it and enabled, so a click goes to the
            // less-goods screen.
            if(detail.getOrderstate()==-1){//订单状态为-1 按钮直接显示灰色
                btn_new_less_goods.setEnabled(false);
                btn_new_less_goods.setBackgroundResource(R.drawable.shape_drakgrey);
                btn_new_less_goods.setText("订单已取消");
            }else if(detail.getOrderstate()!=5){
                if(detail.getCancelable()==1){  //可以取消
                    btn_new_less_goods.setText("取消订单");
                }else {                        //不可取消
                    btn_new_less_goods.setEnabled(false);
                    btn_new_less_goods.setBackgroundResource(R.drawable.shape_drakgrey);
                }
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_order_details;
    }

    /**
     * 获取订单详情
     */
    public void request() {
        Map<String, String> map = RequestUtil.getMap();
        map.put("orderid", orderid);
        RequestUtil.getorderdetail(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                // On a false flag nothing is shown and detail stays null.
                if (result.isFlag()) {
                    detail = JSON.parseObject(result.getJson(), OrderDetail.class);
                    setData();
                }
            }
        }, getLoadingView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 再次购买
            case R.id.btn_again:
                requestAgain();
                break;
            // 取消订单或申报少货
            case R.id.btn_new_less_goods:
                if (detail == null) {
                    return;
                }
                // This is the same condition setData() used to label the button as cancel; a
                // disabled button delivers no clicks, so the greyed-out cases do not arrive here.
                if (detail.getOrderstate()!=5 && detail.getCancelable()==1) {
                    //取消订单
                    UsuallyDialog.ShowRed(this, "确定取消订单？", "不取消", "确定取消", new UsuallyDialog.UsuallyCallBack() {
                        @Override
                        public void ok(Dialog dialog) {
                            dialog.dismiss();
                            cancelOrder();
                        }
                        @Override
                        public void cancel(Dialog dialog) {
                        }
                    });
                }else {
                    // Reached when the state is 5 or getCancelable() is not 1;
                    // ChooseLessGoodsActivity receives "type" true and the detail as a JSON
                    // string.
                    Intent intent = new Intent(this, ChooseLessGoodsActivity.class);
                    intent.putExtra("type", true);
                    intent.putExtra("data", JSON.toJSONString(detail));
                    startActivity(intent);
                }
                break;
            // 重新下单
            case R.id.btn_new_order:
                Intent intent = new Intent(this, MainActivity.class);
                // The static position is set before MainActivity starts, and this screen is
                // finished so Back does not return to it.
                MainActivity.setCurrentPosition(1);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 取消订单
     */
    public void cancelOrder (){
        Map<String, String> map = RequestUtil.getMap();
        map.put("orderid", orderid);
        RequestUtil.cancelorder(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                // detail is not fetched again. The button switches to the same cancelled look
                // setData() uses for state -1, and Flush tells subscribers such as OrdersActivity
                // to reload their lists.
                if(result.isFlag()){
                    btn_new_less_goods.setEnabled(false);
                    btn_new_less_goods.setBackgroundResource(R.drawable.shape_drakgrey);
                    btn_new_less_goods.setText("订单已取消");
                    EventBus.getDefault().post(new Flush());
                }
            }
        }, getLoadingView());
    }

    /**
     * 重新购买
     */
    public void requestAgain() {
        // Returns until the details have loaded, even though only orderid goes into the request.
        if (detail == null)
            return;
        Map<String, String> map = RequestUtil.getMap();
        map.put("orderid", orderid);
        RequestUtil.addCartByOrder(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                if (result.isFlag()) {
                    MyToast.showBottom("添加购物车成功");
                }
            }
        }, getLoadingView());
    }

    @Override
    protected void onStop() {
        // Only delegates; nothing registered by this screen is undone here.
        super.onStop();
    }
}
