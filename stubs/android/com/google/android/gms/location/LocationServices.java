/*
 * Stand-in for fused location's entry point (play-services-location answers only through Google
 * Play services on a device, so no location would come back). Only the members the app calls.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
