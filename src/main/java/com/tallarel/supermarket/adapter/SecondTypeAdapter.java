/*
 * Renders second-level categories, each with its name and an inner grid of its third-level
 * categories. Tapping the name or a grid cell opens TypeResultActivity with three ids as extras.
 * These are the first-level id set through setLevelId, the row's own id, and either the tapped
 * cell's id or an empty string when the name was tapped. Each bind builds a new ThreeTypeAdapter
 * for the row's grid.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Level;
import com.tallarel.supermarket.ui.activities.TypeResultActivity;
import com.tallarel.supermarket.view.InnerGridView;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class SecondTypeAdapter extends SimpleAdapter<Level> {

    /**
     * Sent as "level1" on every launch, so it must be set before any tap; otherwise null is sent.
     */
    private String levelId;

    public SecondTypeAdapter(Context context) {
        super(context, R.layout.adapter_second_type);
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    @Override
    public ViewHolder<Level> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<Level> {

        TextView txt_name;
        InnerGridView gridView;

        @Override
        public void onFindView(View converView) {

            txt_name = (TextView) converView.findViewById(R.id.txt_name);
            gridView = (InnerGridView) converView.findViewById(R.id.gridView);
        }

        @Override
        public void onBindData(final Level data) {
            txt_name.setText(data.getLevelname());
            txt_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TypeResultActivity.class);
                    intent.putExtra("level1", levelId);
                    intent.putExtra("level2", data.getLevelid());
                    // An empty string, not null, is sent as level3 when the name itself is tapped.
                    intent.putExtra("level3", "");
                    context.startActivity(intent);
                }
            });

            // A fresh adapter is created on each bind. It is kept final so the grid listener can
            // map a clicked position back to the third-level item.
            final ThreeTypeAdapter adapter = new ThreeTypeAdapter(context);
            adapter.setList(data.getLevel3());
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, TypeResultActivity.class);
                    intent.putExtra("level1", levelId);
                    intent.putExtra("level2", data.getLevelid());
                    // The grid position indexes the same list that was handed to setList above.
                    intent.putExtra("level3", adapter.getList().get(position).getLevelid());
                    context.startActivity(intent);
                }
            });
        }

    }
}
