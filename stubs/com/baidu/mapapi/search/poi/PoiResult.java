// Stand-in for Baidu search SDK's com.baidu.mapapi.search.poi.PoiResult, which is not served here: the
// answer to a POI search, the places found (getAllPoi()) and the addresses found (getAllAddr()). The
// stand-in finds places only, so getAllAddr() is always empty; on no match both lists are empty and
// error is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

    List<PoiInfo> allPoi = new ArrayList<>();
    List<PoiAddrInfo> allAddr = new ArrayList<>();

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public List<PoiAddrInfo> getAllAddr() {
        return allAddr;
    }
}
