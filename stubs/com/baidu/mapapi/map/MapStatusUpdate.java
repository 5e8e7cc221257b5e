// Stand-in for the Baidu map SDK's MapStatusUpdate: a new status, or bounds the map is to fit.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    MapStatus applyTo(MapStatus current) {
        if (status != null) {
            return status;
        }
        if (bounds.northeast == null) {
            return current;
        }
        // The zoom at which the larger span fills one 256-px world tile width, within 3..21.
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = span <= 0 ? 21f : (float) Math.max(3, Math.min(21, Math.log(360 / span) / Math.log(2)));
        return new MapStatus(bounds.getCenter(), zoom);
    }
}
