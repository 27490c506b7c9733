/*
 * Shows a single-column grid of categories loaded from the server, and opens a price-ordered
 * result screen when one is tapped. loadData() calls request() to fill the adapter's list. A
 * GoodsStatus event delivered through EventBus supplies the adapter's per-category map, which
 * viewgoods() later edits. The fragment registers on EventBus when its view is injected and
 * unregisters in onDestroy.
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
 * 便宜价格
 */

public class BargainPriceFragment extends BaseFragmentV4 {

    private InnerGridView gridView;
    /**
     * Replaced as a whole by each successful response, never appended to.
     */
    private ArrayList<Level> levels = new ArrayList<>();
    private GoodsTypeAdapter adapter ;
    
    @Override
    protected void afterInject(Bundle savedInstanceState, View view) {
        super.afterInject(savedInstanceState, view);
        // The guard keeps a repeated afterInject from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fgm_gridview;
    }

    public void initView(View view){
        // The shared grid layout has a top bar this screen hides.
        view.findViewById(R.id.rl_top).setVisibility(View.GONE);
        gridView = (InnerGridView) view.findViewById(R.id.gridView);
        // A single column makes the grid behave like a list.
        gridView.setNumColumns(1);
        adapter = new GoodsTypeAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View v, int pos, long arg3) {
                Level level = (Level) adapterView.getItemAtPosition(pos);
                if (null != level) {
                    Intent intent = new Intent(getActivity(), TypeResultActivity.class);
                    intent.putExtra("level1", level.getLevelid());
                    intent.putExtra("showtype", "price");
                    intent.putExtra("order", "4");
                    getActivity().startActivity(intent);
                    // The adapter's map exists only after a GoodsStatus event has arrived, so
                    // before that no "best" view is reported.
                    if (adapter.getType()!=null) {
                        viewgoods(level.getLevelid(),"best");
                    }
                }
            }
        });
    }
    
	@Override
	protected void loadData() {
		request();
	}
	
	public void request(){
		RequestUtil.getlevelinfo(RequestUtil.getMap(), new Response.Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse response) {
				if (response.isFlag()) {
					// If the flag is false the previous list stays shown, and no error listener is
					// passed.
					levels = (ArrayList<Level>) JSON.parseArray(response.getJson(), Level.class);
					adapter.setList(levels);
				}
			}
		}, null);
	}
	
	public void viewgoods(final String category_id,String type){
    	Map<String, String> map = RequestUtil.getMap();
    	map.put("type", type);
    	map.put("category_id", category_id);
    	// getUser_2() and getUserInfo() are dereferenced without null checks.
    	map.put("user_id", MyApplication.getUser_2().getUserInfo().getUserid());
    	RequestUtil.viewgoods(map, new Response.Listener<BaseResponse>() {
    		@Override
    		public void onResponse(BaseResponse response) {
    			if (response.isFlag()) {
    				// category_id is final so this callback can capture it, and the grid redraws
    				// after its entry is set to "0".
    				adapter.getType().put(category_id, "0");
    				adapter.notifyDataSetChanged();
    			}
    		}
    	}, null);
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onEventMainThread(GoodsStatus status) {
		// The MainThread method name makes EventBus deliver on the UI thread, so the adapter can
		// be changed here.
		adapter.setType(status.getBest());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in afterInject.
		EventBus.getDefault().unregister(this);
	}
}
