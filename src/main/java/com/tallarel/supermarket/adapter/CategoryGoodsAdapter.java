/*
 * Binds each Goods item to one row of a product list. The framework gets one Holder per row:
 * onFindView caches the row's views once, and onBindData refills them on every bind. Each bind
 * resets state that a reused row may still carry, such as the activity badge, the countdown kept
 * in txt_time's tag, the price labels and the click listeners. The row's quantity control writes
 * the chosen number back into the Goods. The add button passes data.clone() to
 * MyApplication.addGoods, and a tap on the row opens the goods detail screen.
 */
package com.tallarel.supermarket.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.Standard;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.utils.CountDown;
import com.tallarel.supermarket.utils.ImageLoader;
import com.tallarel.supermarket.view.GoodsSubAddLayout;
import com.selvirel.framework.utils.DisplayUtil;
import com.selvirel.framework.utils.TimeUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

import java.text.DecimalFormat;
import java.text.ParseException;

public class CategoryGoodsAdapter extends SimpleAdapter<Goods> {
    /**
     * Supplies resources and display density for the badge sizes, and is the context for adding
     * goods and starting the detail screen.
     */
    Activity activity;
    public CategoryGoodsAdapter(Activity activity) {
        super(activity, R.layout.adapter_category_goods);
        this.activity = activity;
    }
    @Override
    public ViewHolder<Goods> getViewHolder(){
        return new Holder();
    }

    /**
     * One instance per inflated row. Views are looked up once in onFindView, so onBindData must
     * set every view it touches, or a recycled row keeps the previous goods' values.
     */
    class Holder extends ViewHolder<Goods>{
        View rl_goods;
        TextView txt_time;
        TextView txt_handsels;
        TextView txt_stock;
        TextView txt_specifications;
        TextView txt_oldprice_big;
        TextView txt_newprice_big;
        TextView txt_oldprice_small;
        TextView txt_newprice_small;
        TextView txt_self;
        TextView txt_back;
        TextView txt_name;
        GoodsSubAddLayout goods_sub_add;
        ImageView img_icon;
        ImageView img_no_stock;
        View img_red_packet;
        View img_goods_add;
        ImageView rightImageView;
        TextView rightTextImageView;//折扣

        @Override
        public void onFindView(View root){
            rl_goods = root.findViewById(R.id.rl_goods);
            txt_time = (TextView) root.findViewById(R.id.txt_time);
            txt_handsels = (TextView) root.findViewById(R.id.txt_handsels);
            txt_stock = (TextView) root.findViewById(R.id.txt_stock);
            txt_specifications = (TextView) root.findViewById(R.id.txt_specifications);
            txt_oldprice_big = (TextView) root.findViewById(R.id.txt_oldprice_big);
            txt_newprice_big = (TextView) root.findViewById(R.id.txt_newprice_big);
            txt_oldprice_small = (TextView) root.findViewById(R.id.txt_oldprice_small);
            txt_newprice_small = (TextView) root.findViewById(R.id.txt_newprice_small);
            txt_self = (TextView) root.findViewById(R.id.txt_self);
            txt_back = (TextView) root.findViewById(R.id.txt_back);
            txt_name = (TextView) root.findViewById(R.id.txt_name);
            goods_sub_add = (GoodsSubAddLayout) root.findViewById(R.id.goods_sub_add);
            img_icon = (ImageView) root.findViewById(R.id.img_icon);
            img_no_stock = (ImageView) root.findViewById(R.id.grey_image);
            img_red_packet = root.findViewById(R.id.img_red_packet);
            img_goods_add = root.findViewById(R.id.img_goods_add);
            // Runs once per inflated row, so the strike-through on old prices holds for every
            // later bind of that row. It is added to the paint's flags, anti-aliasing included.
            txt_oldprice_small.getPaint().setFlags(txt_oldprice_small.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txt_oldprice_big.getPaint().setFlags(txt_oldprice_big.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            rightImageView = (ImageView) root.findViewById(R.id.right_icon);
            rightTextImageView= (TextView) root.findViewById(R.id.right_text_image);
        }

        @Override
        public void onBindData(final Goods data){
            // The activity type string picks the corner badge. An empty or null type hides both
            // the image badge and the text badge.
            if(!TextUtils.isEmpty(data.getIteminfo().getItemactivitytype())){
                rightImageView.setVisibility(View.VISIBLE);
                // Every known case calls setRightType and setRightLayoutParam, so a row reused
                // from a "hot" item does not keep the hot badge's smaller size and margins.
                switch (data.getIteminfo().getItemactivitytype()){
                    case "1":// 清仓
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView
                                .setImageDrawable(activity.getResources().getDrawable(R.drawable.clear_goods_bg));
                        break;
                    case "2":// 火爆
                        setRightType(false);
                        setRightLayoutParam(true);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.hot_goods_bg));
                        break;
                    case "3":// 特价
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView
                                .setImageDrawable(activity.getResources().getDrawable(R.drawable.special_goods_bg));
                        break;
                    case "4":// 折扣
                        // Discounts show as text instead of an image. The stored value is in
                        // tenths, so "75" becomes "7.5折".
                        setRightType(true);
                        setRightLayoutParam(false);
                        if(!TextUtils.isEmpty(data.getIteminfo().getActivityinfo().getDiscount())){
                            rightTextImageView.setText(getDiscount(data.getIteminfo().getActivityinfo().getDiscount())+"折");
                        }else {
                            rightTextImageView.setText("");
                        }
                        break;
                    // Type "5" keeps the image badge visible but clears its drawable, so nothing
                    // is drawn in its space.
                    case "5":
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView.setImageDrawable(null);
                        break;
                    case "11":// 新品
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.new_goods_bg));
                        break;
                    case "12":// 最新
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView
                                .setImageDrawable(activity.getResources().getDrawable(R.drawable.latest_goods_bg));
                        break;
                    // Unknown types hide both badges and leave the badge layout params as they
                    // were.
                    default:
                        rightImageView.setVisibility(View.GONE);
                        rightTextImageView.setVisibility(View.GONE);
                        break;
                }
            }else {
                rightImageView.setVisibility(View.GONE);
                rightTextImageView.setVisibility(View.GONE);
            }
    
