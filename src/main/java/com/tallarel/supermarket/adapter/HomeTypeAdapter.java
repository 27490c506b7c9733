/*
 * Builds the home screen list as one header row, one row for each non-empty product section and
 * one bottom category row. The constructor copies the promotion zones and message texts, then
 * setHashMap numbers the non-empty sections from 0 in a fixed order, keeping each section's type
 * key and list under the same number. Section n appears at adapter position n + 1.
 * onCreateViewHolder wires listeners and child adapters once per holder, and onBindViewHolder
 * fills each position's title, list and visibility. Header shortcut clicks go to the callback
 * given to setInterface, and category picks are posted as sticky CategoryEvent objects.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.supermarket.Decoration.CustomGridItemDecoration;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Banner;
import com.tallarel.supermarket.eneity.Buyget;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.HomeActivityInfo;
import com.tallarel.supermarket.eneity.Level;
import com.tallarel.supermarket.eneity.Message;
import com.tallarel.supermarket.eventbus.CategoryEvent;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.ui.activities.TypeGoodListActivity;
import com.tallarel.supermarket.ui.activities.WebActivity;
import com.tallarel.supermarket.ui.activities.ZhuanQuGoodListActivity;
import com.tallarel.supermarket.utils.AdViewpagerUtil;
import com.tallarel.supermarket.utils.ImageLoader;
import com.tallarel.supermarket.view.InnerGridView;
import com.selvirel.framework.utils.DisplayUtil;
import com.sunfusheng.marqueeview.MarqueeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeTypeAdapter extends RecyclerView.Adapter<HomeTypeAdapter.ViewHolder> {

    /**
     * View types returned by getItemViewType: the header is always position 0, the bottom is
     * always the last position, and every position in between is a middle section row.
     */
    static final int ITEM_HEADER = 0;
    static final int ITEM_MIDDLE = 1;
    static final int ITEM_BOTTOM = 2;
    private Context mContext;

    private HomeActivityInfo mHomeActivityInfo;
    /**
     * Section number to type key ("red", "price" and so on); numbers run from 0 with no gaps
     * because setHashMap uses the current size as the next key.
     */
    private HashMap<Integer, String> mHashMap = new HashMap<>();
    /**
     * Section number to that section's list, filled in step with mHashMap so the same number names
     * the same section in both maps.
     */
    private HashMap<Integer, Object> mResults = new HashMap<>();
    private List<Banner> mBanners;
    /**
     * Message contents shown by the header marquee, taken from mMessages in the constructor.
     */
    private List<String> mStrings = new ArrayList<>();
    /**
     * Promotion zones shown in the header grid; copied into its own list, so it stays empty when
     * there is no HomeActivityInfo or it has no zones.
     */
    private ArrayList<Buyget> buygets = new ArrayList<>();

    private ArrayList<Level> mLevels;

    private List<Message> mMessages;

    /**
     * banners must be an ArrayList or null, because onCreateViewHolder casts it to ArrayList;
     * messages must not be null, because it is iterated directly here.
     */
    public HomeTypeAdapter(Context context, HomeActivityInfo homeActivityInfo, List<Banner> banners, ArrayList<Level> levels, List<Message> messages) {
        this.mContext = context;
        this.mHomeActivityInfo = homeActivityInfo;
        if (mHomeActivityInfo != null && mHomeActivityInfo.getBuygets()!=null)
            buygets.addAll(mHomeActivityInfo.getBuygets());
        this.mBanners = banners;
        this.mLevels=levels;
        this.mMessages=messages;
        for (Message m : mMessages) {
            mStrings.add(m.getMessagecontent());
        }
        // With no HomeActivityInfo the section maps stay empty, so the list shows only the header
        // and the bottom row.
        if (mHomeActivityInfo == null) {
            return;
        }
        setHashMap();
    }

    @Override
    public int getItemCount() {
        // One row per section plus the header and the bottom row. For example, with only reds and
        // hot non-empty, mHashMap is {0:"red", 1:"hot"} and the count is 4.
        return mHashMap.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The count is never below 2, so position 0 and the last position can never be the same
        // row.
        if (position == 0) {
            return ITEM_HEADER;
        }else if (position == getItemCount()-1) {
            return ITEM_BOTTOM;
        }
        else {
            return ITEM_MIDDLE;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        if ( viewType == ITEM_HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.lay_viewpager, parent, false);
            holder = new ViewHolder(view);
            // The pager helper is created even without banners, but only gets a click listener and
            // initVps when the list has items.
            AdViewpagerUtil adViewpagerUtil = new AdViewpagerUtil(mContext, holder.viewPager, holder.llDot, 8, 4, (ArrayList<Banner>) mBanners);

            if (null != mBanners && mBanners.size() > 0) {
                adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil.OnAdItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Intent intent = new Intent();
                        // A banner with an item id opens the goods detail screen and takes
                        // priority over its URL; one with only a URL opens the web screen; a
                        // banner with neither does nothing on click.
                        if (!TextUtils.isEmpty(mBanners.get(position).getBranneritemid()) ||
                                !TextUtils.isEmpty(mBanners.get(position).getBannerurl())) {
                            if (TextUtils.isEmpty(mBanners.get(position).getBranneritemid())) {
                                intent.setClass(mContext, WebActivity.class);
                                intent.putExtra("url", mBanners.get(position).getBannerurl());
                                mContext.startActivity(intent);
                            } else {
                                intent.setClass(mContext, GoodsDetailActivity.class);
                                intent.putExtra("itemid", mBanners.get(position).getBranneritemid());
                                mContext.startActivity(intent);
                            }

                        }
                    }
                });
                adViewpagerUtil.initVps();
            }

            // The four shortcut handlers call mInterface without a check, so setInterface must
            // have been called before the user can tap them.
            holder.afterSaleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInterface.onAfterSale();
                }
            });
            holder.goodsCategoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInterface.onGoodsCategory();
                }
            });
            holder.regularListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInterface.onRegularList();
                }
            });
            holder.myOrdersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInterface.onOrderList();
                }
            });

            // The zone grid reads buygets, which is fixed in the constructor, so it shows the same
            // zones for the life of this adapter.
            holder.innerGridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return buygets.size();
                }

                @Override
                public Buyget getItem(int position) {
                    return buygets.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    Buyget mBuyget = getItem(position);
                    View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_zhuanqu, null);
                    ImageView imgZhuanQu = (ImageView) v.findViewById(R.id.img_zhuangqu);
                    TextView textView = v.findViewById(R.id.txt_desc);
                    // Each zone image is loaded at 120 by 120 through ImageLoader.loadWH.
                    ImageLoader.loadWH(mContext, mBuyget.getImageUri(), imgZhuanQu,120,120);
                    textView.setText(mBuyget.getDesc_home());
                    return v;
                }
            });

            holder.innerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the zone list with the zone id, its list description, and its home
                    // description used as the screen title.
                    Buyget mBuyget = (Buyget) parent.getItemAtPosition(position);
                    Intent intent=new Intent(mContext, ZhuanQuGoodListActivity.class);
                    intent.putExtra("activitypid",mBuyget.getId());
                    intent.putExtra("desc",mBuyget.getDesc_list());
                    intent.putExtra("title",mBuyget.getDesc_home());
                    mContext.startActivity(intent);
                }
            });

        }else if (viewType  == ITEM_BOTTOM){
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_bottom, parent, false);
            holder = new ViewHolder(view);
            // Two-column category grid built from mLevels.
            GoodTypeItemAdapter itemAdapter=new GoodTypeItemAdapter(mContext,mLevels);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
            holder.gridView.setLayoutManager(gridLayoutManager);
            itemAdapter.setOnItemInterface(new GoodTypeItemAdapter.onItemInterface() {
                @Override
                public void onSelect(int position) {
                    // Posts the tapped category's position as a sticky event, so a subscriber that
                    // registers later still receives the most recent pick.
                    EventBus.getDefault().postSticky(new CategoryEvent(position));
                }
            });
            holder.gridView.setAdapter(itemAdapter);
            holder.bottomMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is posted for "more", a value that can never be a list position, so
                    // subscribers can tell it apart from a real category.
                    EventBus.getDefault().postSticky(new CategoryEvent(-1));
                }
            });
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_type, parent, false);
            holder = new ViewHolder(view);

            // The layout manager and spacing decoration are set once here rather than in
            // onBindViewHolder, so a recycled holder does not get one more decoration each time it
            // is bound.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
            holder.recyclerView.setLayoutManager(gridLayoutManager);
            float density = mContext.getResources().getDisplayMetrics().density;
            // Spacing of 5.5 dp and 6.0 dp is converted to pixels with the screen density before
            // being passed to the decoration along with the column count of 2.
            holder.recyclerView.addItemDecoration(new CustomGridItemDecoration(DisplayUtil.dip2px(5.5f, density), DisplayUtil.dip2px(6.0f, density), 2));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_MIDDLE) {
            // The title image must sit in a RelativeLayout, since its layout params are cast to
            // RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleImageView.getLayoutParams();
            int index = -1;
            // Middle position p shows section p - 1; e.g. position 2 reads key 1. The key is
            // always present here, because middle positions run from 1 to mHashMap.size().
            switch (mHashMap.get(position - 1)) {
                case "red":
                    index = 0;
                    break;
                case "price":
                    index = 1;
                    break;
                case "discount":
                    index = 2;
                    break;
                case "combined":
                    index = 3;
                    break;
                case "hot":
                    index = 4;
                    break;
                // The index values follow the drawable cases below rather than the order sections
                // are added: newGoods maps to 6 and renew to 5.
                case "newGoods":
                    index = 6;
                    break;
                case "renew":
                    index = 5;
                    break;
                case "clearance":
                    index = 7;
                    break;
            }

            // The height is set in every case because holders are recycled; without it, a holder
            // that once showed the price title at 30 dp would keep that height for a 15 dp title.
            // An unknown key leaves index at -1 and the title untouched.
            switch (index) {
                case 0:
                    layoutParams.height = DisplayUtil.dip2px(15, mContext.getResources().getDisplayMetrics().density);
                    holder.titleImageView.setLayoutParams(layoutParams);
                    holder.titleImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_title));
                    break;
                case 1:
                    layoutParams.height = DisplayUtil.dip2px(30, mContext.getResources().getDisplayMetrics().density);
                    holder.titleImageView.setLayoutParams(layoutParams);
                    holder.titleImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.special_title_bg));
                    break;
                case 2:
                    layoutParams.height = DisplayUtil.dip2px(15, mContext.getResources().getDisplayMetrics().density);
                    holder.titleImageView.setLayoutParams(layoutParams);
                    holder.titleImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.discount_title_bg));
                    break;
                case 3:
                    layoutParams.height = DisplayUtil.dip2px(15, mContext.getResources().getDisplayMetrics().density);
                    holder.titleImageView.setLayoutParams(layoutParams);
                    holder.titleImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.combine_title_bg));
                    break;
                case 4:
                    layoutParams.height = DisplayUtil.dip2px(15, mContext.getResources().getDisplayMetrics().density);
                    holder.titleImageView.setLayoutParams(layoutParams);
                    holder.titleImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hot_title_bg));
                    break;
                case 5:
                    layoutParams.height = DisplayUtil.dip2px(15, mContext.getResources().getDisplayMetrics().density);
                    holder.titleImageView.setLayoutParams(layoutParams);
                    holder.titleImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.latest_title_bg));
                    break;
                case 6:
                    layoutParams.height = DisplayUtil.dip2px(15, mContext.getResources().getDisplayMetrics().density);
                    holder.titleImageView.setLayoutParams(layoutParams);
                    holder.titleImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_title_bg));
                    break;
                case 7:
                    layoutParams.height = DisplayUtil.dip2px(15, mContext.getResources().getDisplayMetrics().density);
                    holder.titleImageView.setLayoutParams(layoutParams);
                    holder.titleImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.clear_title));
                    break;
            }

            holder.moreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key is looked up again at click time using the captured position, and
                    // passed on so the list screen knows which section to load.
                    String activityType = mHashMap.get(position - 1);
                    Intent intent = new Intent(mContext, TypeGoodListActivity.class);
                    intent.putExtra("activityType", activityType);
                    mContext.startActivity(intent);
                }
            });

            // Hidden first so a recycled holder never keeps the previous section's list; it is
            // shown again only if a matching adapter is set below.
            holder.recyclerView.setVisibility(View.GONE);

            Object object = mResults.get(position - 1);
            // The item type is judged from the first element alone: a list starting with Goods
            // gets the goods adapter, one starting with Combine gets the combination adapter, and
            // any other list leaves the grid hidden.
            if (object instanceof ArrayList) {
                if (((ArrayList) object).size() > 0) {
                    Object firstObj = ((ArrayList) object).get(0);
                    if (firstObj instanceof Goods) {
                        holder.recyclerView.setVisibility(View.VISIBLE);
                        HomeTypeItemAdapter typeItemAdapter = new HomeTypeItemAdapter(mContext, (ArrayList<Goods>) object);
                        holder.recyclerView.setAdapter(typeItemAdapter);
                    } else if (firstObj instanceof Combine) {
                        holder.recyclerView.setVisibility(View.VISIBLE);
                        HomeTypeCombineItemAdapter combineItemAdapter = new HomeTypeCombineItemAdapter(mContext, (ArrayList<Combine>) object);
                        holder.recyclerView.setAdapter(combineItemAdapter);
                    }
                }
            }

        } else if (getItemViewType(position) == ITEM_HEADER){

            // The marquee row is shown and started only when there is at least one message;
            // otherwise it is removed from the layout. Its item click handler does nothing.
            if (null != mStrings && mStrings.size() > 0) {
                holder.marqueeViewLayout.setVisibility(View.VISIBLE);
                holder.marqueeView.startWithList(mStrings);
                holder.marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, TextView textView) {
                    }
                });
            } else {
                holder.marqueeViewLayout.setVisibility(View.GONE);
            }

            //专区
            if (mHomeActivityInfo != null && mHomeActivityInfo.getBuygets()!=null && !mHomeActivityInfo.getBuygets().isEmpty()){
               holder.rlZhuangQu.setVisibility(View.VISIBLE);
            }else {
                holder.rlZhuangQu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the views of all three row layouts; each lookup returns null when the inflated layout
     * lacks that id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;
        LinearLayout llDot;
        LinearLayout afterSaleLayout;
        LinearLayout goodsCategoryLayout;
        LinearLayout regularListLayout;
        LinearLayout myOrdersLayout;
        MarqueeView marqueeView;
        LinearLayout marqueeViewLayout;
        ImageView titleImageView;
        TextView moreTextView;
        RecyclerView recyclerView;
        RecyclerView gridView;
        TextView bottomMoreTextView;
        RelativeLayout rlZhuangQu;
        InnerGridView innerGridView;
        public ViewHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.viewpager);
            llDot = itemView.findViewById(R.id.ly_dots);
            afterSaleLayout = itemView.findViewById(R.id.after_sale_layout);
            goodsCategoryLayout = itemView.findViewById(R.id.goods_category_layout);
            regularListLayout = itemView.findViewById(R.id.regular_list_layout);
            myOrdersLayout = itemView.findViewById(R.id.my_orders_layout);
            marqueeView = itemView.findViewById(R.id.marqueeView);
            marqueeViewLayout = itemView.findViewById(R.id.marqueeView_layout);
            titleImageView = itemView.findViewById(R.id.type_title_image);
            moreTextView = itemView.findViewById(R.id.more_text);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            gridView=itemView.findViewById(R.id.gridView);
            bottomMoreTextView=itemView.findViewById(R.id.bottom_more_text);
            rlZhuangQu= (RelativeLayout) itemView.findViewById(R.id.rl_zhuangqu);
            innerGridView= (InnerGridView) itemView.findViewById(R.id.igv_zhuanggu);
        }
    }

    /**
     * Clears both maps and rebuilds them, so calling it again does not leave old sections behind.
     * Sections are checked in a fixed order and skipped when null or empty; each kept one takes
     * the next free number. For example, with reds empty but price and hot filled, the result is
     * {0:"price", 1:"hot"}.
     */
    private void setHashMap() {
        mHashMap.clear();
        mResults.clear();

        // The key is read from each map's own size; since both maps change together on every
        // branch, the two sizes are always equal and the same number lands in both.
        if (null != mHomeActivityInfo.getReds() && mHomeActivityInfo.getReds().size() > 0) {
            mHashMap.put(mHashMap.size(), "red");
            mResults.put(mResults.size(), mHomeActivityInfo.getReds());
        }
        if (null != mHomeActivityInfo.getPrice() && mHomeActivityInfo.getPrice().size() > 0) {
            mHashMap.put(mHashMap.size(), "price");
            mResults.put(mResults.size(), mHomeActivityInfo.getPrice());
        }
        if (null != mHomeActivityInfo.getDiscount() && mHomeActivityInfo.getDiscount().size() > 0) {
            mHashMap.put(mHashMap.size(), "discount");
            mResults.put(mResults.size(), mHomeActivityInfo.getDiscount());
        }
        if (null != mHomeActivityInfo.getCombined() && mHomeActivityInfo.getCombined().size() > 0) {
            mHashMap.put(mHashMap.size(), "combined");
            mResults.put(mResults.size(), mHomeActivityInfo.getCombined());
        }
        if (null != mHomeActivityInfo.getHot() && mHomeActivityInfo.getHot().size() > 0) {
            mHashMap.put(mHashMap.size(), "hot");
            mResults.put(mResults.size(), mHomeActivityInfo.getHot());
        }
        if (null != mHomeActivityInfo.getNewGoods() && mHomeActivityInfo.getNewGoods().size() > 0) {
            mHashMap.put(mHashMap.size(), "newGoods");
            mResults.put(mResults.size(), mHomeActivityInfo.getNewGoods());
        }
        if (null != mHomeActivityInfo.getRenew() && mHomeActivityInfo.getRenew().size() > 0) {
            mHashMap.put(mHashMap.size(), "renew");
            mResults.put(mResults.size(), mHomeActivityInfo.getRenew());
        }
        if (null != mHomeActivityInfo.getClearance() && mHomeActivityInfo.getClearance().size() > 0) {
            mHashMap.put(mHashMap.size(), "clearance");
            mResults.put(mResults.size(), mHomeActivityInfo.getClearance());
        }
    }


    /**
     * Callbacks for the four header shortcut areas, called on the main thread from their click
     * listeners.
     */
    public interface onInterface {
        void onAfterSale();

        void onGoodsCategory();

        void onRegularList();

        void onOrderList();
    }

    private onInterface mInterface;

    /**
     * Must be called before any header shortcut is tapped, since the listeners call the callback
     * without a null check.
     */
    public void setInterface(onInterface mInterface) {
        this.mInterface = mInterface;
    }
}
