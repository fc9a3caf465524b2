/*
 * Stand-in for Google Play services' Marker: shown on the plain map as its icon's view. Without
 * an icon it shows the platform's star in place of the default pin.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.widget.ImageView;

public final class Marker {
    private final ImageView view;
    private LatLng position;
    private Object tag;

    public Marker(ImageView view, MarkerOptions options) {
        this.view = view;
        position = options.getPosition();
        setIcon(options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.fromResource(android.R.drawable.star_big_on));
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        view.requestLayout();
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIcon(BitmapDescriptor icon) {
        icon.applyTo(view);
    }

    public void setRotation(float rotation) {
        view.setRotation(rotation);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
