// Stand-in for Baidu map SDK's com.baidu.mapapi.map.Overlay, which is not served here: a thing added to
// a map, as BaiduMap.addOverlay returns it.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
