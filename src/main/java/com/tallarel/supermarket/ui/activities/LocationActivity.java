/*
 * Lets the user pick a location, either from places near the map centre or through a search
 * screen, and returns it to the caller under "data". At start, LocationUtil's fix is stored in
 * MyApplication, and initData marks it on the map and reverse-geocodes it. The reverse-geocode
 * listener then fills the list with nearby places. Each time the user finishes moving the map, the
 * list is cleared, the new centre is reverse-geocoded and the pin image is animated. Tapping a
 * row, or getting RESULT_OK back from SearchAddressActivity, sets the result and closes the
 * screen.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.LocationAdapter;
import com.tallarel.supermarket.eneity.LocationInfo;
import com.tallarel.supermarket.utils.LocationUtil;
import com.selvirel.framework.app.ActivityManager;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.view.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Name:com.tallarel.supermarket.ui.activities
 * Description: 定位
 */
public class LocationActivity extends BaseActivity implements TextView.OnEditorActionListener,
AdapterView.OnItemClickListener,BaiduMap.OnMapStatusChangeListener,View.OnClickListener{
    //地图
    private MapView mMapView;
    //标记图片
    private ImageView imageView;
    //位置显示
    private ListView listView;
    private LocationAdapter adapter;
    private BaiduMap mBaiduMap;
    /**
     * Geocoder whose reverse-geocode results replace the rows of the place list.
     */
    private GeoCoder mSearch;
    /**
     * Its result listener is poiListener, attached in initView.
     */
    private PoiSearch mPoiSearch;
    private LatLng latLng;

    /**
     * Becomes true once the first fix arrives. onClick ignores taps on the search entry until
     * then.
     */
    private boolean isLocation =false;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
        location();
    }

    public void initView(){
        mMapView =(MapView) findViewById(R.id.bmapView);
        imageView =(ImageView) findViewById(R.id.img_location);
        listView =(ListView) findViewById(R.id.listview);

        adapter =new LocationAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);

        mBaiduMap =mMapView.getMap();
        // The zoom level of 19 is applied before any location is known.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(19);
        mBaiduMap.animateMapStatus(msu);
        mSearch = GeoCoder.newInstance();
        mPoiSearch =PoiSearch.newInstance();
        // Listeners are attached here, before initData issues the first reverse-geocode, so its
        // result reaches the listener.
        mSearch.setOnGetGeoCodeResultListener(listener);
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

        mBaiduMap.setOnMapStatusChangeListener(this);

    }

    public void location(){

        LocationUtil.getInstance().getLocation(new LocationUtil.LocationListener() {
            @Override
            public boolean sendLocation(String city,String address, double latitude, double longtitude, String storequ) {
                isLocation =true;
                LocationInfo info =new LocationInfo();
                info.setLng(longtitude);
                info.setLat(latitude);
                info.setAddress(address);
                info.setCity(city);
                // The address string is used both as the name and as the address of the stored
                // location.
                info.setName(address);
                info.setStorequ(storequ);
                MyApplication.setLocation(info);
                // initData reads the location back from MyApplication, so setLocation has to
                // happen first.
                initData();
                return true;
            }
        });

    }



    public void initData(){
        // Built from the fix that sendLocation has just stored.
        latLng = new LatLng(MyApplication.getLocation().getLat(),MyApplication.getLocation().getLng());
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.location_red);
//构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .icon(bitmap)
                .position(latLng).zIndex(9);
//在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
        // The bounds contain only this single point, so the map's limits are pinned to the user's
        // position.
        mBaiduMap.setMapStatusLimits(new LatLngBounds.Builder().include(latLng).build());

        // The result arrives in listener.onGetReverseGeoCodeResult, which fills the list.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Whatever the action, this empties the list, hides the keyboard and returns true,
        // consuming the event.
        adapter.setList(new ArrayList<PoiInfo>());
        UIUtil.hideSoftKeybord(this);
        return true;
    }

    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            if (result != null) {
                // 通过关键字可以搜到地区，故能响应Poi结果
                if (result.getAllAddr() != null && result.getAllAddr().size() > 0) {
                    List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
                    for (int i = 0; i < result.getAllAddr().size(); i++) {
                        PoiInfo info = new PoiInfo();
                        info.name = result.getAllAddr().get(i).name;
                        info.address = result.getAllAddr().get(i).address;
                        info.location = result.getAllAddr().get(i).location;
                        poiInfos.add(info);
                    }

                } else {
                    // When there are no address results, the adapter shows the POI list directly.
                    adapter.setList(result.getAllPoi());

                }
                // Moves the map limits to the first POI, in the same way initData does for the
                // fix.
                if (result.getAllPoi() != null && result.getAllPoi().size() > 0) {
                    //将地图范围限定到第一个结果的经纬度位置
                    mBaiduMap.setMapStatusLimits(new LatLngBounds.Builder().include(result.getAllPoi().get(0).location).build());
                }

            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            Log.i("kfmkv", "dkmvk");
        }
    };



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards the empty list. The position is used directly, because this is a plain ListView.
        if(adapter.getList().size()<=0){
            return;
        }
        PoiInfo info =adapter.getList().get(position);
        // The city comes from the stored fix, not from the tapped place.
        LocationInfo locationInfo =new LocationInfo(info.name,info.address,info.location);
        locationInfo.setCity(MyApplication.getLocation().getCity());
        Intent intent =new Intent();
        intent.putExtra("data",locationInfo);
        setResult(RESULT_OK,intent);
        close();

    }


    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // Forward geocoding only reports failure; a successful result changes nothing.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                MyToast.showBottom("没有检索到结果");
            }
        }


        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult  result) {
            // A null result or any error code shows the "no results" toast and leaves the list as
            // it is.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                MyToast.showBottom("没有检索到结果");

            } else {
                if (result != null) {
                    // On success, the rows become the places near the geocoded point.
                    adapter.setList(result.getPoiList());

                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The search objects and the map view are released here, after super.onDestroy.
        mSearch.destroy();
        mPoiSearch.destroy();
        mMapView.onDestroy();
        ActivityManager.onActivityDestroy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pausing and resuming are forwarded to the MapView, as the Baidu map SDK requires of its
        // host activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_location;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {

    }

    @Override
    public void onMapStatusChange(MapStatus status) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {

        // The list is emptied first, so rows from the old centre cannot be tapped while the new
        // lookup is pending.
        adapter.setList(new ArrayList<PoiInfo>());

        // status.target is the map centre after the move.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(status.target));
        // Two 400 ms translations of 20 pixels in opposite directions. Only "up" is started
        // directly; "down" is started from up's repeat callback.
        TranslateAnimation down =new TranslateAnimation(0, 0, 0, -20);
        down.setDuration(400);
        down.setFillAfter(true);
        TranslateAnimation up =new TranslateAnimation(0, 0, 0, 20);
        up.setDuration(400);
        up.setFillAfter(true);

        up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                imageView.clearAnimation();
                imageView.startAnimation(down);
            }
        });

        imageView.startAnimation(up);

    }

    @Override
    public void onClick(View v) {
        // Taps on the search entry before the first fix do nothing.
        if(isLocation){
            Intent intent =new Intent();
            intent.setClass(LocationActivity.this,SearchAddressActivity.class);
            // Request code 10000. onActivityResult checks only the result code, not this value.
            startActivityForResult(intent,10000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen's Intent is passed through unchanged to this activity's caller.
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK,data);
            close();
        }
    }
}
