/*
 * Builds the home screen as a three-tab host whose tabs nest BargainPriceFragment, SaleFragment
 * and NewProductFragment as child fragments, with a search bar and a scan button that open their
 * activities. Each tab change recolours the tab indicators and re-requests the user's goods
 * status. A successful response is kept in the static goodsStatus and posted on EventBus as a
 * GoodsStatus event, which tab fragments such as NewProductFragment receive on the main thread.
 * initView must run once the view exists, and it triggers the first status request itself.
 */
package com.tallarel.supermarket.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.GoodsStatus;
import com.tallarel.supermarket.ui.activities.ScanActivity;
import com.tallarel.supermarket.ui.activities.SearchActivity;
import com.tallarel.supermarket.utils.RequestUtil;
import com.selvirel.framework.app.BaseFragmentV4;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.UIUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

/**
 * 描述：首页
 */

public class HomeFragment extends BaseFragmentV4 implements TabHost.OnTabChangeListener, View.OnClickListener {
    private FragmentTabHost tabHost;
    /**
     * tabName and tabFragment are parallel: tab i uses tabName[i] as its tag and indicator text
     * and tabFragment[i] as its content, so both arrays need the same length and order.
     */
    private String[] tabName = new String[]{"特价", "促销", "新品"};
    private Class tabFragment[] = new Class[]{BargainPriceFragment.class, SaleFragment.class, NewProductFragment.class};
    /**
     * getTabView fills textViews and lines in tab order (initView empties them first), so index i
     * in both lists belongs to tab i, the same index onTabChanged computes.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    private ArrayList<View> lines = new ArrayList<>();
    /**
     * Latest status from the server, shared by all instances; null until the first successful
     * response and again after onDestroy.
     */
    public static GoodsStatus goodsStatus;

    @Override
    public int getLayoutRes() {
        return R.layout.fgm_home;
    }

    @Override
    protected void afterInject(Bundle savedInstanceState, View view) {
        super.afterInject(savedInstanceState, view);
        initView(view);
    }

    public void initView(View v) {
        // A new view (the tab left and shown again) brings new tab views: the old ones go.
        textViews.clear();
        lines.clear();
        tabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);
        // The child fragment manager nests the tab fragments inside this fragment, and
        // R.id.realtabcontent is the container they are placed in.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < tabName.length; i++) {
            // The tag equals the displayed name; onTabChanged relies on this to map a tag back to
            // its index.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabName[i]).setIndicator(getTabView(tabName[i]));
            tabHost.addTab(tabSpec, tabFragment[i], null);
        }
        tabHost.getTabWidget().setDividerDrawable(R.color.dark_red);
        tabHost.setOnTabChangedListener(this);
        // Called directly so the first tab is highlighted and the status is fetched without
        // waiting for the user to switch tabs.
        onTabChanged(tabName[0]);
        v.findViewById(R.id.ll_search).setOnClickListener(this);
        v.findViewById(R.id.img_scan).setOnClickListener(this);
    }

    public View getTabView(String str) {
        View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_tabs, null);
        TextView textView = (TextView) tabView.findViewById(R.id.txt_tab_name);
        View line = tabView.findViewById(R.id.tab_line);
        textView.setText(str);
        textView.setTextColor(UIUtil.getColor(R.color.txt_grey));
        textViews.add(textView);
        lines.add(line);
        return tabView;
    }

    @Override
    public void onTabChanged(String s) {
        // Every tab change, including the initial direct call, sends a fresh status request.
        getgoodsstatus();

        // An unmatched tag falls back to index 0. For "促销" the loop yields 1, so tab 1 turns dark
        // red with its line shown, and tabs 0 and 2 turn grey with their lines gone.
        int checked = 0;
        for (int i = 0; i < tabName.length; i++) {
            if (TextUtils.equals(s, tabName[i])) {
                checked = i;
                break;
            }
        }
        for (int i = 0; i < textViews.size(); i++) {
            if (i == checked) {
                textViews.get(i).setTextColor(UIUtil.getColor(R.color.txt_dark_red));
                lines.get(i).setVisibility(View.VISIBLE);
            } else {
                textViews.get(i).setTextColor(UIUtil.getColor(R.color.txt_grey));
                lines.get(i).setVisibility(View.GONE);
            }
        }
    }
    /**
     * Needs MyApplication.getUser_2() and its user info to be non-null. The error listener is
     * null, so a failed request leaves goodsStatus at its previous value.
     */
    public void getgoodsstatus() {
        Map<String, String> map = RequestUtil.getMap();
        map.put("user_id", MyApplication.getUser_2().getUserInfo().getUserid());
        RequestUtil.getgoodsstatus(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    goodsStatus = JSON.parseObject(response.getJson(),GoodsStatus.class);
                    // Subscribers declaring onEventMainThread(GoodsStatus) receive this object,
                    // which is built from the parsed status.
                    EventBus.getDefault().post(new GoodsStatus(goodsStatus));
                }
            }
        }, null);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                SearchActivity.startSearchActivity(getActivity());
                break;
            case R.id.img_scan:
                ScanActivity.startScanActivity(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared status stops a later HomeFragment from reading a stale value.
        goodsStatus = null;
    }
}
