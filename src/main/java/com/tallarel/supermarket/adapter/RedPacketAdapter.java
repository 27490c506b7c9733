/*
 * Renders red packet cards showing the expiry date, the amount drawn with mixed text sizes, the
 * title, the condition, and a state label and background. The state is a single adapter-wide value
 * set through setRedstate rather than a per-item field, so every row in the list shares it. On
 * each bind the state picks both the text colours, in setTextColor, and the label and background,
 * in the switch.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.RedPacket;
import com.selvirel.framework.utils.TimeUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RedPacketAdapter extends SimpleAdapter<RedPacket> {

	/**
	 * Kept so the holder can resolve colour resources.
	 */
	private Context mContext;
	private int redstate = 0;// 0 未使用，1已使用，2 已过期

	public RedPacketAdapter(Context context) {
		super(context, R.layout.adapter_redpacket);
		mContext = context;
	}

	//为了布局不同样式注入状态的变量
	public void setRedstate(int redstate) {
		// This is read in onBindData, so it only affects rows bound after the call.
		this.redstate = redstate;
	}

	@Override
	public ViewHolder<RedPacket> getViewHolder() {
		return new Holder();
	}

	class Holder extends ViewHolder<RedPacket> {
		RelativeLayout rl_red_packet;
		TextView state_text;
		TextView expire_time_text;
		TextView red_envelope_price;
		TextView red_envelope_type;
		TextView red_envelope_condition;

		@Override
		public void onFindView(View view) {
			rl_red_packet = (RelativeLayout) view.findViewById(R.id.rl_red_packet);
			red_envelope_type = (TextView) view.findViewById(R.id.red_envelope_type);
			red_envelope_condition = (TextView) view.findViewById(R.id.red_envelope_condition);
			red_envelope_price = (TextView) view.findViewById(R.id.red_envelope_price);
			expire_time_text = (TextView) view.findViewById(R.id.expire_time_text);
			state_text = (TextView) view.findViewById(R.id.state_text);

		}

		@Override
		public void onBindData(RedPacket data) {
			//数据初始化
			expire_time_text.setText("有效期至\n" + TimeUtil.getDateString(data.getReddate()));
			// This pattern always gives two decimals and at least one integer digit, e.g. 5 gives
			// "5.00元" and 12.5 gives "12.50元". The spans below rely on the text containing ".",
			// so the US symbols are used whatever the device's locale.
			DecimalFormat decimalFormat = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
			String priceText = decimalFormat.format(data.getRedprice()) + "元";
			SpannableString stringText = new SpannableString(priceText);
			//价格变化
			RelativeSizeSpan sizeSpanlarge = new RelativeSizeSpan(2.3f);
			RelativeSizeSpan sizeSpanMid = new RelativeSizeSpan(1.33f);
			RelativeSizeSpan sizeSpanSmall = new RelativeSizeSpan(0.66f);
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			StyleSpan normalSpan = new StyleSpan(Typeface.NORMAL);
			// The integer part, up to ".", is drawn at 2.3x. Everything from "." to the end is
			// drawn at 1.33x. The final "元" also gets 0.66x, and because overlapping size spans
			// multiply, it ends up at about 0.88x. For example, in "12.50元", "12" is large, ".50"
			// is medium and "元" is smallest.
			stringText.setSpan(sizeSpanlarge, 0, priceText.indexOf("."), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			stringText.setSpan(sizeSpanMid, priceText.indexOf("."), priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			stringText.setSpan(sizeSpanSmall, priceText.length() - 1, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			stringText.setSpan(boldSpan, 0, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			stringText.setSpan(normalSpan, priceText.length() - 1, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			red_envelope_price.setText(stringText);

			// The title and the condition are only written when non-empty; otherwise those views
			// are left untouched.
			if (!TextUtils.isEmpty(data.getRedtitle())) {
				red_envelope_type.setText("——" + data.getRedtitle() + "——");
			}

			if (!TextUtils.isEmpty(data.getReddetail())) {
				red_envelope_condition.setText(data.getReddetail());
			}
			//颜色变化
			setTextColor(redstate);

			//状态变化
			switch (redstate) {
				case 0:
					state_text.setText("未使用");
					rl_red_packet.setBackgroundResource(R.drawable.red_envelope_unused);
					break;
				case 1:
					state_text.setText("已使用");
					rl_red_packet.setBackgroundResource(R.drawable.red_envelope_used);
					break;
				case 2:
					state_text.setText("已过期");
					rl_red_packet.setBackgroundResource(R.drawable.red_envelope_expired);
					break;

			}
		}

		/**
		 * State 2 turns all five texts white; any other state turns them yellow.
		 */
		private void setTextColor(int state) {
			if (2 == state) {
				expire_time_text.setTextColor(mContext.getResources().getColor(R.color.white));
				red_envelope_price.setTextColor(mContext.getResources().getColor(R.color.white));
				red_envelope_type.setTextColor(mContext.getResources().getColor(R.color.white));
				red_envelope_condition.setTextColor(mContext.getResources().getColor(R.color.white));
				state_text.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				expire_time_text.setTextColor(mContext.getResources().getColor(R.color.txt_yellow));
				red_envelope_price.setTextColor(mContext.getResources().getColor(R.color.txt_yellow));
				red_envelope_type.setTextColor(mContext.getResources().getColor(R.color.txt_yellow));
				red_envelope_condition.setTextColor(mContext.getResources().getColor(R.color.txt_yellow));
				state_text.setTextColor(mContext.getResources().getColor(R.color.txt_yellow));
			}
		}
	}
}
