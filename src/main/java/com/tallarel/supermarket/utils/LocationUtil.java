/*
 * Wraps one Baidu LocationClient for a single high-accuracy fix that includes address, district
 * and POI data, and hands the result to a caller's callback. initialize must run once with the
 * Application before getInstance, which otherwise throws. Each getLocation call registers a fresh
 * listener and starts the client; that listener unregisters itself on the first fix and stops the
 * client when the callback asks for it.
 */
package com.tallarel.supermarket.utils;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {

    private Application mApplication;
    private static LocationUtil instance;
    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;

    /**
     * Calling this again replaces the singleton and its client with new ones.
     */
    public static void initialize(Application application) {
        instance = new LocationUtil(application);
    }

    protected LocationUtil(Application application) {
        mApplication = application;
        mLocationClient = new LocationClient(mApplication);
        initLocation();
    }

    public void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // A scan span of 0 requests one fix, which fits the listener removing itself after the
        // first result.
        option.setScanSpan(0);//0即仅定位一次
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//设置是否当gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//stop的时候不忽略杀死定位进程
        option.SetIgnoreCacheException(false);//不忽略缓存异常
        option.setEnableSimulateGps(false);//不使用GPS仿真结果
        mLocationClient.setLocOption(option);
    }

    public static LocationUtil getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Did you call LocationUtil.initialize(Application application)?");
        }
        return instance;
    }

    /**
     * Uses the singleton's client rather than this object's fields, so requests share one client
     * and each adds its own one-shot listener.
     */
    public void getLocation(LocationListener listener) {
        MyLocationListener listiner = new MyLocationListener(instance.mLocationClient, listener);
        instance.mLocationClient.registerLocationListener(listiner);
        instance.mLocationClient.start();
    }

    private class MyLocationListener implements BDLocationListener {

        private LocationClient mClient;
        private LocationListener mListiner;

        public MyLocationListener(LocationClient locationClient, LocationListener listiner) {
            mListiner = listiner;
            mClient = locationClient;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The callback's return value decides whether the client is stopped; with false the
            // client keeps running but this listener no longer receives results.
            if (mListiner != null) {
                boolean stop = mListiner.sendLocation(location.getCity(), location.getAddrStr(), location.getLatitude(), location.getLongitude(), location.getDistrict());
                mClient.unRegisterLocationListener(this);
                if (stop) {
                    mClient.stop();
                }
            } else {
                mClient.unRegisterLocationListener(this);
                mClient.stop();
            }
        }
    }

    public interface LocationListener {
        /**
         * Return true to stop the location client after this fix.
         */
        boolean sendLocation(String city, String address, double latitude, double longitude, String district);
    }
}
