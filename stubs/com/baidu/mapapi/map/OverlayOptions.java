// Stand-in for Baidu map SDK's com.baidu.mapapi.map.OverlayOptions, which is not served here: what
// BaiduMap.addOverlay puts on a map (MarkerOptions is the one the app uses).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
