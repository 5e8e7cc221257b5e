// Stand-in for the photo picker's b_2 helper: b() gives the resources whose display metrics ImageUtil reads.
package com.lling.photopicker;

import android.content.res.Resources;

public class b_2 {
    public static Resources b() {
        return Resources.getSystem();
    }
}
