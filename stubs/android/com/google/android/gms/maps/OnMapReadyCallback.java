/*
 * Stand-in for Google Maps' map-ready callback (the served Maps SDK works only through Google
 * Play services on a device).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
