/*
 * Screen for reporting out-of-stock goods against an order. The order arrives as JSON in the
 * "data" extra, and an optional first item arrives in the "goods" extra. Further items are picked
 * in ChooseLessGoodsActivity and come back through onActivityResult, which refuses an item id
 * already in the list. The adapter shares the orderGoods list. On submit, only rows with a
 * quantity above zero are sent with the order id through RequestUtil.postlack, and the screen
 * closes on success.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.AddLessGoodsAdpter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Item;
import com.tallarel.supermarket.eneity.OrderDetail;
import com.tallarel.supermarket.eneity.OrderGoods;
import com.tallarel.supermarket.utils.RequestUtil;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.view.MyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *@desc 添加缺货
 */
public class AddLessGoodsActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private AddLessGoodsAdpter adapter;
    private OrderDetail detail;
    private TextView txt_order_code;
    private String goods;
    private String json;
    /**
     * Backing list shared with the adapter; rows added here are shown once setList is called
     * again.
     */
    private ArrayList<OrderGoods> orderGoods;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        // The raw JSON is kept as well as parsed, because it is forwarded unchanged to
        // ChooseLessGoodsActivity.
        json = getIntent().getStringExtra("data");
        goods = getIntent().getStringExtra("goods");
        detail = JSON.parseObject(json, OrderDetail.class);
        // initView must run before initData, because initData writes into txt_order_code and
        // orderGoods, which initView creates.
        initView();
        initData();
    }

    public void initView() {
        txt_order_code = (TextView) findViewById(R.id.txt_order_code);
        listView = (ListView) findViewById(R.id.listview);
        // The footer holds both the submit button and the add-row control, so their clicks reach
        // onClick through this listener.
        View view = LayoutInflater.from(this).inflate(R.layout.lay_footview_add,null);
        listView.addFooterView(view);
        view.findViewById(R.id.btn_click).setOnClickListener(this);
        view.findViewById(R.id.ll_add_less_goods).setOnClickListener(this);
        adapter = new AddLessGoodsAdpter(this);
        listView.setAdapter(adapter);
        orderGoods = new ArrayList<>();
        adapter.setList(orderGoods);
    }

    public void initData() {
        if(detail!=null) {
            txt_order_code.setText(detail.getOrderid());
        }
        if(!TextUtils.isEmpty(goods)){
            orderGoods.add(JSON.parseObject(goods,OrderGoods.class));
            adapter.setList(orderGoods);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_click:
                request();
                break;
            case R.id.ll_add_less_goods:
                Intent intent = new Intent();
                intent.setClass(this, ChooseLessGoodsActivity.class);
                intent.putExtra("data", json);
                // Request code 10005 is not checked on return; any OK result is read as a picked
                // goods item.
                startActivityForResult(intent, 10005);
                break;
        }
    }

    public void request() {
        List<Item> items = new ArrayList<Item>();
        // Builds one Item per row from the item id, the checked standard's id and the count,
        // skipping rows whose count is 0 or less. An empty list, or one with every row at 0, shows
        // the toast below and sends nothing.
        for (int i = 0; i < adapter.getList().size(); i++) {
            if(adapter.getList().get(i).getNum()>0){
                items.add(new Item(adapter.getList().get(i).getIteminfo().getItemid() ,adapter.getList().get(i).getStandards().getCheckStandard().getStandardid(),adapter.getList().get(i).getNum()));
            }
        }
        if(items.size() == 0){
            MyToast.showBottom("缺货数量为0,不能提交");
            return;
        }
        Map<String, String> map = RequestUtil.getMap();
        map.put("items", JSON.toJSONString(items));
        map.put("orderid", detail.getOrderid());
        RequestUtil.postlack(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
            	// Only a true flag shows the toast and closes the screen; otherwise the rows stay
            	// as entered.
            	if (response.isFlag()) {
					MyToast.showBottom("提交成功");
                    AddLessGoodsActivity.this.close();
				}
            }
        }, getLoadingView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // This local goods shadows the field of the same name, so the field still holds the
            // extra from the intent.
            OrderGoods goods = JSON.parseObject(data.getStringExtra("goods"),OrderGoods.class);
            for (int i = 0; i < orderGoods.size(); i++) {
                // Duplicates are matched by item id alone, so the same item with a different
                // standard is also refused.
                if (TextUtils.equals(goods.getIteminfo().getItemid(),orderGoods.get(i).getIteminfo().getItemid()) ) {
                    MyToast.showBottom("商品已经存在");
                    return;
                }
            }
            orderGoods.add(goods);
            adapter.setList(orderGoods);
        }
    }

	@Override
	public int getLayoutRes() {
		return R.layout.aty_add_less_goods;
	}
}
