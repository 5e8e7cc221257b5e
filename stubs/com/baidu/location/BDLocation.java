// Stand-in for the Baidu location SDK's BDLocation: one fix, taken from an Android Location, with the Geocoder's address for it if any.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {
    private final Location location;
    private final Address address;

    BDLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    // null when no geocoder knows the place
    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }
}
