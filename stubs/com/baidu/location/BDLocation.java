// Stand-in for Baidu location SDK's com.baidu.location.BDLocation, which is not served here: one
// location fix, its point (bd09ll) and, when the client's option asks for the address, the address
// and its city and district.
package com.baidu.location;

public class BDLocation {

    private double mLatitude;
    private double mLongitude;
    private String mAddrStr;
    private String mCity;
    private String mDistrict;

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** The full address; null unless the option asked for the address. */
    public String getAddrStr() {
        return mAddrStr;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    void setAddrStr(String addrStr) {
        mAddrStr = addrStr;
    }

    void setCity(String city) {
        mCity = city;
    }

    void setDistrict(String district) {
        mDistrict = district;
    }
}
