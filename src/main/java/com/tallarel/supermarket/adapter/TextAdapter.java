/*
 * Shows a list of plain strings, one per row, with the framework's empty-list placeholder turned
 * off.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class TextAdapter extends SimpleAdapter<String> {
    public TextAdapter(Context context) {
        super(context, R.layout.adapter_textview);
        showDefaultNoDataView(false);

    }

    @Override
    public ViewHolder<String> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<String> {
        TextView textView;

        @Override
        public void onFindView(View view) {
            textView = (TextView) view.findViewById(R.id.txt_time);
            // Gravity is set once when the view is found, so every row that reuses this holder
            // stays left-aligned and vertically centered.
            textView.setGravity(Gravity.CENTER_VERTICAL |Gravity.LEFT);

        }

        @Override
        public void onBindData(String string) {
            textView.setText(string);

        }
    }
}
