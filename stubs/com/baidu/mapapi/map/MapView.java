// Stand-in for the Baidu map SDK's MapView: an ordinary FrameLayout holding one BaiduMap, whose overlays it places where their points fall (nothing else is drawn).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    // Nothing is drawn or fetched, so there is nothing to pause or resume.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    /** Where an overlay sits: its point, and its bottom's vertical offset from it (negative is up) */
    static class Place extends LayoutParams {
        final LatLng point;
        final int yOffset;

        Place(LatLng point, int yOffset) {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.point = point;
            this.yOffset = yOffset;
        }
    }

    void show(View overlay, LatLng point, int yOffset) {
        addView(overlay, new Place(point, yOffset));
    }

    // Plain degrees, 256 px for the world's 360 at zoom 0, with the status' centre in the view's middle;
    // each overlay's bottom centre is on its point.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        MapStatus status = map.getMapStatus();
        double pxPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Place place = (Place) child.getLayoutParams();
            // Latitude maps linearly to pixels here, unlike the SDK's Mercator projection, so
            // points far from the centre sit at other heights than on the real map.
            int x = (int) Math.round((right - left) / 2.0 + (place.point.longitude - status.target.longitude) * pxPerDegree);
            int y = (int) Math.round((bottom - top) / 2.0 - (place.point.latitude - status.target.latitude) * pxPerDegree) + place.yOffset;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }
}
