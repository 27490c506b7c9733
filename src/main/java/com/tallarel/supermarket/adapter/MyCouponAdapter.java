/*
 * Renders each RedPacket as a card with its title and detail text from the item_coupon layout, and
 * builds one horizontal tile in code for each sub-entry inside the card's container.
 * onBindViewHolder sizes every tile from the screen width and density, fills it with the amount,
 * the order threshold and an action column, and wires a click that reports both the card position
 * and the tile index. The context passed in supplies the inflater, resources and display metrics,
 * so it must stay valid while the adapter is in use.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.RedPacket;

import java.util.List;

public class MyCouponAdapter extends RecyclerView.Adapter<MyCouponAdapter.ViewHolder> {

    private Context context;
    private List<RedPacket> coupons;

    // 点击事件接口
    private OnCouponClickListener listener;

    /**
     * Receives the adapter position of the card and the index of the tapped tile within that
     * card's getRedsubs() list.
     */
    public interface OnCouponClickListener {
        void onCouponClick(int couponPosition, int subIndex);
    }

    public MyCouponAdapter(Context context, List<RedPacket> coupons, OnCouponClickListener listener) {
        this.context = context;
        this.coupons = coupons;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the layout params from item_coupon
        // apply while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int couponPosition) {
        // All tile sizes are recomputed on every bind; with a 1080 px wide screen at density 3,
        // marginPx is 60, itemWidth is (1080 - 180) / 2 = 450, itemHeight is 210, leftWidth is 337
        // after truncating 337.5, dividerWidth is 3 and rightWidth is 450 - 337 - 3 = 110.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int marginPx = (int) (20 * context.getResources().getDisplayMetrics().density);
        // The width leaves room for two tiles and three 20 dp gaps across the screen.
        int itemWidth = (screenWidth - (marginPx * 3)) / 2;
        int itemHeight = (int) (70 * context.getResources().getDisplayMetrics().density);
        int leftWidth = (int) (itemWidth * 0.75);
        int dividerWidth = (int) (1 * context.getResources().getDisplayMetrics().density);
        // Taking the right column from the remainder keeps the three parts summing exactly to
        // itemWidth despite the truncating casts.
        int rightWidth = itemWidth - leftWidth - dividerWidth;
        RedPacket coupon = coupons.get(couponPosition);
        holder.labTitle.setText(coupon.getRedtitle());
        holder.labTime.setText(coupon.getReddetail());
        // Holders are recycled, so tiles from an earlier binding must be removed or they would
        // pile up beside the new ones.
        holder.scrollViewContainer.removeAllViews();
        for (int index = 0; index < coupon.getRedsubs().size(); index++) {
            final RedPacket.RedSub subItem = coupon.getRedsubs().get(index);
            LinearLayout itemLayout = new LinearLayout(context);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            itemParams.setMargins(0, 0, marginPx, 0); // 左·上·右·下
            itemLayout.setLayoutParams(itemParams);
            itemLayout.setBackgroundResource(R.drawable.myredbagbg4);
            // 1. 左侧容器
            LinearLayout leftLayout = new LinearLayout(context);
            leftLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                    leftWidth, LinearLayout.LayoutParams.MATCH_PARENT
            );
            leftLayout.setLayoutParams(leftParams);
            leftLayout.setPadding((int) (10 * context.getResources().getDisplayMetrics().density), 0, 0, 0);

            // 左侧第一行布局
            LinearLayout leftFirstRow = new LinearLayout(context);
            leftFirstRow.setOrientation(LinearLayout.HORIZONTAL);
            leftFirstRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            leftFirstRow.setGravity(Gravity.BOTTOM);

            // 左侧-优惠券金额
            TextView labAmount = new TextView(context);
            labAmount.setText(subItem.getRedprice());
            labAmount.setTextSize(24);
            labAmount.setTextColor(Color.parseColor("#FDF3DA"));
            // This padding is in raw pixels, not scaled by density like the sizes above; the
            // setTextSize values are in sp.
            labAmount.setPadding(0, 10, 0, 0);

            // 左侧-元单位
            TextView labUnit = new TextView(context);
            labUnit.setText("元");
            labUnit.setTextSize(12);
            labUnit.setTextColor(Color.parseColor("#FDF3DA"));
            LinearLayout.LayoutParams unitParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            unitParams.gravity = Gravity.BOTTOM;
            labUnit.setLayoutParams(unitParams);

            leftFirstRow.addView(labAmount);
            leftFirstRow.addView(labUnit);
            leftLayout.addView(leftFirstRow);

            // 左侧第二行-满减门槛
            TextView labCondition = new TextView(context);
            labCondition.setText(subItem.getLimit_order_amount());
            labCondition.setTextSize(12);
            labCondition.setTextColor(Color.parseColor("#FDF3DA"));
            labCondition.setPadding(0, 10, 0, 0);
            leftLayout.addView(labCondition);

            itemLayout.addView(leftLayout);

            // 2. 中间分隔线
            View divider = new View(context);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                    dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT
            );
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(Color.parseColor("#FDF3DA"));
            itemLayout.addView(divider);

            // 3. 右侧"去使用"区域
            TextView labAction = new TextView(context);
            // The newlines stack the three characters vertically to fit the narrow right column.
            labAction.setText("去\n使\n用");
            labAction.setTextSize(14);
            labAction.setTextColor(Color.parseColor("#FDF3DA"));
            labAction.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                    rightWidth, LinearLayout.LayoutParams.MATCH_PARENT
            );
            rightParams.setMargins((int) (-2 * context.getResources().getDisplayMetrics().density), 0, (int) (0 * context.getResources().getDisplayMetrics().density), 0);
            labAction.setLayoutParams(rightParams);
            itemLayout.addView(labAction);
            // 4. 整个优惠券项的点击事件
            {
                // The loop counter changes each pass, so it is copied to an effectively final
                // local for the anonymous listener; couponPosition is captured as the value given
                // to this bind.
                int finalIndex = index;
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked at click time, so a null listener from the constructor just
                        // leaves taps without effect.
                        if (listener != null) {
                            listener.onCouponClick(couponPosition, finalIndex);
                        }
                    }
                });
            }
            holder.scrollViewContainer.addView(itemLayout);
        }
    }

    @Override
    public int getItemCount() {
        // One card per RedPacket; the number of tiles inside a card does not change this count.
        return coupons.size();
    }

    /**
     * Keeps the views found once per inflated item_coupon so rebinding avoids repeated
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView labTitle;
        TextView labTime;
        LinearLayout scrollViewContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            labTitle = itemView.findViewById(R.id.labTitle);
            labTime = itemView.findViewById(R.id.labTime);
            scrollViewContainer = itemView.findViewById(R.id.scrollViewContainer);
        }
    }
}
