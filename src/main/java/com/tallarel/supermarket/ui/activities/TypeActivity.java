/*
 * Shows goods categories in two linked lists, with top-level categories on the left and the
 * second-level entries of the selected one on the right. The categories come from one request made
 * at start, and the first selection comes from the index extra, clamped to the last category. A
 * badge on the cart icon shows how many goods MyApplication holds. It is refreshed on resume and
 * on each ShoppingCart event from EventBus, for which the activity is registered between creation
 * and destruction.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.SecondTypeAdapter;
import com.tallarel.supermarket.adapter.StairTypeAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Level;
import com.tallarel.supermarket.eventbus.ShoppingCart;
import com.tallarel.supermarket.utils.RequestUtil;
import com.selvirel.framework.app.BaseFragmentActivity;
import com.selvirel.framework.utils.JSON;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TypeActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener{
	private ListView listview,listView_type;
	private StairTypeAdapter stairAdapter;
	private SecondTypeAdapter secondAdapter;
	/**
	 * Starts empty and is replaced by the parsed response, so positions in the left list index
	 * into it.
	 */
	private ArrayList<Level> levels=new ArrayList<>();
	private TextView txt_goods_num;
	/**
	 * Requested starting category from the launching intent, 0 when the extra is absent.
	 */
	private int index;
	@Override
	protected void afterInject(Bundle savedInstanceState) {
		super.afterInject(savedInstanceState);
		index=getIntent().getIntExtra("index", 0);
		initView();
		initData();
		EventBus.getDefault().register(this);
	}
	public void initView(){
		listview=(ListView) findViewById(R.id.listview);
		listView_type=(ListView) findViewById(R.id.listview_type);
		listview.setOnItemClickListener(this);
		txt_goods_num=(TextView) findViewById(R.id.txt_goods_num);
		findViewById(R.id.img_cart).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(TypeActivity.this, ShoppingCartActivity.class);
				startActivity(intent);
				
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		setGoodsNum();
	}

	/**
	 * EventBus calls this on the main thread for each posted ShoppingCart event, so the badge view
	 * can be updated directly.
	 */
	public void onEventMainThread(ShoppingCart cart){
		setGoodsNum();
	}
	
	/**
	 * 购物数量
	 */
	public void setGoodsNum(){
		// With no goods the badge is hidden instead of showing 0.
		if(MyApplication.getGoods().size()==0){			
			txt_goods_num.setVisibility(View.GONE);
		}else{
			txt_goods_num.setVisibility(View.VISIBLE);
			txt_goods_num.setText(String.valueOf(MyApplication.getGoods().size()));
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the tapped category, then reloads the right list with that category's id and
		// level2 entries.
		stairAdapter.setIndex(position);
		stairAdapter.notifyDataSetChanged();
		secondAdapter.setLevelId(levels.get(position).getLevelid());
		secondAdapter.setList(levels.get(position).getLevel2());
	}
	
	@Override
	public int getLayoutRes() {
		return R.layout.aty_type;
	}
	
	public void initData(){
		stairAdapter=new StairTypeAdapter(this);
		listview.setAdapter(stairAdapter);
		secondAdapter=new SecondTypeAdapter(this);
		listView_type.setAdapter(secondAdapter);
		request();
	}
	
	/**
	 * 获取商品分类
	 */
	public void request(){
		RequestUtil.getlevelinfo(RequestUtil.getMap(), new Response.Listener<BaseResponse>() {

			@Override
			public void onResponse(BaseResponse response) {
				if(response.isFlag()){
					levels=(ArrayList<Level>) JSON.parseArray(response.getJson(), Level.class);
					// Clamps the requested index to the last category, so with 3 categories and an
					// index of 5, position 2 is selected.
					stairAdapter.setIndex(Math.min(index,levels.size()-1));
					stairAdapter.setList(levels);
					// no categories: nothing to show in the second list
					if(levels.isEmpty()){
						return;
					}
					secondAdapter.setLevelId(levels.get(Math.min(index,levels.size()-1)).getLevelid());
					secondAdapter.setList(levels.get(Math.min(index,levels.size()-1)).getLevel2());
				}
			}
		}, getLoadingView());
	}
	
}
