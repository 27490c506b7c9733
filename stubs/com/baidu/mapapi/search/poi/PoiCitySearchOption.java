// Stand-in for Baidu search SDK's com.baidu.mapapi.search.poi.PoiCitySearchOption, which is not served
// here: a keyword search within one city.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

    String mCity;
    String mKeyword;

    public PoiCitySearchOption city(String city) {
        mCity = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }
}
