// Stand-in for Baidu search SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeOption, which is not
// served here: the point that a reverse geocode looks up.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng mLocation;

    public ReverseGeoCodeOption location(LatLng location) {
        mLocation = location;
        return this;
    }
}
