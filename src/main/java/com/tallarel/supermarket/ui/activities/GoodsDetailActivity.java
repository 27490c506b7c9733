/*
 * Shows one goods item, or a combo ("combine") of several items, with its image pager, prices,
 * purchase limits, promotion text, favourite state and up to three recommendations, and lets the
 * user add it to the cart. afterInject reads the intent extras, starts asynchronous item lookups
 * by scanned code and/or item id, then calls initData at once. Each successful response stores the
 * parsed Goods and calls initData again, so initData must cope with a null goods and may run
 * several times. The quantity picker reports back through the CallBack methods, which write into
 * the combo when one is present and into goods otherwise. EventBus registration in afterInject is
 * paired with unregistration in onDestroy, and cart events refresh the badge count.
 */
package com.tallarel.supermarket.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.GoodsCombineAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.CombineItem;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.MaxCount;
import com.tallarel.supermarket.eneity.Recommend;
import com.tallarel.supermarket.eneity.Standard;
import com.tallarel.supermarket.eneity.Standards;
import com.tallarel.supermarket.eventbus.Home;
import com.tallarel.supermarket.eventbus.RemoveGoods;
import com.tallarel.supermarket.eventbus.ShoppingCart;
import com.tallarel.supermarket.utils.CountDown;
import com.tallarel.supermarket.utils.ImageLoader;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.GoodsSubAddLayout;
import com.tallarel.supermarket.view.InnerListView;
import com.google.gson.Gson;
import com.selvirel.choiceimage.GalleryUrlActivity;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.TimeUtil;
import com.selvirel.framework.utils.UIUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener , GoodsSubAddLayout.CallBack{
	
	private ViewPager pager;
	private View txt_back;
	private TextView txt_time,txt_name,txt_self,txt_stock,txt_oldprice_small,txt_oldprice_big,txt_newprice_small,txt_newprice_big;
	private TextView txt_reddesc,txt_handsels,txt_goods_num,txt_code,txt_specifications;
	private ImageView img_favorites;
	private LayoutInflater inflater;
	private LinearLayout ll_recommended;
	private LinearLayout ll_null;
	private View ll_recommend;
	private View ll_activity;
	private GoodsSubAddLayout goods_sub_add;
	/**
	 * Screen width in pixels; each recommendation cell gets a third of it.
	 */
	private int width;
	
	/**
	 * Null until a lookup response arrives; both request callbacks overwrite it, so the last
	 * response to arrive wins.
	 */
	private Goods goods;
	private String id;
	private String code;
	/**
	 * From the "flag" extra: when true, recommendations are not loaded, the quantity dialog opens
	 * by itself, and the value is passed on to addGoods.
	 */
	private boolean isClose;
	private boolean isFromScan;

    //套餐
    private Combine mCombine;
    private InnerListView mCombineListView;
    private TextView mCombineText;

    private GoodsCombineAdapter mCombineAdapter;
	@Override
	protected void afterInject(Bundle savedInstanceState) {
		super.afterInject(savedInstanceState);
		EventBus.getDefault().register(this);
		initView();
		final Gson gson = new Gson();
		code = getIntent().getStringExtra("code");
		id = getIntent().getStringExtra("itemid");
		isClose = getIntent().getBooleanExtra("flag", false);
		isFromScan = getIntent().getBooleanExtra("isFromScanSingle", false);

        // Gson returns null for a missing "combine" extra, so mCombine stays null and isCombine()
        // is false.
        mCombine = gson.fromJson(getIntent().getStringExtra("combine"), Combine.class);
		// Both lookups are asynchronous and each one returns immediately when its extra is empty.
		requestGoodsForCode();
		requestGoodsForid();

		// Runs before any response arrives, so on this first pass goods is null and only the combo
		// part, if any, is rendered.
		initData();
	}
	
	/**
	 * Renders whatever is loaded so far: the single-item section when goods is set, then the combo
	 * section, which overrides the price labels. It is safe to call repeatedly, but recommendation
	 * views are appended on each pass that requests them.
	 */
	public void initData(){
		if (goods == null) {
			ll_null.setVisibility(View.GONE);
		} else {
			ll_null.setVisibility(View.VISIBLE);
			// Without the close flag, recommendations are fetched; with it, the quantity dialog is
			// opened 500 ms later instead.
			if(!isClose){
				request();
			}else{
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						goods_sub_add.showDialog();
					}
				},500);
			}

			// Copies each per-standard limit into the default number of the small or big standard
			// with the same id; entries that match neither are ignored. For example, {standardid
			// "s1", count 5} with a small standard id of "s1" sets the small default to 5.
			if (goods.getRestrict() != null)
			{
				ArrayList<MaxCount> max = goods.getRestrict().getMax();
				for (int i = 0; i < max.size(); i++)
				{
					if (TextUtils.equals(max.get(i).getStandardid(),goods.getStandards().getSmall().getStandardid()))
					{
						goods.getStandards().getSmall().setDefaultnumber(max.get(i).getCount());
					}
					if (goods.getStandards().getBig() != null)
					{
						if (TextUtils.equals(max.get(i).getStandardid(),goods.getStandards().getBig().getStandardid()))
						{
							goods.getStandards().getBig().setDefaultnumber(max.get(i).getCount());
						}
					}
				}
			}

			// itemimage holds a comma-separated list of image URLs; see loadPager.
			loadPager(goods.getIteminfo().getItemimage());
			if(goods.isRestrict()){
				txt_time.setText(goods.getRestrict().getStoptime());

				// The countdown runs for the remaining milliseconds and ticks every second, so a
				// stop time 10 minutes away gives 600000 ms. If parsing fails, the raw stop-time
				// text set above stays on screen.
				try {
					Date date =TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", goods.getRestrict().getStoptime());
					long time = date.getTime()-System.currentTimeMillis();
					new CountDown(time, 1000, txt_time).start();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				txt_time.setVisibility(View.GONE);
			}
			txt_name.setText(goods.getIteminfo().getItemname());
			if(goods.getIteminfo().isItemcanback()){
				txt_back.setVisibility(View.VISIBLE);
			} else {
				txt_back.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(goods.getIteminfo().getItemself())){
				txt_self.setVisibility(View.GONE);
			} else {
				txt_self.setText(goods.getIteminfo().getItemself());
			}
			// An old price of 0 means there is no struck-through price to show.
			if(goods.getStandards().getSmall().getOldprice() == 0){
				txt_oldprice_small.setVisibility(View.GONE);
			} else {
				txt_oldprice_small.setVisibility(View.VISIBLE);
			}
			
			if(goods.getStandards().getBig() != null){
				if(goods.getStandards().getBig().getOldprice() == 0){
					txt_oldprice_big.setVisibility(View.GONE);
				} else {
					txt_oldprice_big.setVisibility(View.VISIBLE);
				}
				txt_specifications.setVisibility(View.VISIBLE);
				// Builds the pack label from the number of small units per big unit; number 12
				// with units "pc" and "box" gives "规格：12pc/box". The purchase limit is appended
				// only when its count is above 0.
				String spe = "规格："+ goods.getStandards().getNumber() + goods.getStandards().getSmall().getUnit() + "/"+goods.getStandards().getBig().getUnit();
				if(goods.getMax() != null && goods.getMax().getCount() > 0)
					spe += "  限购" + goods.getMax().getCount()+ goods.getStandards().getSmall().getUnit();
				txt_specifications.setText(spe);
				txt_oldprice_big.setText(goods.getStandards().getBig().getOldpriceUnitLabel());
				txt_newprice_big.setText(goods.getStandards().getBig().getNewpriceUnitLabel());
				txt_oldprice_big.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				txt_oldprice_big.setText("");
				txt_newprice_big.setText("");
			}
			
			txt_oldprice_small.setText(goods.getStandards().getSmall().getOldpriceUnitLabel());
			txt_newprice_small.setText(goods.getStandards().getSmall().getNewpriceUnitLabel());
			txt_oldprice_small.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			txt_stock.setText("");
			// The promotion section is hidden only when there is neither a red description nor a
			// handsel.
			if(TextUtils.isEmpty(goods.getReddesc()) && (! goods.isHandsel())){
				ll_activity.setVisibility(View.GONE);
			}
			if(goods.isHandsel()){
				txt_handsels.setText(goods.getHandsels().toString());
			} else {
				txt_handsels.setVisibility(View.GONE);
			}
			txt_reddesc.setText(goods.getReddesc());
			goods_sub_add.setGoods(goods, this);
			txt_code.setText(goods.getIteminfo().getItemcode());

			if(MyApplication.isFavorites(goods)){
				img_favorites.setImageResource(R.drawable.favorites_red);
			}
		}

        // Combo prices come from the first combo item and replace the single-item labels, suffixed
        // with the activity quantity, e.g. "(2pc)". When a big standard exists it overwrites the
        // small labels, and the big labels are cleared.
        if (isCombine() ) {
            Standards standards = mCombine.getItemlist().get(0).getStandards();
            if (standards != null) {
                if (standards.getSmall() != null) {
                    txt_oldprice_small.setText(standards.getSmall().getOldpriceUnitLabel() + "(" + mCombine.getItemlist().get(0).getActivityinfo().getNum() + standards.getSmall().getUnit() +")");
                    txt_oldprice_small.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    txt_newprice_small.setText(standards.getSmall().getNewpriceUnitLabel() + "(" + mCombine.getItemlist().get(0).getActivityinfo().getNum() + standards.getSmall().getUnit() +")");
                }
                txt_oldprice_big.setText("");
                txt_newprice_big.setText("");
                if (standards.getBig() != null) {
                    txt_oldprice_small.setText(standards.getBig().getOldpriceUnitLabel() + "(" + mCombine.getItemlist().get(0).getActivityinfo().getNum() + standards.getBig().getUnit() +")");
                    txt_oldprice_small.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    txt_newprice_small.setText(standards.getBig().getNewpriceUnitLabel() + "(" + mCombine.getItemlist().get(0).getActivityinfo().getNum() + standards.getBig().getUnit() +")");
                }
            }

            // The picker is reset to one unit before it is given the combo.
            goods_sub_add.setUnitNum(1);
            goods_sub_add.setCombine(mCombine, this);
            mCombineText.setVisibility(View.VISIBLE);
            mCombineListView.setVisibility(View.VISIBLE);
            mCombineListView.setAdapter(mCombineAdapter);
            // Works on a copy, so the removals below leave mCombine's own item list untouched.
            ArrayList<CombineItem> list = new ArrayList<>(mCombine.getItemlist());
            // Combine 的Items 去掉的原因		重复了
            // 为什么要去掉?  因为能够显示在两个位置  
            if(goods!=null){
                for (int i = 0; i < list.size(); i++) {
                    CombineItem item = list.get(i);
                    if (item.getIteminfo().getItemid().equals(goods.getIteminfo().getItemid())) {
                        // The decrement makes the loop check index i again, because the next
                        // element has shifted into that slot.
                        list.remove(i--);
                    }
                }
            }
            mCombineAdapter.setList(list);

            // With current 19.9 and original 25 this gives "套组价：￥19.9 ￥25".
            String priceText = "套组价：￥" + mCombine.getCurrent_price() + " " + "￥" + mCombine.getOriginal_price();
            SpannableString styledPrice = new SpannableString(priceText);
            RelativeSizeSpan currentSize = new RelativeSizeSpan(0.86f);
            RelativeSizeSpan originalSize = new RelativeSizeSpan(0.73f);
            ForegroundColorSpan currentColor = new ForegroundColorSpan(getResources().getColor(R.color.limit_red));
            ForegroundColorSpan originalColor = new ForegroundColorSpan(getResources().getColor(R.color.txt_price_grey));
            // 空格前的套组价红色放大，其余灰色缩小
            int end = priceText.indexOf(' ');
            // end is the index of the first space, which separates the two prices. In the example
            // above it is 9, so 0–9 is drawn red at 0.86 size and 9–13 grey at 0.73 size.
            styledPrice.setSpan(currentSize, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            styledPrice.setSpan(currentColor, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            styledPrice.setSpan(originalSize, end, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            styledPrice.setSpan(originalColor, end, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mCombineText.setText(styledPrice);

        } else {
            // Non-combo path: the picker is bound to the single item, and the combo list and label
            // are hidden.
            if (goods != null) {
                goods_sub_add.setGoods(goods, this);
            }
            mCombineListView.setVisibility(View.GONE);
            mCombineText.setVisibility(View.GONE);
        }
	}

    /**
     * True only when there is a non-null, non-empty item list; the get(0) calls in initData depend
     * on this.
     */
    private boolean isCombine() {
        return mCombine != null && mCombine.getItemlist() != null && mCombine.getItemlist().size() > 0;
    }
	
	/**
	 * EventBus calls onEventMainThread handlers on the UI thread, so the views can be updated
	 * directly.
	 */
	public void onEventMainThread(ShoppingCart event){
		setGoodsNum();
	}
	
	public void setGoodsNum(){
		// The badge shows how many entries the app-wide cart collection holds.
		txt_goods_num.setText(MyApplication.getGoods().size()+"");
	}
	
	
	
	/**
	 * Hides the section for a null or empty list; otherwise adds one cell for each of at most the
	 * first three recommendations.
	 */
	public void addRecommend(ArrayList<Recommend> recommends){
		if(recommends == null || recommends.size() <= 0){
			ll_recommend.setVisibility(View.GONE);
			return;
		} else {
			ll_recommend.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < recommends.size() && i < 3; i++) {
			View view = inflater.inflate(R.layout.lay_recommend, null);
			ImageView image = (ImageView) view.findViewById(R.id.img_recommend);
			TextView name = (TextView) view.findViewById(R.id.txt_name);
			TextView newprice = (TextView) view.findViewById(R.id.txt_newprice);
			TextView oldprice = (TextView) view.findViewById(R.id.txt_oldprice);
			oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			// The view is inflated with no parent and has no layout params until addView gives it
			// LinearLayout defaults, so this call must come before getLayoutParams.
			ll_recommended.addView(view);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.width = width / 3;
			view.setLayoutParams(params);
			
			ImageLoader.loadSmall(this, recommends.get(i).getIteminfo().getImage(), image);
			name.setText(recommends.get(i).getIteminfo().getItemname());
			if(recommends.get(i).getStandards() != null){
				newprice.setText(recommends.get(i).getStandards().getNewpriceLabel());
				oldprice.setText(recommends.get(i).getStandards().getOldpriceLabel());
			}
			// The tag carries the item id to the click handler, which opens a new detail screen
			// for that id and closes this one.
			image.setTag(recommends.get(i).getIteminfo().getItemid());
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(GoodsDetailActivity.this, GoodsDetailActivity.class);
					intent.putExtra("itemid", (String) v.getTag());
					startActivity(intent);
					close();
				}
			});
		}
	}
	
	/**
	 * Opens the detail screen by item id only, so the id lookup fills in the data.
	 */
	public static void startGoodsDetailActivity(Context context,Goods goods){
		Intent intent = new Intent();
		intent.setClass(context, GoodsDetailActivity.class);
		intent.putExtra("itemid", goods.getIteminfo().getItemid());
		context.startActivity(intent);
	}

    /**
     * Passes the combo as JSON together with the first item's id, so the item and the combo are
     * both shown; the combo must have at least one item.
     */
    public static void startGoodsDetailActivity(Context context,Combine combine){
        Intent intent = new Intent();
        intent.setClass(context, GoodsDetailActivity.class);
        intent.putExtra("combine", new Gson().toJson(combine));
        intent.putExtra("itemid", combine.getItemlist().get(0).getIteminfo().getItemid());
        context.startActivity(intent);
    }

	/**
	 * Same as the id-only starter, but started for a result, so this screen's RESULT_OK reaches
	 * the caller.
	 */
	public static void startGoodsDetailActivity(Activity activity,Goods goods,int reqCode){
		Intent intent = new Intent();
		intent.setClass(activity, GoodsDetailActivity.class);
		intent.putExtra("itemid", goods.getIteminfo().getItemid());
		activity.startActivityForResult(intent, reqCode);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.aty_goods_detail;
	}

	/**
	 * Binds the views and click listeners, hides recommendations until data arrives and shows the
	 * current cart count. Runs before any data is loaded.
	 */
	public void initView() {
        txt_specifications = (TextView) findViewById(R.id.txt_specifications);
		width = UIUtil.getDisplaySize().widthPixels;
		inflater = LayoutInflater.from(this);
		txt_code = (TextView) findViewById(R.id.txt_code);
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
		pager = (ViewPager) findViewById(R.id.pager);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_back = findViewById(R.id.txt_back);
		txt_self = (TextView) findViewById(R.id.txt_self);
		txt_stock = (TextView) findViewById(R.id.txt_stock);
		txt_oldprice_small = (TextView) findViewById(R.id.txt_oldprice_small);
		txt_newprice_small = (TextView) findViewById(R.id.txt_newprice_small);
		txt_oldprice_big = (TextView) findViewById(R.id.txt_oldprice_big);
		txt_newprice_big = (TextView) findViewById(R.id.txt_newprice_big);
		txt_reddesc = (TextView) findViewById(R.id.txt_reddesc);
		txt_handsels = (TextView) findViewById(R.id.txt_handsels);
		ll_activity = findViewById(R.id.ll_activity);
		
		ll_recommend = findViewById(R.id.ll_recommend);
		ll_recommended = (LinearLayout) findViewById(R.id.ll_recommended);
		
		txt_goods_num = (TextView) findViewById(R.id.txt_goods_num);
		goods_sub_add = (GoodsSubAddLayout) findViewById(R.id.goods_sub_add);
		img_favorites = (ImageView) findViewById(R.id.img_favorites);
		
		findViewById(R.id.rl_shopping_cart).setOnClickListener(this);
		findViewById(R.id.btn_click).setOnClickListener(this);
		findViewById(R.id.img_home).setOnClickListener(this);
		img_favorites.setOnClickListener(this);
		
		ll_recommend.setVisibility(View.GONE);
		setGoodsNum();

        mCombineListView = (InnerListView) findViewById(R.id.ll_listview);
        mCombineText = (TextView) findViewById(R.id.combine_text);
        mCombineAdapter = new GoodsCombineAdapter(this);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_shopping_cart:
			Intent intent = new Intent();
			intent.setClass(this, ShoppingCartActivity.class);
			// The result comes back through onActivityResult, which looks only at the result code.
			startActivityForResult(intent, 1006);
			break;
		case R.id.btn_click:
            // Adds a clone of the combo or of the single item; a tap made before the data has
            // loaded adds nothing.
            if (isCombine()) {
                if (mCombine == null) {
                    return;
                }
                MyApplication.addGoods(this, mCombine.clone(), isClose);
            } else {
                if (goods == null) {
                    return;
                }
                MyApplication.addGoods(this, goods.clone(), isClose);
            }
			// Refreshes the badge right away rather than waiting for an event.
			setGoodsNum();
			break;
		case R.id.img_home:
			EventBus.getDefault().post(new Home());
			break;
		case R.id.img_favorites:
			// Toggling a favourite needs the loaded item, and the icon is switched to match the
			// new state.
			if(goods == null){
				return;
			}
			if(MyApplication.isFavorites(goods)){
				MyApplication.removeFavorites(goods);
				img_favorites.setImageResource(R.drawable.favorites);
			} else {
				MyApplication.addFavorites(goods);
				img_favorites.setImageResource(R.drawable.favorites_red);;
			}
			break;
		}
	}
	
	/**
	 * Needs goods to be set; it is only called from initData's non-null branch. A failed flag
	 * leaves the section hidden.
	 */
	public void request(){
		Map<String, String> params = RequestUtil.getMap();
		params.put("itemid", goods.getIteminfo().getItemid());
		RequestUtil.getrecommend(params, new Response.Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse response) {
				if (response.isFlag()) {
						ArrayList<Recommend> list = (ArrayList<Recommend>) JSON.parseArray(response.getJson(), Recommend.class);
						addRecommend(list);
				}
			}
		}, null);
	}

	/**
	 * Looks up the item by id. On success it replaces goods and re-renders through initData.
	 */
	public void requestGoodsForid() {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		Map<String, String> params = RequestUtil.getMap();
		params.put("itemid", id);
		Log.i("skdmvfkv", id);
		RequestUtil.getiteminfo(params, new Response.Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse response) {
				if (response.isFlag()) {
					goods = JSON.parseObject(response.getJson(), Goods.class);
					initData();
				}
			}
		}, null);
	}

	/**
	 * Same as the id lookup, but keyed by a scanned code.
	 */
	public void requestGoodsForCode() {
		if (TextUtils.isEmpty(code)) {
			return;
		}
		Map<String, String> params = RequestUtil.getMap();
		params.put("code", code);
		RequestUtil.getiteminfo(params, new Response.Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse response) {
				if (response.isFlag()) {
					goods = JSON.parseObject(response.getJson(), Goods.class);

					initData();

				}
			}
		}, null);
	}

	@Override
	public void sendNum(double num) {
        if (isCombine()) {
            mCombine.setNumber(num);
        } else {
            goods.setNumber(num);
        }
	}
	
	public void onEventMainThread(RemoveGoods event){
		setGoodsNum();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void sendType(Standard standard) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			close();
			break;
		}
	}

    /**
     * Makes one 200 dp, fit-center page per comma-separated URL, so "a.jpg,b.jpg" gives two pages
     * and an empty string gives one page with an empty Uri. Tapping a page opens the gallery with
     * only that image, at index 0.
     */
    public void loadPager(String img) {
        final int height = UIUtil.dipToPx(200);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        List<ImageView> list = new ArrayList<ImageView>();

        String[] urls = img.split(",");
        for (int i = 0; i < urls.length; i++) {
            ImageView view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final Uri uri = Uri.parse(urls[i]);
            ImageLoader.loadBig(this, uri, view);
            view.setLayoutParams(layoutParams);
            list.add(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Uri> listUri = new ArrayList<>();
                    listUri.add(uri);
                    GalleryUrlActivity.show(GoodsDetailActivity.this,v, listUri, 0);
                }
            });
        }

        pager.setAdapter(new LinePagerAdapter(list));
    }

    /**
     * Serves pre-built image views: each view is its own page key, so isViewFromObject is an
     * identity check. Views are removed on destroy and added again when paged back.
     */
    public class LinePagerAdapter extends PagerAdapter {

        private List<ImageView> mList;

        public LinePagerAdapter(List<ImageView> list) {
            mList = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the page view to the container at child index 0.
            container.addView(mList.get(position), 0);
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