            // A reused row may still have the previous item's timer in txt_time's tag. It is
            // cancelled and its text cleared first so two timers never write to the same view.
            CountDown countDownTimer = (CountDown) txt_time.getTag();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.getTextView().setText("");
            }
            if (data.isRestrict()) {
                try {
                    // Milliseconds left until the stop time, parsed as "yyyy-MM-dd HH:mm:ss". A
                    // stop time already past gives a negative value. On a ParseException no new
                    // timer is started.
                    long time = TimeUtil
                            .getTime("yyyy-MM-dd HH:mm:ss", data.getRestrict().getStoptime())
                            .getTime() - System.currentTimeMillis();
    
                    // The timer updates txt_time with an interval of 1000 ms. It is stored in the
                    // tag so the next bind of this row can cancel it.
                    countDownTimer = new CountDown(time, 1000, txt_time);
                    txt_time.setTag(countDownTimer);
                    countDownTimer.start();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                txt_time.setText("");
            }
    
            // A stock of exactly 0 shows the grey sold-out overlay.
            if (data.getIteminfo().getItemstock() == 0) {
                img_no_stock.setVisibility(View.VISIBLE);
            } else {
                img_no_stock.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(data.getReddesc())) {
                img_red_packet.setVisibility(View.VISIBLE);
            } else {
                img_red_packet.setVisibility(View.GONE);
            }
            txt_name.setText(data.getIteminfo().getItemname());
            // Only the first handsel entry is shown, so the list must hold at least one element
            // whenever isHandsel() is true.
            if (data.isHandsel()) {
                txt_handsels.setVisibility(View.VISIBLE);
                txt_handsels.setText(data.getHandsels().get(0));
            } else {
                txt_handsels.setVisibility(View.GONE);
            }
            // specifications collects the specification plus an optional purchase limit and ends
            // up in txt_specifications. It stays empty if there is neither.
            String specifications = "";
            if (!TextUtils.isEmpty(data.getIteminfo().getT_specification())) {
                specifications = data.getIteminfo().getT_specification();
            }
            if (data.getStandards() != null) {
                // INVISIBLE rather than GONE, so a zero old price keeps its space and the new
                // price does not shift.
                if (data.getStandards().getSmall().getOldprice() == 0) {
                    txt_oldprice_small.setVisibility(View.INVISIBLE);
                } else {
                    txt_oldprice_small.setVisibility(View.VISIBLE);
                }
                txt_oldprice_small
                        .setText(data.getStandards().getSmall().getOldpriceUnitLabel());
                txt_newprice_small
                        .setText(data.getStandards().getSmall().getNewpriceUnitLabel());
                if (data.getStandards().getBig() != null) {
                    // The purchase limit is added only when a big standard exists and the count is
                    // above 0. For example, spec "500g", count 2 and small unit "袋" give "500g
                    // 限购2袋".
                    if (data.getMax() != null && data.getMax().getCount() > 0) {
                        // The two-space separator is used only when a specification is already
                        // there. Without one, the text starts directly with the limit.
                        if (specifications.length() > 0) {
                            specifications += ("  限购" + data.getMax().getCount() + data.getStandards()
                                                                                              .getSmall()
                                                                                              .getUnit());
                        } else {
                            specifications += ("限购" + data.getMax().getCount() + data.getStandards()
                                                                                           .getSmall()
                                                                                           .getUnit());
                        }
                    }
            
                    if (data.getStandards().getBig().getOldprice() == 0) {
                        txt_oldprice_big.setVisibility(View.INVISIBLE);
                    } else {
                        txt_oldprice_big.setVisibility(View.VISIBLE);
                    }
                    txt_oldprice_big
                            .setText(data.getStandards().getBig().getOldpriceUnitLabel());
                    txt_newprice_big
                            .setText(data.getStandards().getBig().getNewpriceUnitLabel());
                } else {
                    // Without a big standard the big price labels are blanked so a recycled row
                    // shows no stale prices.
                    txt_oldprice_big.setText("");
                    txt_newprice_big.setText("");
                }
            }
            txt_specifications.setText(specifications);
            // The self label appears only when getItemself() has text, and shows that text.
            if (TextUtils.isEmpty(data.getIteminfo().getItemself())) {
                txt_self.setVisibility(View.GONE);
            } else {
                txt_self.setVisibility(View.VISIBLE);
                txt_self.setText(data.getIteminfo().getItemself());
            }
            if (data.getIteminfo().isItemcanback()) {
                txt_back.setVisibility(View.VISIBLE);
            } else {
                txt_back.setVisibility(View.GONE);
            }
            ImageLoader.loadSmall(context, data.getIteminfo().getImage(),img_icon);
            // The quantity control reports each new amount through sendNum, which is stored on
            // this Goods. sendType does nothing here.
            goods_sub_add.setGoods(data, new GoodsSubAddLayout.CallBack() {
                @Override
                public void sendNum(double num) {
                    data.setNumber(num);
                }
    
                @Override
                public void sendType(Standard standard) {
    
                }
            });


            // Spacing inside the quantity control is 6 dp converted to pixels for the screen
            // density.
            goods_sub_add.setDivide(DisplayUtil.dip2px(6f,getContext().getResources().getDisplayMetrics().density));

            // Listeners are set again on every bind so they capture the Goods bound now, not the
            // one bound earlier to this row.
            img_goods_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.addGoods(activity,data.clone(), false);
                }
            });
            rl_goods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen for this Goods, passing 1006 as the third argument.
                    GoodsDetailActivity.startGoodsDetailActivity(activity,data, 1006);
                }
            });
        }

        /**
         * Exactly one of the two badge views is visible: the text view for discounts, the image
         * view otherwise.
         */
        private void setRightType(boolean isText){
            if (isText){
                rightImageView.setVisibility(View.GONE);
                rightTextImageView.setVisibility(View.VISIBLE);
            }else {
                rightImageView.setVisibility(View.VISIBLE);
                rightTextImageView.setVisibility(View.GONE);
            }
        }


        /**
         * The hot badge is 10.5 × 13.5 dp with a 2 dp top and 2.5 dp right margin. All others are
         * 20 × 20 dp with no margins. The values are converted with the Activity's display
         * density.
         */
        private void setRightLayoutParam(boolean isHot){
            RelativeLayout.LayoutParams rightIconParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            if (isHot){
                rightIconParams.setMargins(0, DisplayUtil.dip2px(2f,activity.getResources().getDisplayMetrics().density), DisplayUtil.dip2px(2.5f,activity.getResources().getDisplayMetrics().density), 0);
                rightIconParams.width=DisplayUtil.dip2px(10.5f,activity.getResources().getDisplayMetrics().density);
                rightIconParams.height=DisplayUtil.dip2px(13.5f,activity.getResources().getDisplayMetrics().density);
            }else {
                rightIconParams.setMargins(0, 0, 0, 0);
                rightIconParams.width=DisplayUtil.dip2px(20f,activity.getResources().getDisplayMetrics().density);
                rightIconParams.height=DisplayUtil.dip2px(20f,activity.getResources().getDisplayMetrics().density);
            }
            rightImageView.setLayoutParams(rightIconParams);
        }

    }

    /**
     * 获取折扣数字，int值，如果为整数，则为整数，如果为小数，保留一位，如5折，7.5折
     */
    private String getDiscount(String discount ){
        // The discount must be a whole-number string in tenths. A value such as "7.5" makes
        // Integer.parseInt throw NumberFormatException. "80" is divisible by 10 and returns "8".
        Integer tenths = Integer.parseInt(discount);
        if(tenths%10==0){//结余为0说明为整数
            return tenths/10+"";
        }else {//如果为77，则为7.7
            // The pattern keeps one decimal place and at least one integer digit, so "75" gives
            // "7.5" and "5" gives "0.5".
            DecimalFormat    df   = new DecimalFormat("######0.0");
            return df.format(Double.parseDouble(discount)/10);
        }
    }

}
