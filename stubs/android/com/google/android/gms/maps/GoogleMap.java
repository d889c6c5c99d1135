/*
 * Stand-in for Google Maps' GoogleMap (the served Maps SDK works only through Google Play
 * services on a device). Keeps the camera position (starting at 0,0) and the camera-move
 * listener. animateCamera moves the camera on the next turn of the main looper, as
 * an animation would, and then tells the listener. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraMoveListener onCameraMoveListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public void animateCamera(CameraUpdate update) {
        new Handler(Looper.getMainLooper()).post(() -> {
            cameraPosition = new CameraPosition(update.target, update.zoom);
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
        });
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }
}
