/*
 * Vertical layout that inflates its own goods list and total label. Each setData call shows an
 * order's goods through a new OrderGoodsAdapter, with the price label after a fixed caption.
 */
package com.tallarel.supermarket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.OrderGoodsAdapter;
import com.tallarel.supermarket.eneity.OrderDetail;
import com.tallarel.supermarket.eneity.OrderGoods;

import java.util.ArrayList;

public class OrderGoodsListLayout extends LinearLayout {
    private LayoutInflater inflater;
    private InnerListView listView;
    private TextView txt_total;
    /**
     * Does not inflate the child layout, so listView and txt_total stay null and setData needs one
     * of the attribute constructors.
     */
    public OrderGoodsListLayout(Context context) {
        super(context);
    }
    public OrderGoodsListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflaterView(context);

    }
    public OrderGoodsListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflaterView(context);
    }

    private void inflaterView(Context context) {
        inflater=LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        // Inflates with this as root and attaches the children, so the findViewById calls below
        // can find them.
        inflater.inflate(R.layout.lay_goods_list_layout,this);
        listView = (InnerListView) findViewById(R.id.listview);
        txt_total = (TextView) findViewById(R.id.txt_total);

    }

    public void setData(OrderDetail orderDetail){
        setData(orderDetail.getItems(),orderDetail.getOrderpriceLabel());
    }

    /**
     * Replaces any previous adapter instead of updating it, so each call rebinds the whole list.
     */
    public void setData(ArrayList<OrderGoods> goodses,String priceLabel){
        OrderGoodsAdapter adapter=new OrderGoodsAdapter(getContext());
        adapter.setList(goodses);
        txt_total.setText("商品总价:  "+priceLabel);
        listView.setAdapter(adapter);
    }
}
