/*
 * Shows a list of hot search terms, each row a single text view. The holder finds that view once
 * and sets it to the term's name on each bind.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.SearchHot;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class SearchAdapter extends SimpleAdapter<SearchHot> {

    public SearchAdapter(Context context) {
        super(context, R.layout.adapter_search);
    }

    @Override
    public ViewHolder<SearchHot> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<SearchHot> {

        TextView txt_search;

        @Override
        public void onFindView(View converView) {
            txt_search = (TextView) converView.findViewById(R.id.txt_search);
        }

        @Override
        public void onBindData(SearchHot data) {
            // The name is shown exactly as the item holds it.
            txt_search.setText(data.getHotname());
        }

    }

}
