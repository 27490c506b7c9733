/*
 * Paged list of returns with pull-to-refresh and an optional date range. offset drives paging: 0
 * reloads from the start, and any other value is the number of rows already shown. request sends
 * offset with the page size and any dates, then replaces or appends rows in mBackList, which the
 * adapter shares. The list mode switches between both directions and pull-from-start only, so
 * pull-up is offered only while more pages may exist. Choosing a date range in the dialog resets
 * offset and reloads, and tapping a row opens its detail screen.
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
import com.tallarel.supermarket.adapter.BackGoodsAdapter;
import com.tallarel.supermarket.eneity.Back;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Constant;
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
 * @desc 退货
 */
public class BackGoodsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListView mListView;
	private BackGoodsAdapter mAdapter;
	private List<Back> mBackList;
	private TimeQuantumSelectDialog dialog;
	private String startdate;
	private String enddate;
	/**
	 * Start index of the next page; set to 0 for a fresh load or to the current row count for
	 * pull-up.
	 */
	private int offset = 0;

	@Override
	protected void afterInject(Bundle savedInstanceState) {
		super.afterInject(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {

		findViewById(R.id.img_date).setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Starts with pull-down only; pull-up is enabled once a full first page arrives.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The (true, false) proxy sets the pull-down labels; the (false, true) calls below set the
		// pull-up labels.
		mListView.getLoadingLayoutProxy(true, false).setPullLabel(
				UIUtil.getString(R.string.pull_to_refresh_pull_label));
		mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
		mListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				UIUtil.getString(R.string.pull_to_refresh_release_label));
		// 最底部到最顶部的时候，显示的提示文字
		mListView.getLoadingLayoutProxy(false, true).setPullLabel(
				UIUtil.getString(R.string.pull_up_load));
		mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				UIUtil.getString(R.string.pull_to_refresh_release_label));
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnItemClickListener(this);
	}

	private void initData() {
		// A chosen range replaces both dates and restarts from offset 0, so the list is replaced
		// rather than appended.
		dialog = new TimeQuantumSelectDialog(this, new TimeQuantumSelectDialog.CallBack() {
			@Override
			public void send(String CBstartdate, String CBenddate) {
				startdate = CBstartdate;
				enddate = CBenddate;
				offset = 0;
				request();
				MyLog.d("startData  : " + CBstartdate + "---endData  :"
						+ CBenddate);
			}
		});

		mBackList = new ArrayList<Back>();
		mAdapter = new BackGoodsAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.setList(mBackList);
		// The first load has no dates set and offset 0.
		request();
	}

	private void request() {
		Map<String, String> params = RequestUtil.getMap();
		// Dates are sent only when set, so requests made before a range is chosen carry no date
		// filter.
		if (!TextUtils.isEmpty(startdate))
			params.put("startdate", startdate);
		if (!TextUtils.isEmpty(enddate))
			params.put("enddate", enddate);
		params.put("pagesize", String.valueOf(Constant.PAGESIZE));
		params.put("offset", String.valueOf(offset));
		RequestUtil.getbacklist(params, new Response.Listener<BaseResponse>() {

			@Override
			public void onResponse(BaseResponse response) {
				// Refreshing ends before the flag check, so the indicator stops even when the
				// response fails.
				mListView.onRefreshComplete();
				if (response.isFlag()) {
					List<Back> list = JSON.parseArray(response.getJson(),
							Back.class);
					if (list != null) {
						// On a first page, exactly PAGESIZE rows means more may follow, so both
						// directions are enabled. For example, with a page size of 10, 10 rows
						// enable pull-up, while 7 rows show the no-more toast.
						if (offset == 0) {
							mBackList.clear();
							mBackList.addAll(list);
							if (list.size() == Constant.PAGESIZE) {
								mListView.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								MyToast.showBottom("无更多退货");
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						} else {
							// Later pages are appended, and only an empty page ends paging. A
							// short but non-empty page therefore leaves pull-up on, and the next
							// pull receives the empty page.
							mBackList.addAll(list);
							if (list.size() == 0) {
								MyToast.showBottom("无更多退货");
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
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
			// 下拉刷新
			String label = DateUtils.formatDateTime(BackGoodsActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
					UIUtil.getString(R.string.recent_update_time) + label);
			// Pull-down resets offset so the response replaces the whole list.
			offset = 0;
			request();
		}

		// Pull-up continues from the current row count; for example, 20 shown rows set offset to
		// 20, so the next page starts there.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉加载
			offset = mAdapter.getList().size();
			request();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The size check ignores taps while the list is empty, and the list index is taken as
		// position - 1.
		if (mAdapter.getList().size() > 0) {
			Intent i = new Intent(this, BackGoodsDetailActivity.class);
			i.putExtra("id", mAdapter.getList().get(position - 1).getBackid());
			startActivity(i);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_date) {
			dialog.show();
		}
	}

	@Override
	public int getLayoutRes() {
		return R.layout.aty_back_goods;
	}
}
