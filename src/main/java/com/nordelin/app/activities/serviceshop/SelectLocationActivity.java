/*
 * Lets the user pick a point on a Google map and returns it to the caller as latitude and
 * longitude extras. A marker follows the camera's center target as the map moves, and that center
 * becomes selectedLocation, which the select button returns with RESULT_OK. The map opens at a
 * fixed start point and then moves to the device's last known location when coarse location
 * permission allows it. The activity forwards its create, resume, pause, destroy and low-memory
 * calls to the MapView.
 */
package com.nordelin.app.activities.serviceshop;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.nordelin.app.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

public class SelectLocationActivity extends AppCompatActivity {
    MapView mapView;
    GoogleMap map;
    AppCompatButton buttonSelectLocation;
    Marker mCenterMarker;
    /**
     * Stays null until the camera first moves after the map is ready.
     */
    LatLng selectedLocation;
    AppCompatImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);

        mapView = findViewById(R.id.mapView);
        buttonSelectLocation = findViewById(R.id.buttonSelectLocation);
        backIcon = findViewById(R.id.backIcon);
        // The MapView needs the saved state forwarded here before getMapAsync is used.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull GoogleMap googleMap) {
                map = googleMap;

                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setMapToolbarEnabled(false);

                // The marker starts at the camera target from before the animation. The animation
                // that follows fires camera moves, which drag the marker along to the center.
                mCenterMarker = map.addMarker(new MarkerOptions()
                        .position(map.getCameraPosition().target)
                        .title("Your servic location"));

                LatLng startLocation = new LatLng(43.856430, 18.413029);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(startLocation, 12));

                // Keep the marker in the center of the map while the camera moves
                map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        mCenterMarker.setPosition(map.getCameraPosition().target);
                        selectedLocation = mCenterMarker.getPosition();
                    }
                });
            }
        });

        buttonSelectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is picked until the map is ready and its camera has moved.
                if (selectedLocation == null) return;
                Intent intent = new Intent();
                // Both values are doubles, read by the caller under these exact keys.
                intent.putExtra("longitude", selectedLocation.longitude);
                intent.putExtra("latitude", selectedLocation.latitude);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without calling setResult, so the caller receives RESULT_CANCELED and no
                // extras.
                onBackPressed();
            }
        });

        fetchLastLocation();
    }

    private void fetchLastLocation() {

        // When permission is missing, the system request is started. Once it is granted,
        // onRequestPermissionsResult calls this method again.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showPermissionAlert();
        }

        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // The fused provider can return null when the device has no recent fix;
                        // the map then stays at the start point.
                        if (location != null) {
                            double lat = location.getLatitude();
                            double lng = location.getLongitude();

                            LatLng lastLocation = new LatLng(lat, lng);
                            // The location can arrive before the map is ready, so the camera is
                            // moved once it is.
                            mapView.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(@NonNull GoogleMap googleMap) {
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, 12));
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 123 is the request code used in showPermissionAlert, so results from other requests are
        // ignored.
        if (requestCode == 123 && grantResults.length > 0) {
            // A denial asks for the permission again while the system still shows its dialog.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showPermissionAlert();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Checked again right before reading the location, which the location call
                // requires.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                fetchLastLocation();
            }
        }
    }

    private void showPermissionAlert() {
        // The request is only made while the permission is still not granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The MapView is paused before the activity's own pause, and destroyed before the activity
        // in onDestroy.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
