/*
 * Shows the favourite goods as rows, using the classic convertView pattern of the framework's
 * ArrayListBaseAdapter. getView builds or reuses a holder, cancels any countdown left on the
 * reused row, and binds the stock, gift, price, label and image views. It also wires the quantity
 * control, add-to-cart and detail navigation the same way the category list does. A long press
 * asks to confirm, then removes the item from the favourites and from this adapter's list.
 */
package com.tallarel.supermarket.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.Standard;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.utils.CountDown;
import com.tallarel.supermarket.utils.ImageLoader;
import com.tallarel.supermarket.view.GoodsSubAddLayout;
import com.tallarel.supermarket.view.UsuallyDialog;
import com.selvirel.framework.utils.TimeUtil;
import com.selvirel.framework.widget.ArrayListBaseAdapter;

import java.text.ParseException;

public class FavoritesAdapter extends ArrayListBaseAdapter<Goods> {
    Activity activity;
    public FavoritesAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Holds the row's views. It is stored as the row's tag so a reused convertView skips the
     * lookups.
     */
    public class ViewHolder {
        View rl_goods;
        TextView txt_time;
        TextView txt_handsels;
        TextView txt_stock;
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
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // The Goods is final so the listeners and the dialog callback below can use it.
        final Goods data = mList.get(position);
        // A new row is inflated and its views are looked up only when there is no view to reuse.
        // The strike-through on both old prices is set once here and stays for later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflate(mContext, R.layout.adapter_favorites);
            holder.rl_goods = view.findViewById(R.id.rl_goods);
            holder.txt_time = (TextView) view.findViewById(R.id.txt_time);
            holder.txt_handsels = (TextView) view.findViewById(R.id.txt_handsels);
            holder.txt_stock = (TextView) view.findViewById(R.id.txt_stock);
            holder.txt_oldprice_big = (TextView) view.findViewById(R.id.txt_oldprice_big);
            holder.txt_newprice_big = (TextView) view.findViewById(R.id.txt_newprice_big);
            holder.txt_oldprice_small = (TextView) view.findViewById(R.id.txt_oldprice_small);
            holder.txt_newprice_small = (TextView) view.findViewById(R.id.txt_newprice_small);
            holder.txt_self = (TextView) view.findViewById(R.id.txt_self);
            holder.txt_back = (TextView) view.findViewById(R.id.txt_back);
            holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
            holder.goods_sub_add = (GoodsSubAddLayout) view.findViewById(R.id.goods_sub_add);
            holder.img_icon = (ImageView) view.findViewById(R.id.img_icon);
            holder.img_no_stock = (ImageView) view.findViewById(R.id.grey_image);
            holder.img_red_packet = view.findViewById(R.id.img_red_packet);
            holder.img_goods_add = view.findViewById(R.id.img_goods_add);
            holder.txt_oldprice_small.getPaint().setFlags(holder.txt_oldprice_small.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txt_oldprice_big.getPaint().setFlags(holder.txt_oldprice_big.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            view.setTag(holder);
        } else {
            view = convertView;
            // A reused row gets its holder back from the tag set when it was created.
            holder = (ViewHolder) convertView.getTag();
        }
        // The countdown lives in txt_time's own tag, not the row's tag, so it does not clash with
        // the holder. It is cancelled before reuse so the old timer stops writing into this row.
        CountDown countDownTimer = (CountDown) holder.txt_time.getTag();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.getTextView().setText("");
        }
        if (data.isRestrict()) {
            long time = 0;
            // Milliseconds from now to the stop time, "yyyy-MM-dd HH:mm:ss"; a past stop time
            // gives a negative value.
            try {
                time = TimeUtil
                        .getTime("yyyy-MM-dd HH:mm:ss", data.getRestrict().getStoptime())
                        .getTime() - System.currentTimeMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The new timer is kept in the tag so the next bind of this row can cancel it.
            countDownTimer = new CountDown(time, 1000, holder.txt_time);
            holder.txt_time.setTag(countDownTimer);
            countDownTimer.start();
        } else {
            holder.txt_time.setText("");
        }

        if (data.getIteminfo().getItemstock() == 0) {
            holder.img_no_stock.setVisibility(View.VISIBLE);
        } else {
            holder.img_no_stock.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getReddesc())) {
            holder.img_red_packet.setVisibility(View.VISIBLE);
        } else {
            holder.img_red_packet.setVisibility(View.GONE);
        }
        holder.txt_name.setText(data.getIteminfo().getItemname());
        if (data.isHandsel()) {
            holder.txt_handsels.setVisibility(View.VISIBLE);
            holder.txt_handsels.setText(data.getHandsels().get(0));
        } else {
            holder.txt_handsels.setVisibility(View.GONE);
        }
        // Big prices come from getBigOldPriceLabel and getBigNewPriceLabel on the Standards.
        // Old-price views are never hidden, even at zero.
        if (data.getStandards() != null) {
            holder.txt_oldprice_small
                    .setText(data.getStandards().getSmall().getOldpriceUnitLabel());
            holder.txt_newprice_small
                    .setText(data.getStandards().getSmall().getNewpriceUnitLabel());
            if (data.getStandards().getBig() != null) {
                holder.txt_oldprice_big.setText(data.getStandards().getBigOldPriceLabel());
                holder.txt_newprice_big.setText(data.getStandards().getBigNewPriceLabel());
            } else {
                holder.txt_oldprice_big.setText("");
                holder.txt_newprice_big.setText("");
            }
        }
        if (TextUtils.isEmpty(data.getIteminfo().getItemself())) {
            holder.txt_self.setVisibility(View.GONE);
        } else {
            holder.txt_self.setVisibility(View.VISIBLE);
            holder.txt_self.setText(data.getIteminfo().getItemself());
        }
        if (data.getIteminfo().isItemcanback()) {
            holder.txt_back.setVisibility(View.VISIBLE);
        } else {
            holder.txt_back.setVisibility(View.GONE);
        }
        ImageLoader.loadSmall(mContext, data.getIteminfo().getImage(),holder.img_icon);
        // The quantity control stores each reported amount on this Goods. Standard changes are
        // ignored.
        holder.goods_sub_add.setGoods(data, new GoodsSubAddLayout.CallBack() {
            @Override
            public void sendNum(double num) {
                data.setNumber(num);
            }

            @Override
            public void sendType(Standard standard) {

            }
        });
        holder.img_goods_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes data.clone() to MyApplication.addGoods rather than the row's own object.
                MyApplication.addGoods(activity,data.clone(), false);
            }
        });
        holder.rl_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsDetailActivity.startGoodsDetailActivity(activity,data, 1006);
            }
        });
        // A long press opens a confirmation dialog instead of the detail screen.
        holder.rl_goods.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UsuallyDialog.ShowRed(mContext, "确定取消收藏?", "取消", "确定", new UsuallyDialog.UsuallyCallBack() {
                    @Override
                    public void ok(Dialog dialog) {
                        // Removes the favourite through MyApplication and drops the entry at the
                        // captured position from the adapter's list. The dialog is then closed and
                        // the list redrawn.
                        MyApplication.removeFavorites(data);
                        getList().remove(position);
                        dialog.dismiss();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void cancel(Dialog dialog) {

                    }
                });

                // Returning true consumes the long press, so the normal click does not also open
                // the detail screen.
                return true;
            }
        });
        return view;
    }
}
