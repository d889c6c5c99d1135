/*
 * Stand-in for Google Maps' UI settings (the served Maps SDK works only through Google Play
 * services on a device). No controls are drawn, so the setters do nothing. Only the members the
 * app calls.
 */
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
