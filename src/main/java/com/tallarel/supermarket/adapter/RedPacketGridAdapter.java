/*
 * Shows each RedPacket as a row from item_red_packet_row with its title and detail, inflating one
 * item_red_packet child per sub-entry into the row's container. Each child shows the price with 元
 * appended and the order threshold, and a tap hands that child's RedSub object to the listener.
 * The list given to the constructor is the one the adapter keeps and changes in place.
 */
package com.tallarel.supermarket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.RedPacket;

import java.util.List;

public class RedPacketGridAdapter extends RecyclerView.Adapter<RedPacketGridAdapter.ViewHolder> {

    private final List<RedPacket> redPackets;
    private final OnCouponClickListener listener;

    public RedPacketGridAdapter(List<RedPacket> redPackets, OnCouponClickListener listener) {
        this.redPackets = redPackets;
        this.listener = listener;
    }

    public interface OnCouponClickListener {
        void onClick(RedPacket.RedSub redSub);
    }

    /**
     * Replaces the contents in place, so the constructor's list must be mutable; if newData is
     * that same list object, clear() empties it first and nothing is added back.
     * notifyDataSetChanged then rebinds every row.
     */
    public void updateData(List<RedPacket> newData) {
        redPackets.clear();
        redPackets.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it show only after the adapter is notified.
     */
    public List<RedPacket> getRedPackets() {
        return redPackets;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_red_packet_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RedPacket packet = redPackets.get(position);

        // 设置标题和详情
        holder.titleTextView.setText(packet.getRedtitle());
        holder.detailTextView.setText(packet.getReddetail());

        // 清空已有子View
        holder.couponContainer.removeAllViews();

        // 动态添加多个红包子项（如果有）
        List<RedPacket.RedSub> redsubs = packet.getRedsubs();
        // A null sub list leaves the row with only its title and detail, since the container was
        // already cleared.
        if (redsubs != null) {
            for (final RedPacket.RedSub redSub : redsubs) {
                View childView = LayoutInflater.from(holder.itemView.getContext())
                        .inflate(R.layout.item_red_packet, holder.couponContainer, false);
                TextView priceText = childView.findViewById(R.id.text_price);
                TextView limitText = childView.findViewById(R.id.text_limit);

                priceText.setText(redSub.getRedprice() + "元");
                limitText.setText(redSub.getLimit_order_amount());

                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the RedSub captured for this child rather than a position, so the
                        // listener needs no lookup into the list.
                        listener.onClick(redSub);
                    }
                });
                holder.couponContainer.addView(childView);
            }
        }

    }

    @Override
    public int getItemCount() {
        return redPackets.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView detailTextView;
        LinearLayout couponContainer;

        ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.text_title);
            detailTextView = itemView.findViewById(R.id.text_detail);
            couponContainer = itemView.findViewById(R.id.coupon_container);
        }
    }
}
