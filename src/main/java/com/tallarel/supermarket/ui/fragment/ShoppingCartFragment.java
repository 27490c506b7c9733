/*
 * Shows the shopping cart from MyApplication's goods list and keeps a checked total plus an order
 * item list in step with the rows. loadData builds the adapter, and its callbacks save quantity
 * changes or delete rows on the server before removing them locally. setMoney is the single
 * recompute step: it rebuilds items and price from the checked rows, posts a ShoppingCart event
 * and updates the check-all icon and the bottom bar. Checkout serializes items, so setMoney has to
 * run after any change to rows or checks. getCartList refetches the cart on load and on
 * RefreshCountEvent, then recomputes.
 */
package com.tallarel.supermarket.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.ShoppingCartAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Item;
import com.tallarel.supermarket.eneity.ShoppingCarGoods;
import com.tallarel.supermarket.eventbus.RefreshCountEvent;
import com.tallarel.supermarket.eventbus.RemoveGoods;
import com.tallarel.supermarket.eventbus.ShoppingCart;
import com.tallarel.supermarket.ui.activities.ConfirmAnOrderActivity;
import com.tallarel.supermarket.ui.activities.TypeGoodListActivity;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.UsuallyDialog;
import com.selvirel.framework.app.BaseFragmentV4;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.StringUtil;
import com.selvirel.framework.view.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShoppingCartFragment extends BaseFragmentV4 implements
		View.OnClickListener {

	private ListView listView;
	private View img_check;
	private ShoppingCartAdapter adapter;
	private TextView txt_total;
	private View img_back, ll_layout;

	/**
	 * initView reads this only once, so setShowBack must be called before the view is built.
	 */
	private boolean showBack = false;

	@Override
	protected void afterInject(Bundle savedInstanceState, View v) {
		super.afterInject(savedInstanceState, v);
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		initView(v);
	}

	public void initView(View root) {
		listView = (ListView) root.findViewById(R.id.listview);
		// The empty view is inflated without a parent and added to the list's own parent so
		// setEmptyView can toggle it; it starts out GONE.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.lay_shopping_null, null);
		view.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(view);
		listView.setEmptyView(view);
		ll_layout = root.findViewById(R.id.ll_layout);
		img_back = root.findViewById(R.id.img_back);
		img_check = root.findViewById(R.id.img_check);
		root.findViewById(R.id.btn_click).setOnClickListener(this);
		root.findViewById(R.id.img_delete).setOnClickListener(this);
		img_check.setOnClickListener(this);
		txt_total = (TextView) root.findViewById(R.id.txt_total);
		root.findViewById(R.id.txt_clear).setOnClickListener(this);
		root.findViewById(R.id.regular_right).setOnClickListener(this);
		// price is still 0 here until setMoney runs, which then writes the formatted total.
		txt_total.setText(Html
				.fromHtml("<font color='#666666'>合计</font><font color='#c11928'>￥"
						+ price + "</font>"));
		if (showBack)
			img_back.setVisibility(View.VISIBLE);
		else
			img_back.setVisibility(View.GONE);

		mPromotionInfoText = (TextView) root
				.findViewById(R.id.promotionInfo_text);
	}

	public void setShowBack(boolean show) {
		this.showBack = show;
	}

	private TextView mPromotionInfoText;

	@Override
	protected void loadData() {
		super.loadData();
		// The adapter only exists from loadData on, and setMoney, showOrHide and the event
		// handlers all use it.
		adapter = new ShoppingCartAdapter(getActivity(),
				new ShoppingCartAdapter.CallBackData() {

					@Override
					public void send(ShoppingCarGoods sg) {
						// Combined (activity) goods and plain goods are stored through separate
						// MyApplication calls.
						if (sg.isCombine())
							MyApplication.saveCombine(sg);
						else
							MyApplication.saveGoods(sg);
						setMoney();
					}

					@Override
					public void remove(final ShoppingCarGoods sg) {
						removeCart(new String[] { sg.getId() },
								new RemoveCallback() {

									@Override
									public void afterRemove() {
										// This runs only after the server confirms the delete, and
										// it removes the first local entry with that cart id.
										Iterator<ShoppingCarGoods> iterator = MyApplication
												.getGoods().iterator();
										while (iterator.hasNext()) {
											ShoppingCarGoods item = iterator
													.next();
											if (TextUtils.equals(sg.getId(),
													item.getId())) {
												iterator.remove();
												break;
											}
										}
										adapter.notifyDataSetChanged();
										setMoney();
									}
								});
					}
				});
		listView.setAdapter(adapter);
		// The cached goods show at once, and getCartList then replaces them with fresh server
		// data.
		adapter.setList(MyApplication.getGoods(), true);
		showOrHide();
		getCartList();
	}

	public void showOrHide() {
		// The checkout bar is hidden when the list is null or empty.
		if (adapter.getList() != null && adapter.getList().size() > 0)
			ll_layout.setVisibility(View.VISIBLE);
		else
			ll_layout.setVisibility(View.GONE);
	}

	public void setMoney() {
		EventBus.getDefault().post(new ShoppingCart());
		showOrHide();
		// Check-all starts selected only if rows exist, and any unchecked row below clears it. An
		// empty cart therefore leaves it unselected.
		img_check.setSelected(adapter.getList().size() > 0);
		items.clear();
		price = 0;
		for (int i = 0; i < adapter.getList().size(); i++) {
			ShoppingCarGoods sg = adapter.getList().get(i);
			if (sg.isCheck()) {
				Item item;
				if (sg.isCombine()) {
					// A combined entry carries empty item and standard ids plus its activity id
					// and is priced by current_price, while a plain entry is priced by its
					// standard's newprice. For example, 2 combined at 3.5 plus 1 plain at 10 gives
					// price 17.
					item = new Item("", "", sg.getNumber(), sg.getActivityid());
					price += sg.getNumber() * sg.getCurrent_price();
				} else {
					item = new Item(sg.getIteminfo().getItemid(), sg
							.getStandard().getStandardid(), sg.getNumber());
					price += sg.getNumber() * sg.getStandard().getNewprice();
				}
				items.add(item);
			} else {
				img_check.setSelected(false);
			}
		}
		txt_total.setText(Html
				.fromHtml("<font color='#666666'>合计</font><font color='#c11928'>￥"
						+ StringUtil.formatt(price) + "</font>"));
	}

	/**
	 * isSelect goes as "1" or "0". Check-all passes a null cidlist, so the request then carries no
	 * cidlist at all.
	 */
	private void updateSelect(boolean isSelect, Object[] cidlist) {
		Map<String, String> params = RequestUtil.getMap();
		params.put("isSelect", isSelect ? "1" : "0");
		if (cidlist != null)
			params.put("cidlist", TextUtils.join(",", cidlist));
		RequestUtil.checkedCart(params);
	}

	private void removeCart(Object[] cidlist, final RemoveCallback callback) {
		Map<String, String> params = RequestUtil.getMap();
		params.put("cidlist", TextUtils.join(",", cidlist));
		RequestUtil.delCart(params, new Response.Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse resp) {
				// The callback runs only when the server reports success.
				if (resp.isFlag() && callback != null)
					callback.afterRemove();
				else if (!resp.isFlag())
					// The delete and clear dialogs empty items before asking; the rows stay, so
					// items is built from them again.
					setMoney();
			}
		}, getLoadingView());
	}

	/**
	 * Both are rebuilt from scratch by setMoney, and items is exactly what checkout sends.
	 */
	private double price = 0;
	private ArrayList<Item> items = new ArrayList<Item>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_click:
			// items is empty when nothing is checked, so a toast is shown instead of a request.
			if (items.size() > 0) {
				request();
			} else
				MyToast.showBottom("请选择商品");
			break;
		case R.id.img_check:
			// The new state is the opposite of what the icon currently shows, and it is applied to
			// every row.
			boolean checkAll = !img_check.isSelected();
			for (int i = 0; i < adapter.getList().size(); i++)
				adapter.getList().get(i).setCheck(checkAll);
			adapter.notifyDataSetChanged();
			setMoney();
			// The server is told after the local recompute, and its reply is not read.
			updateSelect(checkAll, null);
			break;
		case R.id.img_delete:
			UsuallyDialog.ShowRed(getActivity(), "是否删除这些商品？", "取消", "确定",
					new UsuallyDialog.UsuallyCallBack() {

						@Override
						public void ok(Dialog dialog) {
							items.clear();
							dialog.dismiss();
							final List<String> itemids = new ArrayList<String>();
							for (int i = 0; i < adapter.getList().size(); i++) {
								ShoppingCarGoods sg = adapter.getList().get(i);
								if (sg.isCheck())
									itemids.add(sg.getId());
							}
							// With no rows checked the dialog just closes and no request is made.
							if (itemids.isEmpty())
								return;

							removeCart(itemids.toArray(), new RemoveCallback() {

								@Override
								public void afterRemove() {
									Iterator<ShoppingCarGoods> iterator = MyApplication
											.getGoods().iterator();
									while (iterator.hasNext()) {
										ShoppingCarGoods item = iterator.next();
										// Every local entry whose cart id was in the request is
										// dropped, not just the first one.
										if (itemids.contains(item.getId()))
											iterator.remove();
									}
									adapter.notifyDataSetChanged();
									setMoney();
								}
							});
						}

						@Override
						public void cancel(Dialog dialog) {
						}
					});
			break;
		case R.id.regular_right:
			Intent intent = new Intent(getActivity(),
					TypeGoodListActivity.class);
			intent.putExtra("activityType", "history");
			getActivity().startActivity(intent);
			break;
		case R.id.txt_clear:
			UsuallyDialog.ShowRed(getActivity(), "是否清空购物车", "取消", "确定",
					new UsuallyDialog.UsuallyCallBack() {

						@Override
						public void ok(Dialog dialog) {
							items.clear();
							dialog.dismiss();
							List<String> itemids = new ArrayList<String>();
							for (int i = 0; i < adapter.getList().size(); i++) {
								ShoppingCarGoods sg = adapter.getList().get(i);
								itemids.add(sg.getId());
							}
							// An already empty cart closes the dialog without a server call.
							if (itemids.isEmpty())
								return;
							removeCart(itemids.toArray(), new RemoveCallback() {

								@Override
								public void afterRemove() {
									MyApplication.getGoods().clear();
									adapter.notifyDataSetChanged();
									setMoney();
								}
							});
						}

						@Override
						public void cancel(Dialog dialog) {
						}
					});
			break;
		}
	}

	public void request() {
		Map<String, String> params = RequestUtil.getMap();
		params.put("items", JSON.toJSONString(items));
		Log.i("ldmvldv", JSON.toJSONString(items));
		RequestUtil.getorderid(params, new Response.Listener<BaseResponse>() {
			public void onResponse(BaseResponse resp) {
				if (resp.isFlag()) {
					Intent intent = new Intent(getActivity(),
							ConfirmAnOrderActivity.class);
					intent.putExtra("data", resp.getJson());
					startActivityForResult(intent, 1000);
				} else {
					// Uncheck the goods the server reports as unavailable
					List<String> itemids = new ArrayList<String>();
					for (int i = 0; i < adapter.getList().size(); i++) {
						ShoppingCarGoods sg = adapter.getList().get(i);
						// Each row is checked against the raw error text by substring. The
						// activity id is used for combined goods and the item id otherwise, so an
						// id counts as reported if it appears anywhere in that text.
						String gooid = sg.isCombine() ? sg.getActivityid() : sg
								.getIteminfo().getItemid();
						if (resp.getJson() != null
								&& resp.getJson().contains(gooid)) {
							adapter.getList().get(i).setCheck(false);
							itemids.add(adapter.getList().get(i).getId());
						}
					}
					setMoney();
					adapter.notifyDataSetChanged();
					// The server is told that these cart rows are now unchecked, to match the
					// local state.
					updateSelect(false, itemids.toArray());
				}
			}
		}, getLoadingView());
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fgm_shopping_cart;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * This only redraws and recomputes; it does not change the goods list itself.
	 */
	public void onEventMainThread(RemoveGoods goods) {
		removeGoods();
	}

	public void onEventMainThread(RefreshCountEvent event) {
		getCartList();
	}

	private void getCartList() {
		MyApplication.getCartList(new MyApplication.CartListCallback() {

			@Override
			public void loadComplete() {
				// The fresh goods replace the list, and the promotion line is shown only when
				// MyApplication has non-empty promotion text.
				adapter.setList(MyApplication.getGoods(), true);
				if (TextUtils.isEmpty(MyApplication.getPromotioninfo()))
					mPromotionInfoText.setVisibility(View.GONE);
				else {
					mPromotionInfoText.setVisibility(View.VISIBLE);
					mPromotionInfoText.setText(MyApplication
							.getPromotioninfo());
				}
				setMoney();
				showOrHide();
			}
		});
	}

	public void removeGoods() {
		adapter.notifyDataSetChanged();
		setMoney();
	}

	/**
	 * Called by removeCart only after delCart returns a success flag.
	 */
	interface RemoveCallback {
		void afterRemove();
	}

}
