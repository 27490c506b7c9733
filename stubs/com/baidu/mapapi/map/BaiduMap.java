// Stand-in for Baidu map SDK's com.baidu.mapapi.map.BaiduMap, which is not served here: the map of a
// MapView. The stand-in draws nothing; it keeps the map's status (centre and zoom), the limits set on
// it and the markers added to it. A status change (setMapStatus / animateMapStatus) is applied at
// once, kept within the limits, and reported to the OnMapStatusChangeListener at once (start, change,
// finish). Setting limits moves the centre into them without a report.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 21;

    /** Told when the map's status changes. */
    public interface OnMapStatusChangeListener {

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private LatLngBounds mLimits;
    private final List<Overlay> mOverlays = new ArrayList<>();
    private OnMapStatusChangeListener mOnMapStatusChangeListener;

    BaiduMap() {
    }

    public final MapStatus getMapStatus() {
        return mStatus;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        MapStatus status = limit(update.applyTo(mStatus));
        OnMapStatusChangeListener listener = mOnMapStatusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(mStatus);
        }
        mStatus = status;
        if (listener != null) {
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }

    /** The stand-in does not animate: the same as setMapStatus. */
    public final void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /** The centre can no longer leave these bounds; it moves into them now if it is outside. */
    public final void setMapStatusLimits(LatLngBounds bounds) {
        mLimits = bounds;
        mStatus = limit(mStatus);
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mOnMapStatusChangeListener = listener;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        mOverlays.add(overlay);
        return overlay;
    }

    /** The markers whose position lies in the bounds, in the order they were added. */
    public final List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : mOverlays) {
            if (overlay instanceof Marker && bounds != null && bounds.contains(((Marker) overlay).getPosition())) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** Removes every marker. */
    public final void clear() {
        mOverlays.clear();
    }

    private MapStatus limit(MapStatus status) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, status.zoom));
        LatLng target = status.target;
        if (mLimits != null) {
            double lat = Math.max(mLimits.southwest.latitude, Math.min(mLimits.northeast.latitude, target.latitude));
            double lng = Math.max(mLimits.southwest.longitude, Math.min(mLimits.northeast.longitude, target.longitude));
            target = new LatLng(lat, lng);
        }
        return new MapStatus(target, zoom);
    }
}
