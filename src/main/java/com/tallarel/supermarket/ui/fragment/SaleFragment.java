/*
 * Lists item levels in a single-column grid and opens TypeResultActivity with the tapped level's
 * id. The levels come from getlevelinfo when loadData runs. A GoodsStatus event delivered over
 * EventBus puts its promote data into the adapter. Once that data exists, a tap also sends
 * viewgoods, whose success writes "0" for that category into the adapter's type table and redraws
 * the grid.
 */
package com.tallarel.supermarket.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.GoodsTypeAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.GoodsStatus;
import com.tallarel.supermarket.eneity.Level;
import com.tallarel.supermarket.ui.activities.TypeResultActivity;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.InnerGridView;
import com.selvirel.framework.app.BaseFragmentV4;
import com.selvirel.framework.utils.JSON;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class SaleFragment extends BaseFragmentV4 {

	private InnerGridView gridView;
	private GoodsTypeAdapter adapter;

	@Override
	protected void afterInject(Bundle savedInstanceState, View v) {
		super.afterInject(savedInstanceState, v);
		// The guard stops a second registration if afterInject runs again, because EventBus
		// rejects a subscriber that is already registered.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		initView(v);
	}

	public void initView(View view) {
		view.findViewById(R.id.rl_top).setVisibility(View.GONE);
		gridView = (InnerGridView) view.findViewById(R.id.gridView);
		gridView.setNumColumns(1);
		adapter = new GoodsTypeAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// getItemAtPosition asks the adapter, and a null entry makes the tap do
						// nothing.
						Level level = (Level) parent
								.getItemAtPosition(position);
						if (level != null) {
							Intent intent = new Intent(getActivity(),
									TypeResultActivity.class);
							intent.putExtra("level1", level.getLevelid());
							intent.putExtra("showtype", "promotions");
							intent.putExtra("order", "4");
							getActivity().startActivity(intent);
							// getType() is null until a GoodsStatus event arrives, so viewgoods
							// only runs once the table it writes into exists.
							if(adapter.getType()!=null){
								viewgoods(level.getLevelid(), "promote");
							}
						}
					}
				});

	}

	@Override
	protected void loadData() {
		request();
	}

	/**
	 * Replaced as a whole by each successful getlevelinfo response.
	 */
	protected ArrayList<Level> levels;

	public void request() {
		Map<String, String> params = RequestUtil.getMap();
		RequestUtil.getlevelinfo(params,
				new Response.Listener<BaseResponse>() {
					public void onResponse(BaseResponse resp) {
						if (resp.isFlag()) {
							// Only a flagged response replaces the list; the error listener is
							// null, so a failed request leaves the grid as it was.
							levels = (ArrayList<Level>) JSON.parseArray(
									resp.getJson(), Level.class);
							adapter.setList(levels);
						}
					}
				}, null);
	}
	public void viewgoods(final String category_id,String Type) {
		Map<String, String> params = RequestUtil.getMap();
		params.put("type", Type);
		params.put("category_id",category_id );
		params.put("user_id",MyApplication.getUser_2().getUserInfo().getUserid());
		RequestUtil.viewgoods(params,
				new Response.Listener<BaseResponse>() {
					public void onResponse(BaseResponse resp) {
						if (resp.isFlag()) {
							// category_id is final so the listener can use it as the key after the
							// response arrives.
							adapter.getType().put(category_id, "0");
							adapter.notifyDataSetChanged();
						}
					}
				}, null);
	}

	/**
	 * This runs on the main thread, so the adapter can be changed here directly.
	 */
	public void onEventMainThread(GoodsStatus status) {

		adapter.setType(status.getPromote());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fgm_gridview;
	}

}
