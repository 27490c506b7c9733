/*
 * Lists category level names as single text rows, with the framework's empty-list placeholder
 * turned off.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Level;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class ThreeTypeAdapter extends SimpleAdapter<Level> {
    public ThreeTypeAdapter(Context context) {
        super(context, R.layout.adapter_three_type);
        showDefaultNoDataView(false);
    }
    @Override
    public ViewHolder<Level> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<Level> {
        TextView txt_name;
        @Override
        public void onFindView(View view) {
            txt_name = (TextView) view.findViewById(R.id.txt_name);
        }

        @Override
        public void onBindData(Level levels) {
            // Only the level name is bound; no click or selection state is kept here.
            txt_name.setText(levels.getLevelname());
        }
    }



}
