// Stand-in for the Baidu map SDK's BaiduMap: shows its markers, info window and my-location point as views of its MapView, and keeps the map status and listeners.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12f);
    private OnMarkerClickListener markerClickListener;
    private View infoWindowView;
    private View myLocationView;
    private boolean myLocationEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    // A tap on the marker's icon goes to the marker click listener.
    public Marker addOverlay(MarkerOptions options) {
        // The SDK's addOverlay takes any OverlayOptions and returns an Overlay that callers cast
        // to Marker; this stub takes only MarkerOptions and returns the Marker itself.
        final Marker marker = new Marker(options);
        View icon = options.icon.toView(view.getContext());
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.show(icon, marker.getPosition(), 0);
        return marker;
    }

    // Removes the markers and the info window; the my-location point belongs to its own layer and stays.
    public void clear() {
        for (int i = view.getChildCount() - 1; i >= 0; i--) {
            if (view.getChildAt(i) != myLocationView) {
                view.removeViewAt(i);
            }
        }
        infoWindowView = null;
    }

    // One info window at a time; a tap on it goes to its listener.
    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        infoWindowView = window.bitmapDescriptor.toView(view.getContext());
        infoWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.listener != null) {
                    window.listener.onInfoWindowClick();
                }
            }
        });
        view.show(infoWindowView, window.position, window.yOffset);
    }

    public void hideInfoWindow() {
        view.removeView(infoWindowView);
        infoWindowView = null;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
        view.requestLayout();
    }

    // No animation here: the new status is in force at once.
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // The map counts as loaded once its view is attached and the main thread gets to it.
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (!enabled) {
            view.removeView(myLocationView);
            myLocationView = null;
        }
    }

    // Like the SDK, the location layer only takes data while it is enabled; it shows a plain point there.
    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            view.removeView(myLocationView);
            myLocationView = new View(view.getContext());
            myLocationView.setMinimumWidth(12);
            myLocationView.setMinimumHeight(12);
            myLocationView.setBackgroundColor(0xFF3385FF);
            view.show(myLocationView, new LatLng(data.latitude, data.longitude), 0);
        }
    }
}
