/*
 * Stand-in for Google Play services' fused location client: it hands on to the platform
 * LocationManager's GPS provider. Without the fine location permission the last location is
 * none, and a request for updates throws a SecurityException, as Play services does.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean permitted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public Task<Location> getLastLocation() {
        boolean permitted = permitted();
        return new Task<>(permitted, permitted ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null);
    }

    /** A null looper delivers on the calling thread's looper. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (!permitted()) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION permission to request location updates.");
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        removeLocationUpdates(callback);
        listeners.put(callback, listener);
        // Updates come only from the platform GPS provider, at the request interval with no
        // minimum distance; Play services' fused provider also draws on other sources and honours
        // priority and fastest interval, which this stub ignores.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, listener,
                looper != null ? looper : Looper.myLooper());
        return new Task<>(true, null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return new Task<>(true, null);
    }
}
