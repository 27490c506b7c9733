// Stand-in for Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCoder, which is not served here.
// It answers over the stand-in's small list of places (search.core.Places, from places.json): a
// reverse geocode gives the address of the place nearest the point (none further than 30 km) and the
// places within 3 km as its POIs, nearest first (at least that nearest place). Like the SDK, the answer reaches the listener later,
// posted to the main looper; after destroy() no answer is delivered.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    /** At most this many POIs come with a reverse geocode. */
    private static final int MAX_POIS = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;
    private boolean mDestroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /** False (and no answer) when the option has no point or this coder was destroyed. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (mDestroyed || option == null || option.mLocation == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.mLocation;
        Places.Place nearest = Places.nearest(option.mLocation);
        if (nearest == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.address = nearest.address;
            result.addressDetail.province = nearest.province;
            result.addressDetail.city = nearest.city;
            result.addressDetail.district = nearest.district;
            result.addressDetail.street = nearest.street;
            result.addressDetail.streetNumber = nearest.streetNumber;
            for (Places.Place place : Places.nearby(option.mLocation, MAX_POIS)) {
                result.poiList.add(place.toPoiInfo());
            }
            if (result.poiList.isEmpty()) {
                result.poiList.add(nearest.toPoiInfo());
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
