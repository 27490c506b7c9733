// Stand-in for Baidu search SDK's com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener, which is
// not served here: receives a PoiSearch's answers, on the main thread.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
