/*
 * Stand-in for Google Maps' MapView (the served Maps SDK draws and answers only through Google
 * Play services on a device, so the map would never arrive). A plain FrameLayout for layouts;
 * getMapAsync hands its GoogleMap to the callback on the main looper, as the real one does once
 * the map is ready. No tiles are drawn. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    // The lifecycle calls the activity forwards: nothing to load or release without tiles.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
