/*
 * Shows a category browser with a first-level category list that expands to second levels, an
 * optional grid of third levels, three sort tabs, a paged goods list and a cart total bar.
 * afterInject wires the views, registers for bus events and starts three loads: the category tree,
 * the first goods page and the cart. Every selection (category, third level, tab, search key, pull
 * gesture) first updates the shared fields level1 to level3, order, desc and offset, then calls
 * request, which builds the query from them. The tabs are built only after the tab row has been
 * measured, through a posted runnable and a handler message.
 */
package com.tallarel.supermarket.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.CategoryAdapter;
import com.tallarel.supermarket.adapter.CategoryGoodsAdapter;
import com.tallarel.supermarket.adapter.ThirdCategoryAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Constant;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.Level;
import com.tallarel.supermarket.eneity.MaxCount;
import com.tallarel.supermarket.eneity.ShoppingCarGoods;
import com.tallarel.supermarket.eneity.Tabs;
import com.tallarel.supermarket.eventbus.CategoryEvent;
import com.tallarel.supermarket.eventbus.RefreshCountEvent;
import com.tallarel.supermarket.eventbus.ShopCartEvent;
import com.tallarel.supermarket.eventbus.ShoppingCart;
import com.tallarel.supermarket.ui.activities.ScanActivity;
import com.tallarel.supermarket.ui.activities.SearchActivity;
import com.tallarel.supermarket.ui.activities.TypeGoodListActivity;
import com.tallarel.supermarket.utils.RequestUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvirel.framework.app.BaseFragmentV4;
import com.selvirel.framework.utils.DisplayUtil;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.StringUtil;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.view.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分类页面Fragment
 */
public class CategoryFragment extends BaseFragmentV4 implements TextView.OnEditorActionListener, View.OnClickListener {

	private RecyclerView mCategoryList;
	private GridView mGridView;
	private PullToRefreshListView mGoodsList;
	private CategoryGoodsAdapter adapter;
	private LinearLayout mCollapseLayout;
	private LinearLayout ll_tab;
	private TextView mCountText;
	private TextView mShopCartText;
	private LinearLayout mBottomLayout;
	/**
	 * Cart contents taken from MyApplication each time getCartList completes; setMoney sums them.
	 */
	private ArrayList<ShoppingCarGoods> mShoppingCarGoods;
	/**
	 * Sticky event read on creation; once the category tree arrives it is replayed and then
	 * removed from the bus.
	 */
	private CategoryEvent mCategoryEvent;

	/**
	 * Footer that setNoMore attaches when a later page comes back empty; every successful reply
	 * removes it first through resetNoMore.
	 */
	private View mFootView;

	private CategoryAdapter mCategoryAdapter;

	private ThirdCategoryAdapter mThirdCategoryAdapter;

	/**
	 * Measured width of the tab row; each tab gets a third of it, so it must be set before
	 * initTabs runs.
	 */
	private int mWidth;

	/**
	 * A tab's position is sent as the order value, except that position 2 is sent as "3" by
	 * request.
	 */
	private String[] tabName = new String[] {"销量", "最新", "价格"};
	private ArrayList<Tabs> tabs = new ArrayList<Tabs>();
	/**
	 * Third levels of the chosen second level; this is the same list object held inside mResults,
	 * so the inserted "全部" entry stays there.
	 */
	private ArrayList<Level> thirdLevels = new ArrayList<Level>();
	/**
	 * An empty level is left out of the request, so clearing level2 and level3 widens the list to
	 * the whole first level.
	 */
	private String level1 = "";
	private String level2 = "";
	private String level3 = "";
	/**
	 * Count of goods already shown; 0 makes the next reply replace the list, any other value makes
	 * it append.
	 */
	private int offset = 0;
	/** Counts the goods list requests; only the reply to the latest one is shown. */
	private int requestCount = 0;

