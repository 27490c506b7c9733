// Stand-in for Baidu search SDK's address entry of a POI search answer (PoiResult.getAllAddr()), which
// is not served here: an address (rather than a place) that matched the keyword.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiAddrInfo {

    public String name;
    public String address;
    public LatLng location;
}
