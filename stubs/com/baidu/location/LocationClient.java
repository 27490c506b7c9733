// Stand-in for Baidu location SDK's com.baidu.location.LocationClient, which is not served here. There
// is no device to locate, so a fix is built from settings (Java system properties):
//   baidu.location.lat, baidu.location.lng   the point, in degrees (default: 人民广场, 上海市黄浦区);
//   baidu.location.address, baidu.location.city, baidu.location.district
//                                            the address parts; each one not set is taken from the
//                                            nearest place of the stand-in's list (search.core.Places,
//                                            within 30 km), or stays null when none is that near.
// start() begins locating: like the SDK, the fix reaches the registered listeners later, posted to the
// main looper (again every scan span while started, when the span is 1000 ms or more). start() on a
// started client does nothing; stop() ends it and drops a fix not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String PROP_LAT = "baidu.location.lat";
    public static final String PROP_LNG = "baidu.location.lng";
    public static final String PROP_ADDRESS = "baidu.location.address";
    public static final String PROP_CITY = "baidu.location.city";
    public static final String PROP_DISTRICT = "baidu.location.district";

    /** 人民广场, 上海市黄浦区. */
    private static final double DEFAULT_LAT = 31.236951;
    private static final double DEFAULT_LNG = 121.481656;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = buildLocation();
            for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        // No device is asked, so the context is not needed.
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(mDeliver);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }

    private BDLocation buildLocation() {
        double lat = doubleProperty(PROP_LAT, DEFAULT_LAT);
        double lng = doubleProperty(PROP_LNG, DEFAULT_LNG);
        BDLocation location = new BDLocation();
        location.setLatitude(lat);
        location.setLongitude(lng);
        if (mOption.isNeedAddress) {
            Places.Place nearest = Places.nearest(new LatLng(lat, lng));
            location.setAddrStr(System.getProperty(PROP_ADDRESS, nearest == null ? null : nearest.address));
            location.setCity(System.getProperty(PROP_CITY, nearest == null ? null : nearest.city));
            location.setDistrict(System.getProperty(PROP_DISTRICT, nearest == null ? null : nearest.district));
        }
        return location;
    }

    private static double doubleProperty(String name, double defaultValue) {
        String value = System.getProperty(name);
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
