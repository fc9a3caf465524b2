/*
 * Stand-in for Google Play services' GoogleMap, whose renderer needs the Play services app of a
 * device. This map is plain: a coloured area (by map type, or the geometry colour of a style on a
 * normal map) where each visible marker is a small tappable view of its icon, placed by a linear
 * projection around the camera. A tap on a marker calls the marker-click listener and, when that
 * returns false, centres the marker and shows the view from the InfoWindowAdapter; a tap on that
 * view calls the info-window click listener; a tap on the map closes it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Area colours by map type, from 0 (none) to MAP_TYPE_HYBRID. */
    private static final int[] TYPE_COLORS = {0xFFFFFFFF, 0xFFF2EFE6, 0xFF2F4A2A, 0xFFC9D9A6, 0xFF4A5A3A};

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, Pin> pins = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private Integer styleColor;
    private boolean trafficEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                place();
            }
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInfoWindow();
            }
        });
        paint();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    /** An unknown type leaves the map as it is. */
    public void setMapType(int type) {
        if (type >= 0 && type < TYPE_COLORS.length) {
            mapType = type;
            paint();
        }
    }

    public boolean setMapStyle(MapStyleOptions style) {
        try {
            styleColor = style == null ? null : style.getGeometryColor();
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
        paint();
        return true;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /** The plain map draws no location dot. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The plain map draws no buildings. */
    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.requestLayout();
    }

    /** Moves at once: the plain map has no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        final Marker marker = new Marker(icon, options);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                    showInfoWindow(marker);
                }
            }
        });
        pins.put(marker, new Pin(icon, options));
        view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void clear() {
        closeInfoWindow();
        pins.clear();
        view.removeAllViews();
    }

    private void showInfoWindow(final Marker marker) {
        closeInfoWindow();
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            return;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindow = window;
        infoWindowMarker = marker;
        view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void closeInfoWindow() {
        if (infoWindow == null) {
            return;
        }
        view.removeView(infoWindow);
        infoWindow = null;
        if (infoWindowCloseListener != null) {
            infoWindowCloseListener.onInfoWindowClose(infoWindowMarker);
        }
    }

    private void paint() {
        boolean styled = styleColor != null && mapType == MAP_TYPE_NORMAL;
        view.setBackgroundColor(styled ? styleColor : TYPE_COLORS[mapType]);
    }

    /** Puts each marker view at its projected point, offset by its anchor, and the info window above its marker. */
    private void place() {
        double pixelsPerDegree = CameraUpdateFactory.pixelsPerDegree(camera.zoom);
        for (Map.Entry<Marker, Pin> entry : pins.entrySet()) {
            View icon = entry.getValue().icon;
            LatLng position = entry.getKey().getPosition();
            int x = (int) (view.getWidth() / 2 + (position.longitude - camera.target.longitude) * pixelsPerDegree
                    - entry.getValue().anchorU * icon.getMeasuredWidth());
            int y = (int) (view.getHeight() / 2 - (position.latitude - camera.target.latitude) * pixelsPerDegree
                    - entry.getValue().anchorV * icon.getMeasuredHeight());
            icon.layout(x, y, x + icon.getMeasuredWidth(), y + icon.getMeasuredHeight());
        }
        if (infoWindow != null) {
            View icon = pins.get(infoWindowMarker).icon;
            int x = (icon.getLeft() + icon.getRight() - infoWindow.getMeasuredWidth()) / 2;
            int y = icon.getTop() - infoWindow.getMeasuredHeight();
            infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), icon.getTop());
        }
    }

    /** A marker's view and the point of its icon that sits on the marker's position. */
    private static final class Pin {
        final View icon;
        final float anchorU;
        final float anchorV;

        Pin(View icon, MarkerOptions options) {
            this.icon = icon;
            anchorU = options.getAnchorU();
            anchorV = options.getAnchorV();
        }
    }
}
