/*
 * Stand-in for Google Play services' UiSettings. The plain map has no gestures and no location
 * button, so these settings change nothing there.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
