/*
 * Stand-in for Google Maps' marker options (the served Maps SDK works only through Google Play
 * services on a device). Only the members the app calls.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
