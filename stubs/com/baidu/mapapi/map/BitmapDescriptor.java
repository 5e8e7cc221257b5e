// Stand-in for the Baidu map SDK's BitmapDescriptor: an icon given by a drawable id, a bitmap or a view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;
    private final View view;

    BitmapDescriptor(int resourceId, Bitmap bitmap, View view) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.view = view;
    }

    // The view to show on the map: the given view, else an image of the bitmap or drawable.
    View toView(Context context) {
        if (view != null) {
            return view;
        }
        ImageView image = new ImageView(context);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(resourceId);
        }
        return image;
    }
}
