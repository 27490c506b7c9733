/*
 * Shows picked image URIs as thumbnails followed by one extra cell at the end. getCount adds one
 * to the URI count, getItem returns null for that last position, and getView shows a drawable for
 * the null item. For example, 3 URIs give 4 cells: positions 0 to 2 are images and position 3 is
 * the extra cell.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.view.RoundTransform;
import com.selvirel.framework.widget.ArrayListBaseAdapter;
import com.squareup.picasso.Picasso;

public class UriAdapter extends ArrayListBaseAdapter<Uri> {
    public UriAdapter(Context context) {
        super(context);
        showDefaultNoDataView(false);
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public Uri getItem(int position) {
        // The last position has no URI behind it, so null marks the extra cell for getView.
        if (position == getCount() - 1) {
            return null;
        } else return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflate(mContext, R.layout.adapter_image);
        ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
        if (getItem(position) == null) {
            Picasso.with(mContext).load(R.drawable.ca).into(image);
        } else {
            // Each URI is resized to 100×100 and passed through RoundTransform before being shown.
            Picasso.with(mContext).load(getItem(position)).resize(100, 100).transform(new RoundTransform()).into(image);
        }
        return convertView;
    }
}
