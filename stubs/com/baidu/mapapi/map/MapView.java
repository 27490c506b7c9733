// Stand-in for Baidu map SDK's com.baidu.mapapi.map.MapView, which is not served here: the view that
// shows a map, usable in layout files by its class name. The stand-in renders no map (the view shows
// only its background); getMap() gives the BaiduMap that keeps the status and markers. The activity
// forwards its resume, pause and destroy to it, as the SDK asks.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private BaiduMap mMap = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The map of this view; null after onDestroy(). */
    public final BaiduMap getMap() {
        return mMap;
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    /** Releases the map: its markers go and getMap() gives null from now on. */
    public final void onDestroy() {
        if (mMap != null) {
            mMap.clear();
            mMap = null;
        }
    }
}
