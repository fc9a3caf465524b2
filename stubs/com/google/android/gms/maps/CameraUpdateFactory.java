/*
 * Stand-in for Google Play services' CameraUpdateFactory, on the plain map's linear projection:
 * at zoom z a degree of latitude or longitude spans 256 * 2^z / 360 pixels.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }

    /** The highest zoom at which the bounds fit the size less the padding, centred on them. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        int innerWidth = width - 2 * padding;
        int innerHeight = height - 2 * padding;
        if (innerWidth <= 0 || innerHeight <= 0) {
            throw new IllegalStateException("No room for the bounds in " + width + "x" + height + " less padding " + padding);
        }
        double degrees = Math.max((bounds.northeast.longitude - bounds.southwest.longitude) / innerWidth,
                (bounds.northeast.latitude - bounds.southwest.latitude) / innerHeight);
        float zoom = degrees == 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.log(360 / (256 * degrees)) / Math.log(2));
        return newLatLngZoom(bounds.getCenter(), zoom);
    }
}
