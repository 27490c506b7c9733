// Stand-in for Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor, which is not served here: the
// image of a marker. The stand-in draws no map, so it only keeps the drawable resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** The drawable resource the image comes from. */
    public int getResourceId() {
        return mResourceId;
    }
}