	/**
	 * Category tree; requestCategory replaces this reference, so the adapter built on it must be
	 * rebuilt afterwards.
	 */
	private ArrayList<Level> mResults = new ArrayList<Level>();

	/**
	 * For FragmentContainerActivity: the goods list is then limited to this activity type and/or
	 * red packet (sent as "activitytype" and "memberbonusid"); null leaves a filter out.
	 */
	public static CategoryFragment newInstance(String activityType, String memberbonusid) {
		CategoryFragment fragment = new CategoryFragment();
		Bundle args = new Bundle();
		args.putString("activityType", activityType);
		args.putString("memberbonusid", memberbonusid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fgm_category;
	}

	@Override
	protected void afterInject(Bundle savedInstanceState, View contentView) {
		// initView must run first, because request and the cart callback write to views it looks
		// up.
		super.afterInject(savedInstanceState, contentView);
		initView(contentView);
		// Checking first keeps a second register call from reaching EventBus, which rejects
		// duplicate registration.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		// Read before requestCategory so its reply can replay the event; null when nothing was
		// posted.
		mCategoryEvent = EventBus.getDefault().getStickyEvent(CategoryEvent.class);
		requestCategory();
		request("");
		getCartList();
	}

	private void initView(View contentView) {
		ll_tab = (LinearLayout) contentView.findViewById(R.id.ll_tab);
		mCategoryList = (RecyclerView) contentView.findViewById(R.id.category_list);
		mCategoryList.setLayoutManager(new LinearLayoutManager(getContext()));
		mGridView = (GridView) contentView.findViewById(R.id.gridView);
		mCollapseLayout = (LinearLayout) contentView.findViewById(R.id.collapse_layout);
		mGoodsList = (PullToRefreshListView) contentView.findViewById(R.id.listview);
		// Paging starts off; a reply carrying a full page switches it to PULL_FROM_END.
		mGoodsList.setMode(PullToRefreshBase.Mode.DISABLED);
		mGoodsList.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));
		mGoodsList.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
		mGoodsList.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
		mGoodsList.getLoadingLayoutProxy(false, true).setPullLabel(UIUtil.getString(R.string.pull_up_load));
		mGoodsList.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
		mGoodsList.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
		// Both pulls call request with no keyword. Pull-down restarts at offset 0; pull-up uses
		// the shown count as offset, so with 20 goods listed it asks for the page starting at 20.
		mGoodsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// 更新刷新时间
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(UIUtil.getString(R.string.recent_update_time) + label);
				offset = 0;
				request("");

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				offset = adapter.getList().size();
				request("");
			}

		});
		adapter = new CategoryGoodsAdapter(getActivity());
		mGoodsList.setAdapter(adapter);

		// The runnable runs after layout, when getMeasuredWidth returns the real width; the
		// message then builds the tabs.
		ll_tab.post(new Runnable() {

			@Override
			public void run() {
				mWidth = ll_tab.getMeasuredWidth();
				mHandler.sendEmptyMessage(1);

			}
		});
		// Folds the third-level grid back after onMore expanded it; nothing happens before any
		// grid exists.
		mCollapseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mThirdCategoryAdapter != null) {
					mCollapseLayout.setVisibility(View.GONE);
					mThirdCategoryAdapter.setShowAll(false);
				}
			}
		});
		contentView.findViewById(R.id.img_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanActivity.startScanActivity(getActivity());

			}
		});
		contentView.findViewById(R.id.regular_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TypeGoodListActivity.class);
				intent.putExtra("activityType", "history");
				getActivity().startActivity(intent);

			}
		});
		contentView.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.startSearchActivity(getActivity());
			}
		});
		// Inflated with no parent; the list attaches it only through setNoMore.
		mFootView = LayoutInflater.from(getContext()).inflate(R.layout.view_list_no_more, null, false);
		mBottomLayout = (LinearLayout) contentView.findViewById(R.id.bottom_lay);
		mCountText = (TextView) contentView.findViewById(R.id.txt_count);
		mShopCartText = (TextView) contentView.findViewById(R.id.shop_cart_text);
		mShopCartText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.shop_cart_text:
			EventBus.getDefault().post(new ShopCartEvent());
			break;
		}
	}

	/**
	 * The adapter is built over the current mResults, so this must run after that list holds the
	 * tree.
	 */
	private void initCategory() {
		mCategoryAdapter = new CategoryAdapter(getContext(), mResults);
		mCategoryAdapter.setOnItemInterface(new CategoryAdapter.onItemInterface() {

			@Override
			public void onSecondaryClick(int primaryPosition, int position) {
				offset = 0;
				order = "5";
				checkTab(-1);
				mCollapseLayout.setVisibility(View.GONE);
				level2 = mResults.get(primaryPosition).getLevel2().get(position).getLevelid();
				level3 = "";
				request("");
				thirdLevels = mResults.get(primaryPosition).getLevel2().get(position).getLevel3();
				if (null == thirdLevels || thirdLevels.size() == 0) {
					mGridView.setVisibility(View.GONE);
				} else {
					// Because the list lives inside mResults, the check stops a second "全部" entry
					// being added when the same second level is tapped again; the entry has no
					// level id.
					if (!thirdLevels.get(0).getLevelname().equals("全部")) {
						Level mLevel = new Level();
						mLevel.setLevelname("全部");
						thirdLevels.add(0, mLevel);
					}
					mGridView.setVisibility(View.VISIBLE);
					mThirdCategoryAdapter = new ThirdCategoryAdapter(getContext(), thirdLevels);
					// Position 0 is the "全部" entry, so the grid opens with the whole second level
					// selected.
					mThirdCategoryAdapter.setSelect(0);
					mThirdCategoryAdapter.setOnItemInterface(new ThirdCategoryAdapter.onItemInterface() {
						@Override
						public void onMore() {
							mCollapseLayout.setVisibility(View.VISIBLE);
							mThirdCategoryAdapter.setShowAll(true);
						}

						@Override
						public void onItemClick(int position) {
							offset = 0;
							order = "5";
							checkTab(-1);
							// Position 0 is the inserted entry, so level3 is cleared and the whole
							// second level is listed.
							if (position == 0) {
								level3 = "";
							} else {
								level3 = thirdLevels.get(position).getLevelid();

							}
							mThirdCategoryAdapter.setSelect(position);
							request("");
						}
					});
					mGridView.setAdapter(mThirdCategoryAdapter);
				}
			}

			@Override
			public void onPrimaryClick(int position) {
				selectPrimary(position);
			}
		});
		mCategoryList.setAdapter(mCategoryAdapter);
	}

	/**
	 * Lists the goods of this first-level category from the first page, as a tap on its row does.
	 */
	private void selectPrimary(int position) {
		offset = 0;
		order = "5";
		checkTab(-1);
		mCollapseLayout.setVisibility(View.GONE);
		level1 = mResults.get(position).getLevelid();
		// The second- and third-level filters (and the third-level grid) belong to the
		// previous first-level category.
		level2 = "";
		level3 = "";
		mGridView.setVisibility(View.GONE);
		request("");
	}

	/**
	 * Message 1 comes from the runnable posted on ll_tab and builds the tabs on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) {
				initTabs();
			}
		}
	};

	private void initTabs() {
		// Both the row and the tabs list are cleared, so positions 0 to 2 always match tabName.
		ll_tab.removeAllViews();
		tabs.clear();
		for (int i = 0; i < tabName.length; i++) {
			addTab(i);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action starts a keyword request at offset 0; every action, including
		// others, is reported as handled.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String key = v.getText().toString().trim();
			offset = 0;
			request(key);
		}
		return true;
	}

	private void getCartList() {
		// The bar and the 44dp list margins appear only when the cart holds goods; the total is
		// recomputed either way.
		MyApplication.getCartList(new MyApplication.CartListCallback() {
			@Override
			public void loadComplete() {
				mShoppingCarGoods = MyApplication.getGoods();
				if (mShoppingCarGoods != null && mShoppingCarGoods.size() > 0) {
					mBottomLayout.setVisibility(View.VISIBLE);
					setBottom(true);
				} else {
					mBottomLayout.setVisibility(View.GONE);
					setBottom(false);
				}
				setMoney();
			}
		});
	}

	/**
	 * The 44dp bottom margin keeps both lists clear of the cart bar; both casts need LinearLayout
	 * parents.
	 */
	private void setBottom(boolean hasValue) {
		if (null != mCategoryList) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCategoryList.getLayoutParams();
			if (hasValue) {
				layoutParams.setMargins(0, 0, 0, DisplayUtil.dip2px(44, getResources().getDisplayMetrics().density));
			} else {
				layoutParams.setMargins(0, 0, 0, 0);
			}
			mCategoryList.setLayoutParams(layoutParams);
		}
		if (null != mGoodsList) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mGoodsList.getLayoutParams();
			if (hasValue) {
				layoutParams.setMargins(0, 0, 0, DisplayUtil.dip2px(44, getResources().getDisplayMetrics().density));
			} else {
				layoutParams.setMargins(0, 0, 0, 0);
			}
			mGoodsList.setLayoutParams(layoutParams);
		}
	}

	public void setMoney() {
		// Posts ShoppingCart first, then sums number times price: combined goods use
		// current_price, others their standard's newprice. Two at 3.5 plus one at 10 gives 17.0.
		EventBus.getDefault().post(new ShoppingCart());
		double price = 0;
		for (int i = 0; mShoppingCarGoods != null && i < mShoppingCarGoods.size(); i++) {
			ShoppingCarGoods cartGoods = mShoppingCarGoods.get(i);
			if (cartGoods.isCombine()) {
				price += cartGoods.getNumber() * cartGoods.getCurrent_price();
			} else {
				price += cartGoods.getNumber() * cartGoods.getStandard().getNewprice();
			}
		}
		// The label is grey and the amount, after the yuan sign, is red.
		mCountText.setText(Html.fromHtml("<font color='#666666'>合计: </font>" + "<font color='#c11928'>\uffe5" + StringUtil.formatt(price) + "</font>"));
	}

	/**
	 * 搜索
	 * 
	 * @param key
	 *            搜索关键字
	 */
	public void request(String key) {
		// Arguments exist only when the fragment came from newInstance, so the activity filters
		// are added only then.
		Map<String, String> map = RequestUtil.getMap();
		UIUtil.hideSoftKeybord(getActivity());
		if (getArguments() != null) {
			map.put("activitytype", getArguments().getString("activityType"));
			map.put("memberbonusid", getArguments().getString("memberbonusid"));
		}
		if (!TextUtils.isEmpty(key))
			map.put("keyword", key);
		if (!TextUtils.isEmpty(level1))
			map.put("level1", level1 + "");
		if (!TextUtils.isEmpty(level2))
			map.put("level2", level2 + "");
		if (!TextUtils.isEmpty(level3))
			map.put("level3", level3 + "");
		// desc is always sent; order "2" from the price tab is sent as "3", every other order as
		// it stands.
		map.put("desc", desc);
		if ("2".equals(order)) {
			map.put("order", "3");
		} else {
			map.put("order", order);
		}
		map.put("offset", String.valueOf(offset));
		map.put("pagesize", String.valueOf(Constant.PAGESIZE));
		Log.d("dmvlkv", level1);
		Log.d("dmvlkv22", level2);
		Log.d("dmvlkv33", level3);
		// Each call takes the next number; if a tab tap sends request 4 and a category tap sends 5
		// before 4 replies, reply 4 finds requestCount at 5 and is dropped.
		final int sent = ++requestCount;
		RequestUtil.getitemlist(map, new Response.Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse response) {
				// A reply overtaken by a later request (another category, tab or page) is dropped.
				if (sent != requestCount) {
					return;
				}

				if (response.isFlag()) {
					List<Goods> goodsList = JSON.parseArray(response.getJson(), Goods.class);
					if (goodsList == null || goodsList.isEmpty()) {
						MyToast.showBottom("无此商品");
					}
					if (null != goodsList) {
						for (int i = 0; i < goodsList.size(); i++) {
							Goods goods = goodsList.get(i);
							// For goods with purchase limits, each limit count whose standardid
							// matches the small or, if present, the big standard becomes that
							// standard's defaultnumber.
							if (null != goods.getRestrict()) {
								if (null != goods.getRestrict().getMax()) {
									ArrayList<MaxCount> counts = goods.getRestrict().getMax();
									for (int j = 0; j < counts.size(); j++) {
										if (TextUtils.equals(counts.get(j).getStandardid(), goods.getStandards().getSmall().getStandardid())) {
											goods.getStandards().getSmall().setDefaultnumber(counts.get(j).getCount());
										}
										if (goods.getStandards().getBig() != null) {
											if (TextUtils.equals(counts.get(j).getStandardid(), goods.getStandards().getBig().getStandardid())) {
												goods.getStandards().getBig().setDefaultnumber(counts.get(j).getCount());
											}
										}
									}
								}
							}
						}
						mGoodsList.resetNoMore(mFootView);
						// For a first page, exactly PAGESIZE goods enables pull-up; fewer means
						// nothing follows, so paging is turned off.
						if (offset == 0) {
							adapter.setList(goodsList);
							if (goodsList.size() == Constant.PAGESIZE) {
								mGoodsList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							} else {
								MyToast.showBottom("无更多商品");
								mGoodsList.setMode(PullToRefreshBase.Mode.DISABLED);
							}
						} else {
							// Later pages keep pull-up on; an empty one shows the footer and toast
							// instead.
							mGoodsList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							if (0 == goodsList.size()) {
								MyToast.showBottom("无更多商品");
								mGoodsList.setNoMore(mFootView);
							}
							adapter.getList().addAll(goodsList);
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// Only code 201 gets a message; other failed replies leave the list unchanged.
					if (response.getCode() == 201) {
						MyToast.showBottom("暂时缺货，下次再买");
					}
				}
				// Ends any pull animation for both successful and failed replies that were not
				// dropped.
				mGoodsList.onRefreshComplete();
			}
		}, getLoadingView());
	}

	/***
	 * 获取分类
	 */
	private void requestCategory() {
		// Cleared at once, so a CategoryEvent arriving before the reply finds an empty tree and
		// lists nothing.
		mResults.clear();
		RequestUtil.getlevelinfo(RequestUtil.getMap(), new Response.Listener<BaseResponse>() {

			@Override
			public void onResponse(BaseResponse response) {
				if (response.isFlag()) {
					mResults = (ArrayList<Level>) JSON.parseArray(response.getJson(), Level.class);
					if (null != mResults && mResults.size() > 0) {
						// Each view of the tab gets its own list, so the tree is built for it anew.
						initCategory();
						// Removing the sticky event after the replay stops it being replayed when
						// the fragment is created again.
						if (null != mCategoryEvent) {
							onEventMainThread(mCategoryEvent);
							EventBus.getDefault().removeStickyEvent(CategoryEvent.class);
						}
					}
				} else {
					// A failure with no message stays silent.
					if (!TextUtils.isEmpty(response.getMessage())) {
						MyToast.showBottom(response.getMessage());
					}
				}
			}
		}, null);
	}

	/**
	 * desc toggles between "0" and "1"; order returns to "5" whenever a category is chosen; index
	 * is the last tab tapped.
	 */
	private String desc = "0";
	private String order = "5";
	private int index = 0;

	/**
	 * Each tab takes a third of mWidth, so a 1080 px row gives three 360 px tabs.
	 */
	public void addTab(final int index) {
		View convertView = LayoutInflater.from(getContext()).inflate(R.layout.lay_search_tab, null);
		Tabs tab = new Tabs();
		tab.txt_tab_name = (TextView) convertView.findViewById(R.id.txt_tab_name);
		tab.txt_tab_line = convertView.findViewById(R.id.txt_tab_line);
		tab.img_tab = (ImageView) convertView.findViewById(R.id.img_tab);

		tab.txt_tab_name.setText(tabName[index]);
		View ll_tabs = convertView.findViewById(R.id.ll_tabs);
		tabs.add(tab);
		ViewGroup.LayoutParams lp = ll_tabs.getLayoutParams();
		lp.width = mWidth / 3;
		ll_tabs.setLayoutParams(lp);
		ll_tab.addView(convertView);
		ll_tabs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For the price tab: coming from another tab sets check true, which flips to desc
				// "0" and down; tapping it again gives desc "1" and up; a third tap gives "0"
				// again. Tabs 0 and 1 always send desc "1".
				if (index != CategoryFragment.this.index) {
					check = true;
				}

				if (index == 0 || index == 1) {
					check = false;
					desc = "1";
				} else {
					if (check == true) {
						desc = "0";
						check = false;
					} else {
						check = true;
						desc = "1";
					}
				}
				order = String.valueOf(index);
				offset = 0;
				request("");
				// Runs after check is set, since checkTab reads it to pick the arrow.
				checkTab(index);
				CategoryFragment.this.index = index;
			}
		});
	}

	/**
	 * Direction of the price tab: true shows the up arrow and matches desc "1".
	 */
	private boolean check = false;

	/**
	 * The previous tab is looked up in the tabs list that initTabs fills; before that (a category
	 * chosen on the home tab can arrive first) there is no highlight to clear. Passing -1 only
	 * clears the current highlight and leaves index unchanged.
	 */
	public void checkTab(int index) {
		if (index != this.index && !tabs.isEmpty()) {
			this.tabs.get(this.index).img_tab.setVisibility(View.GONE);
			this.tabs.get(this.index).txt_tab_line.setVisibility(View.GONE);
			this.tabs.get(this.index).txt_tab_name.setTextColor(UIUtil.getColor(R.color.txt_grey));

		}
		if (index == -1) {
			return;
		}

		// Tabs 0 and 1 never show an arrow; the price tab shows up or down from check.
		if (index == 0 || index == 1) {

			tabs.get(index).img_tab.setVisibility(View.GONE);
		} else {
			tabs.get(index).img_tab.setVisibility(View.VISIBLE);
			if (check == true) {
				tabs.get(index).img_tab.setImageResource(R.drawable.up);
			} else {
				tabs.get(index).img_tab.setImageResource(R.drawable.down);
			}
		}
		tabs.get(index).txt_tab_line.setVisibility(View.VISIBLE);
		tabs.get(index).txt_tab_name.setTextColor(UIUtil.getColor(R.color.txt_dark_red));

	}

	/**
	 * May arrive before the tree has loaded; the adapter is then built over the empty list and the
	 * bounds check skips selectPrimary.
	 */
	public void onEventMainThread(CategoryEvent event) {
		if (null == mCategoryAdapter) {
			initCategory();
		}
		mCategoryAdapter.setPrimarySelect(event.getSelect());
		mCategoryAdapter.notifyDataSetChanged();
		// -1 (the "more" link) only opens the tab; a category from the home grid lists its goods.
		if (event.getSelect() >= 0 && event.getSelect() < mResults.size()) {
			selectPrimary(event.getSelect());
		}
	}

	/**
	 * Posted when cart counts change; reloads the cart and recomputes the bar and total.
	 */
	public void onEventMainThread(RefreshCountEvent event) {
		getCartList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in afterInject, so a destroyed fragment gets no more events.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cart on every resume, in addition to the load in afterInject.
		getCartList();
	}

}
