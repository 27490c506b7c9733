/*
 * Lists the items of an order passed in as JSON under "data", for the user to pick one. With the
 * "type" extra true, the picked item and the whole order JSON start AddLessGoodsActivity.
 * Otherwise, the item is returned to the caller as the result. Either way the screen then closes.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.ChooseLessGoodsAdapter;
import com.tallarel.supermarket.eneity.OrderDetail;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;

public class ChooseLessGoodsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ChooseLessGoodsAdapter adapter;
    private String json;
    private OrderDetail detail;
    private boolean type;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        type = getIntent().getBooleanExtra("type", false);
        json = getIntent().getStringExtra("data");
        // detail must parse to a non-null order, since initView reads its items at once.
        detail = JSON.parseObject(json, OrderDetail.class);
        initView();
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.listview);
        adapter = new ChooseLessGoodsAdapter(this);
        listView.setAdapter(adapter);
        adapter.setList(detail.getItems());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Both branches send the tapped item serialized back to JSON under "goods"; only the
        // starting branch also forwards the original order JSON.
        if (type) {
            intent.setClass(this, AddLessGoodsActivity.class);
            intent.putExtra("goods", JSON.toJSONString(adapter.getList().get(position)));
            intent.putExtra("data", json);
            startActivity(intent);
        } else {
            intent.putExtra("goods", JSON.toJSONString(adapter.getList().get(position)));
            // The result intent carries no target class; it only holds data for the caller's
            // result handler.
            setResult(RESULT_OK, intent);
        }
        close();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_choose_less_goods;
    }
}
