/*
 * Shows the confirmation screen for an order received as JSON in the "data" extra, fills in the
 * store and contact details of the logged-in user, lists the goods and works out the payable
 * price. If the order allows a red-packet amount, the usable red packets are fetched and offered
 * in a dialog, and RedPacketUseActivity sends the chosen amount and IDs back through
 * onActivityResult. Those results are kept in red_packet and reds, and setRedPacket turns them
 * into the shown total. Submitting needs a complete store address. On success it refreshes cached
 * funds, removes the checked cart items on the server and locally, and shows a result dialog.
 */
package com.tallarel.supermarket.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Fundsinfo;
import com.tallarel.supermarket.eneity.OrderDetail;
import com.tallarel.supermarket.eneity.RedPacketUse;
import com.tallarel.supermarket.eneity.ShoppingCarGoods;
import com.tallarel.supermarket.eventbus.RemoveGoods;
import com.tallarel.supermarket.utils.PersonelSP;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.OrderGoodsListLayout;
import com.tallarel.supermarket.view.UsuallyDialog;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmAnOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_name, txt_phone, txt_address, txt_red_packet, txt_lackprice, txt_superfluousprice, txt_oldprice,
            txt_price, txt_buygetprice;
    private OrderGoodsListLayout order_goods_list;
    private EditText edit_note;
    private OrderDetail orderDetail;
    /**
     * Red-packet discount currently applied; 0 means none chosen, and setRedPacket caps it at the
     * order's redprice.
     */
    private double red_packet = 0;
    /**
     * Red packets fetched by getHttpData; only their count is shown here.
     */
    private List<RedPacketUse> redPackets = new ArrayList<>();
    /**
     * Raw red-packet list from the server, passed unparsed to RedPacketUseActivity; it stays empty
     * until the fetch succeeds.
     */
    private String json = "";
    /**
     * IDs of the chosen red packets. It is replaced by the chooser's result and sent with the
     * order only when non-empty.
     */
    private ArrayList<String> reds;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_confirm_an_order;
    }

    public void initView() {
        findViewById(R.id.rl_red_packet).setOnClickListener(this);
        findViewById(R.id.btn_click).setOnClickListener(this);

        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_phone = (TextView) findViewById(R.id.txt_phone);
        txt_address = (TextView) findViewById(R.id.txt_address);
        edit_note = (EditText) findViewById(R.id.edit_note);
        txt_red_packet = (TextView) findViewById(R.id.txt_red_packet);
        txt_lackprice = (TextView) findViewById(R.id.txt_lackprice);
        txt_superfluousprice = (TextView) findViewById(R.id.txt_superfluousprice);

        txt_oldprice = (TextView) findViewById(R.id.txt_oldprice);
        txt_price = (TextView) findViewById(R.id.txt_price);
        order_goods_list = (OrderGoodsListLayout) findViewById(R.id.order_goods_list);
        txt_buygetprice = (TextView) findViewById(R.id.txt_buygetprice);
    }

    public void initData() {
        reds = new ArrayList<>();
        // A null parse result ends setup here, before any view is filled or any request is made.
        orderDetail = JSON.parseObject(getIntent().getStringExtra("data"), OrderDetail.class);
        if (orderDetail == null)
            return;
        txt_name.setText("商家:  " + MyApplication.getUser_2().getSotre().getStorename());
        txt_phone.setText(MyApplication.getUser_2().getUserInfo().getMobile());
        txt_address.setText(MyApplication.getUser_2().getSotre().getStorearea() + "\n" + MyApplication.getUser_2().getSotre().getStoreaddress());
        order_goods_list.setData(orderDetail);
        txt_lackprice.setText("+" + orderDetail.getLackpriceLabel());
        txt_superfluousprice.setText("-" + orderDetail.getSuperfluouspriceLabel());
        txt_oldprice.setText(orderDetail.getOrderpriceLabel());

        txt_red_packet.setHint("可用红包" + "0" + "个");
        txt_buygetprice.setText(orderDetail.getBuygetpriceLabel());
        // The red-packet list is requested only when the order allows a positive red-packet
        // amount. setRedPacket runs either way, so the total shows at once without waiting for the
        // asynchronous fetch.
        if (orderDetail.getRedprice() > 0) {
            getHttpData();
        }
        setRedPacket();

        // An incomplete store address is reported as soon as the screen opens, and is checked
        // again on submit.
        if (checkAddress())
            showDialog();
    }

    /**
     * Clamps the discount, then shows payable = orderprice - red_packet - superfluousprice +
     * lackprice. Example: orderprice 100, redprice 10, chosen 15 → clamped to 10; superfluous 2,
     * lack 5 → 100 - 10 - 2 + 5 = 93.
     */
    public void setRedPacket() {
        if (red_packet > orderDetail.getRedprice()) {
            red_packet = orderDetail.getRedprice();
        }
        // With no discount the text is cleared so that the hint with the red-packet count shows
        // instead.
        if (red_packet == 0) {
            txt_red_packet.setText("");
            txt_red_packet.setHint("可用红包" + redPackets.size() + "个");
        } else {
            txt_red_packet.setText("￥" + StringUtil.formatt(red_packet));
        }

        txt_price.setText("￥" + StringUtil.formatt(orderDetail.getOrderprice()
                - red_packet
                - orderDetail.getSuperfluousprice()
                + orderDetail.getLackprice()));

    }


    /**
     * True when either the store area or the store address is empty.
     */
    public boolean checkAddress() {
        return TextUtils.isEmpty(MyApplication.getUser_2().getSotre().getStorearea())
                || TextUtils.isEmpty(MyApplication.getUser_2().getSotre().getStoreaddress());
    }

    /**
     * The confirm button opens AlterInformationActivity to edit the profile. Cancel does nothing,
     * and this screen stays open.
     */
    public void showDialog() {
        UsuallyDialog.Show(this, "收货地址不全，请前往设置修改资料", "", "确定", new UsuallyDialog.UsuallyCallBack() {
            @Override
            public void ok(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(ConfirmAnOrderActivity.this, AlterInformationActivity.class);
                startActivity(intent);
            }

            @Override
            public void cancel(Dialog dialog) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_red_packet:
                // The red-packet row does nothing for orders without a positive redprice.
                if (orderDetail.getRedprice() <= 0) {
                    return;
                }
                intent.setClass(ConfirmAnOrderActivity.this, RedPacketUseActivity.class);
                intent.putExtra("redprice", orderDetail.getRedprice());
                // The cached list and the current selection go to the chooser, so it can start
                // from the existing choice.
                intent.putExtra("data", json);
                intent.putStringArrayListExtra("reds", reds);
                startActivityForResult(intent, 1000);
                break;
            case R.id.btn_click:
                // The address is checked again, because the user may come back without having
                // fixed it.
                if (checkAddress()) {
                    showDialog();
                    return;
                }
                request();
                break;
        }
    }

    /**
     * Sends the order id, the chosen red-packet IDs as a JSON array (only if any) and the trimmed
     * note. Nothing further happens here when the flag is false.
     */
    public void request() {
        Map<String, String> param = RequestUtil.getMap();
        param.put("orderid", orderDetail.getOrderid());
        if (reds.size() > 0) {
            param.put("red", JSON.toJSONString(reds));
        }
        param.put("message", edit_note.getText().toString().trim());
        RequestUtil.confirmorder(param, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    // On success the cart items are deleted first, then the funds info from the
                    // response replaces the cached one.
                    MyApplication.setCompareTime();
                    removeGoods();
                    JSONObject object = JSON.parseObject(response.getJson());
                    Fundsinfo fundsinfo = JSON.parseObject(object.optString("fundsinfo"), Fundsinfo.class);
                    MyApplication.getUser_2().setFundsinfo(fundsinfo);
                    PersonelSP.setStringValue("", "");
                    // getredprice is read only when the raw JSON text contains that key. A value
                    // above 0 adds the bonus line to the HTML message.
                    double getred = 0;
                    if (response.getJson().contains("getredprice")) {
                        getred = object.optDouble("getredprice");
                    }
                    String message;
                    if (getred > 0) {
                        message = "<font color='#000000'>下单成功</font>" + "<br><br>"
                                + "<font color='#c11928'>恭喜您,当此订单完成配送后可自动获得" + object.optString("getredprice") + "元红包(促销商品不纳入红包优惠)</font>";
                    } else {
                        message = "<font color='#000000'>下单成功</font>";
                    }

                    // "ok" opens the order details for this order and closes. "cancel" sets
                    // RESULT_OK for the caller and then closes.
                    UsuallyDialog.Show(ConfirmAnOrderActivity.this, message, "返回首页",
                            "查看订单", new UsuallyDialog.UsuallyCallBack() {
                                @Override
                                public void ok(Dialog dialog) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setClass(ConfirmAnOrderActivity.this, OrderDetailsActivity.class);
                                    intent.putExtra("orderid", orderDetail.getOrderid());
                                    startActivityForResult(intent, 1001);
                                    close();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    setResult(RESULT_OK);
                                    close();
                                }
                            });

                }
            }
        }, getLoadingView());
    }

    /**
     * Shown once after the red-packet list loads. Its confirm button opens the same chooser as
     * tapping the red-packet row.
     */
    public void showRed() {
        UsuallyDialog.ShowRed(this, "本订单最大可用红包金额为" + orderDetail.getRedprice() + "元", "下次使用", "现在使用", new UsuallyDialog.UsuallyCallBack() {
            @Override
            public void ok(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(ConfirmAnOrderActivity.this, RedPacketUseActivity.class);
                intent.putExtra("redprice", orderDetail.getRedprice());
                intent.putExtra("data", json);
                intent.putStringArrayListExtra("reds", reds);
                startActivityForResult(intent, 1000);
            }

            @Override
            public void cancel(Dialog dialog) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK is read as a red-packet choice. A missing
        // amount falls back to 0.
        if (resultCode == RESULT_OK) {
            red_packet = data.getDoubleExtra("redpacket", 0);
            reds = data.getStringArrayListExtra("reds");
            setRedPacket();
        }
    }

    /**
     * Fetches the red packets usable for this order. On success it stores the raw JSON, counts the
     * entries and offers them through showRed.
     */
    private void getHttpData() {
        Map<String, String> map = RequestUtil.getMap();
        map.put("orderid", orderDetail.getOrderid());

        RequestUtil.getorderreslist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    json = response.getJson();
                    // addAll appends, so the count is right only because this fetch runs once per
                    // initData.
                    redPackets.addAll(JSON.parseArray(response.getJson(), RedPacketUse.class));
                    // This sets the text, not the hint, so the count shows until setRedPacket next
                    // runs.
                    txt_red_packet.setText("可用红包" + redPackets.size() + "个");
                    showRed();
                }
            }
        }, getLoadingView());

    }

    /**
     * Collects the IDs of the checked cart items before the request, so the success handler
     * removes exactly those, even if the cart changes while waiting. They are sent comma-joined,
     * e.g. ["3","7"] → "3,7".
     */
    public void removeGoods() {
        final ArrayList<String> itemids = new ArrayList<>();
        for (ShoppingCarGoods g : MyApplication.getGoods()) {
            if (g.isCheck()) {
                itemids.add(g.getId());
            }
        }
        Map<String, String> map = RequestUtil.getMap();
        map.put("cidlist", TextUtils.join(",", itemids.toArray()));
        RequestUtil.delCart(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    // Iterator.remove lets items be dropped while traversing without a
                    // ConcurrentModificationException.
                    Iterator<ShoppingCarGoods> iterator = MyApplication.getGoods().iterator();
                    while (iterator.hasNext()) {
                        ShoppingCarGoods item = iterator.next();
                        if (itemids.contains(item.getId()))
                            iterator.remove();
                    }
                    // Posted only after the local cart is updated, so listeners see the reduced
                    // cart.
                    EventBus.getDefault().post(new RemoveGoods());
                }
            }
        }, null);
    }
}
