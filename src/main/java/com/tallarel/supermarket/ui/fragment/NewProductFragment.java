/*
 * Lists product categories in the new-products tab as a one-column grid, filled by getlevelinfo
 * when loadData runs. GoodsStatus events posted by HomeFragment hand the "news" map to the adapter
 * through setType. Tapping a category opens TypeResultActivity for that category. Once that map is
 * present, the tap also reports the view through viewgoods, whose success marks the category "0"
 * and redraws the grid. The EventBus registration made in afterInject is undone in onDestroy.
 */
package com.tallarel.supermarket.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.GoodsTypeAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.GoodsStatus;
import com.tallarel.supermarket.eneity.Level;
import com.tallarel.supermarket.ui.activities.TypeResultActivity;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.InnerGridView;
import com.selvirel.framework.app.BaseFragmentV4;
import com.selvirel.framework.utils.JSON;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

/**
 * 描述：新品
 */

public class NewProductFragment extends BaseFragmentV4 {
    private GoodsTypeAdapter adapter;
    private InnerGridView gridView;
    /**
     * The last successfully parsed category list, replaced on each successful response.
     */
    protected ArrayList<Level> levels;

    @Override
    public int getLayoutRes() {
        return R.layout.fgm_gridview;
    }

    @Override
    protected void afterInject(Bundle savedInstanceState, View view) {
        super.afterInject(savedInstanceState, view);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initView(view);
    }

    public void initView(View view) {
        // The shared grid layout's top bar is hidden and a single column is used, so the grid
        // shows as a plain list.
        view.findViewById(R.id.rl_top).setVisibility(View.GONE);
        gridView = (InnerGridView) view.findViewById(R.id.gridView);
        gridView.setNumColumns(1);
        adapter = new GoodsTypeAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Level level = (Level) adapterView.getItemAtPosition(i);
                if (level != null) {
                    Intent intent = new Intent(getActivity(), TypeResultActivity.class);
                    // level1, showtype and order are passed to TypeResultActivity as-is; note that
                    // showtype here is "new", while viewgoods sends "news".
                    intent.putExtra("level1", level.getLevelid());
                    intent.putExtra("showtype", "new");
                    intent.putExtra("order", "4");
                    getActivity().startActivity(intent);
                    // getType() stays null until the first GoodsStatus event reaches
                    // onEventMainThread, so taps made before then are not reported.
                    if (adapter.getType() != null) {
                        viewgoods(level.getLevelid(), "news");
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        request();
    }

    public void request() {
        RequestUtil.getlevelinfo(RequestUtil.getMap(), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    levels = (ArrayList<Level>) JSON.parseArray(response.getJson(), Level.class);
                    // On failure the error listener is null and the adapter keeps its current
                    // list.
                    adapter.setList(levels);
                }
            }
        }, null);
    }

    public void viewgoods(final String category_id, final String type) {
        Map<String, String> map = RequestUtil.getMap();
        map.put("type", type);
        map.put("category_id", category_id);
        map.put("user_id", MyApplication.getUser_2().getUserInfo().getUserid());
        RequestUtil.viewgoods(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    // The category id is the key; writing "0" marks it viewed, and
                    // notifyDataSetChanged makes the grid redraw with the new value.
                    adapter.getType().put(category_id, "0");
                    adapter.notifyDataSetChanged();
                }
            }
        }, null);
    }
    /**
     * By EventBus naming, this method runs on the main thread for each GoodsStatus posted, and it
     * replaces the adapter's type map with the status's news map.
     */
    public void onEventMainThread(GoodsStatus goodsStatus){
        adapter.setType(goodsStatus.getNews());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
