// Stand-in for Baidu map SDK's com.baidu.mapapi.map.MarkerOptions, which is not served here: describes
// a marker (its image, position and z-index) for BaiduMap.addOverlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    private BitmapDescriptor mIcon;
    private LatLng mPosition;
    private int mZIndex;

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mPosition == null) {
            throw new IllegalArgumentException("when you add marker, you must set the position");
        }
        if (mIcon == null) {
            throw new IllegalArgumentException("when you add marker, you must set the icon");
        }
        return new Marker(mPosition, mIcon, mZIndex);
    }
}
