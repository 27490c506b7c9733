/*
 * Shows the chosen image Uris as thumbnails, with an extra "add" cell after them while fewer than
 * imgMaxCount are held. Tapping the add cell calls AddImageActivity.chooseMutoImages with the
 * number of free slots. Tapping a thumbnail opens GalleryRemoveActivity at that position. getCount
 * and getView must agree that the add cell sits at the index equal to the list size.
 */
package com.selvirel.choiceimage.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvirel.choiceimage.AddImageActivity;
import com.selvirel.choiceimage.GalleryRemoveActivity;
import com.selvirel.choiceimage.R;
import com.selvirel.choiceimage.utils.ImageLoader;
import com.selvirel.framework.widget.ArrayListBaseAdapter;

import java.util.ArrayList;

/**
 * 已选图片列表，未达到最大数量时末尾追加一个"添加"格子
 */
public class PicturesChooseAdapter extends ArrayListBaseAdapter<Uri> {
	private Activity activity;
	private int imgMaxCount;

	public PicturesChooseAdapter(Context context, Activity activity,
			int imgMaxCount) {
		super(context);
		this.activity = activity;
		this.imgMaxCount = imgMaxCount;
	}

	@Override
	public int getCount() {
		// With no list, the only cell is the add cell.
		if (mList == null) {
			return 1;
		} else if (mList.size() < imgMaxCount) {
			return mList.size() + 1;
		} else {
			return mList.size();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate(mContext, R.layout.adapter_photo);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Matches the extra cell counted in getCount, so the last position never reaches
		// mList.get.
		if (mList == null || (mList.size() < imgMaxCount && mList.size() == position)) {
			holder.imageView.setImageResource(R.drawable.add_img);

			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks only for the free slots, e.g. 9 - 3 = 6.
					AddImageActivity.chooseMutoImages(activity, imgMaxCount
							- (mList == null ? 0 : mList.size()));
				}
			});
		} else {
			ImageLoader.loadRound(mContext, mList.get(position),holder.imageView);

			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes a new list, so the removal screen does not hold the adapter's own
					// list object.
					GalleryRemoveActivity.show(activity, position, new ArrayList<Uri>(mList));
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
	}
}
