// Stand-in for Baidu search SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult, which is not
// served here: the answer to a reverse geocode (point to address), with the address parts and the
// points of interest near the point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    /** The parts of an address. */
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    String address;
    AddressComponent addressDetail = new AddressComponent();
    LatLng location;
    List<PoiInfo> poiList = new ArrayList<>();

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public LatLng getLocation() {
        return location;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
