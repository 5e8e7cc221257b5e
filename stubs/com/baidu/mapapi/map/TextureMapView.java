// Stand-in for the Baidu map SDK's TextureMapView: the same plain map view as MapView (one layout serves both casts).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {
    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
