/*
 * Stand-in for Google Maps' camera update (the served Maps SDK works only through Google Play
 * services on a device): the target and zoom to move the camera to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
