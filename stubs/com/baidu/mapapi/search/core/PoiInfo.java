// Stand-in for Baidu search SDK's com.baidu.mapapi.search.core.PoiInfo, which is not served here: one
// point of interest (name, address, city and position) in a search answer.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public String city;
    public LatLng location;
}
