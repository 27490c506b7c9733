/*
 * Lists Baidu map POI search results, each row showing the place's name and its address. The icon
 * view is hidden on every row.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.tallarel.supermarket.R;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class SearchLocationAdapter extends SimpleAdapter<PoiInfo> {

	public SearchLocationAdapter(Context context) {
		super(context, R.layout.adapter_location);
	}

	@Override
	public ViewHolder<PoiInfo> getViewHolder() {
		return new Holder();
	}

	class Holder extends ViewHolder<PoiInfo> {

		ImageView img;
		TextView txt_address;
		TextView txt_add;

		@Override
		public void onFindView(View converView) {
			img = (ImageView) converView.findViewById(R.id.img_icon);
			txt_address = (TextView) converView.findViewById(R.id.txt_address);
			txt_add = (TextView) converView.findViewById(R.id.txt_add);
		}

		@Override
		public void onBindData(PoiInfo data) {
			// INVISIBLE, not GONE, so the icon keeps its space in the layout and the text does not
			// shift.
			img.setVisibility(View.INVISIBLE);
			txt_address.setText(data.name);
			txt_add.setText(data.address);
		}

	}

}
