/*
 * Stand-in for Google Maps' LatLng (the served Maps SDK works only through Google Play services
 * on a device). Only the members the app calls.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
