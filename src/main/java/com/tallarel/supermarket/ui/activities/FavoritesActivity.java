/*
 * Lists the user's favourites. The item IDs come from the favourites cached in MyApplication and
 * are sent to the server on each onStart. The server's list then replaces the cache, which is
 * saved, and fills the adapter.
 */
package com.tallarel.supermarket.ui.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.FavoritesAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.utils.RequestUtil;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;

import java.util.ArrayList;
import java.util.Map;

//我的收藏
public class FavoritesActivity extends BaseActivity {

    private ListView listView;
    private FavoritesAdapter mAdapter;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_favorites;
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.listview);
    }

    public void initData() {
        mAdapter = new FavoritesAdapter(this);
        listView.setAdapter(mAdapter);
    }


    /**
     * Refetching on every start keeps the list current after returning from other screens.
     */
    @Override
    protected void onStart() {
        super.onStart();
        request();
    }

    private void request() {
        Map<String, String> map = RequestUtil.getMap();
        ArrayList<String> itemids = new ArrayList<>();
        for (Goods g : MyApplication.getFavorites()) {
            itemids.add(g.getIteminfo().getItemid());
        }

        // With no local favorites, no request is made and the list is emptied.
        if (itemids.size() == 0) {
            mAdapter.setList(null, true);
            return;
        }
        // The IDs are sent as a JSON array string.
        map.put("itemids", JSON.toJSONString(itemids));
        RequestUtil.getfavoritelist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    ArrayList<Goods> list = (ArrayList<Goods>) JSON.parseArray(response.getJson(), Goods.class);

                    mAdapter.setList(list, true);
                    // The cache is replaced wholesale, so items the server leaves out also
                    // disappear locally.
                    MyApplication.getFavorites().clear();
                    MyApplication.getFavorites().addAll(list);
                    MyApplication.saveFavorites();
                }
            }
        }, null);
    }
}
