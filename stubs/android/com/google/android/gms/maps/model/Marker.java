/*
 * Stand-in for Google Maps' marker (the served Maps SDK works only through Google Play services
 * on a device). Keeps its position; nothing is drawn. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }
}
