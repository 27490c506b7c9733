/*
 * Lets the user pick an address with the Baidu map search SDK. On open, it reverse-geocodes the
 * location from MyApplication.getLocation() to list nearby places. Submitting text runs a POI
 * search in the current city. Tapping a row returns a LocationInfo under "data" with RESULT_OK and
 * closes the screen.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.SearchLocationAdapter;
import com.tallarel.supermarket.eneity.LocationInfo;
import com.selvirel.framework.app.ActivityManager;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.view.MyToast;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressActivity extends BaseActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    private EditText edit_search_content;
    private ListView listView;
    private PoiSearch mPoiSearch;
    private GeoCoder mSearch;

    private String district;
    private SearchLocationAdapter adapter;

    /**
     * For a city search, any address entries are copied field by field into PoiInfo objects, so
     * the adapter always receives a PoiInfo list; otherwise the POIs are used as they are. A null
     * result leaves the list unchanged.
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            if (result != null) {
                if (result.getAllAddr() == null || result.getAllAddr().size() <= 0) {
                    adapter.setList(result.getAllPoi());
                } else {
                    List<PoiInfo> list = new ArrayList<>();
                    for (int i = 0; i < result.getAllAddr().size(); i++) {
                        PoiInfo info = new PoiInfo();
                        info.name = result.getAllAddr().get(i).name;
                        info.address = result.getAllAddr().get(i).address;
                        info.location = result.getAllAddr().get(i).location;
                        list.add(info);
                    }
                    adapter.setList(list);
                }
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }
    };

    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // Only failures are handled here, by showing a toast.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                MyToast.showBottom("没有检索到结果");
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Nearby POIs from reverse geocoding fill the list; a null or failed result shows a
            // toast and keeps the current list.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                MyToast.showBottom("没有检索到结果");
                return;
            }
            if (result != null) {
                adapter.setList(result.getPoiList());
            }
        }
    };


    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
    }

    public void initView() {
        edit_search_content = (EditText) findViewById(R.id.edit_search_content);
        listView = (ListView) findViewById(R.id.listview);
        // Both search objects are created before the location check, so onDestroy always has them
        // to destroy.
        mPoiSearch = PoiSearch.newInstance();
        mSearch = GeoCoder.newInstance();
        // Without a known location, nothing further is set up: no listeners, no adapter and no
        // initial reverse geocode.
        if (MyApplication.getLocation() == null) {
            return;
        }
        edit_search_content.setOnEditorActionListener(this);
        listView.setOnItemClickListener(this);
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        mSearch.setOnGetGeoCodeResultListener(listener);
        adapter = new SearchLocationAdapter(this);
        listView.setAdapter(adapter);
        // The first list comes from reverse geocoding the current coordinates.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().
                location(new LatLng(MyApplication.getLocation().getLat(), MyApplication.getLocation().getLng())));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_search_address;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Results are cleared before the empty check, so an empty submit leaves an empty list.
        adapter.setList(new ArrayList());
        UIUtil.hideSoftKeybord(this);
        if (TextUtils.isEmpty(edit_search_content.getText().toString().trim())) {
            return true;
        }

        // The search uses the current location's city, or a fixed city name when no location is
        // known.
        mPoiSearch.searchInCity(new PoiCitySearchOption()
                .city(MyApplication.getLocation() == null ? "上海市" : MyApplication.getLocation().getCity())
                .keyword(edit_search_content.getText().toString().trim()));

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps are ignored while the list is empty.
        if (adapter.getList() == null || adapter.getList().size() <= 0) {
            return;
        }
        PoiInfo info = adapter.getList().get(i);
        // The result carries the place's name, address and coordinates, plus the current city and
        // district (as storequ).
        LocationInfo locationInfo = new LocationInfo(info.name, info.address, info.location);
        locationInfo.setCity(MyApplication.getLocation().getCity());
        locationInfo.setStorequ(district);
        Intent intent = new Intent();
        intent.putExtra("data", locationInfo);
        setResult(RESULT_OK, intent);
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases both SDK search objects created in initView.
        mPoiSearch.destroy();
        mSearch.destroy();
        ActivityManager.onActivityDestroy(this);
    }
}
