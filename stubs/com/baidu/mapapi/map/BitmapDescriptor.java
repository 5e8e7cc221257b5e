// Stand-in for the Baidu map SDK's BitmapDescriptor: an icon given by a drawable id, a bitmap or a view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {
    public final int resourceId;
    public final Bitmap bitmap;
    public final View view;

    BitmapDescriptor(int resourceId, Bitmap bitmap, View view) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.view = view;
    }
}
