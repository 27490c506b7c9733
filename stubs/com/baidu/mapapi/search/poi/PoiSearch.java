// Stand-in for Baidu search SDK's com.baidu.mapapi.search.poi.PoiSearch, which is not served here. A
// city search answers over the stand-in's small list of places (search.core.Places, from places.json):
// the places of that city (with or without its trailing "市") whose name or address holds the keyword,
// at most ten. Like the SDK, the answer reaches the listener later, posted to the main looper; after
// destroy() no answer is delivered.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

    /** The size of the one page of results that a search gives. */
    private static final int PAGE_CAPACITY = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;
    private boolean mDestroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /** False (and no answer) when the option lacks the city or the keyword, or after destroy(). */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (mDestroyed || option == null || TextUtils.isEmpty(option.mCity) || TextUtils.isEmpty(option.mKeyword)) {
            return false;
        }
        final PoiResult result = new PoiResult();
        for (Places.Place place : Places.search(option.mCity, option.mKeyword, PAGE_CAPACITY)) {
            result.allPoi.add(place.toPoiInfo());
        }
        result.error = result.allPoi.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onGetPoiResult(result);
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
