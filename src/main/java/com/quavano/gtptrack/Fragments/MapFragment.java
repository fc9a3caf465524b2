/*
 * Shows the user's vehicles as markers on a Google map and moves the camera to follow them or the
 * device. Vehicle data comes from the GTHelper singleton. updateVehicles is the one path that
 * syncs markers with helper.vehicleList and then applies the camera rule. It runs when the map
 * becomes ready, when vehicle data changes, when the map screen (number 1) is shown, and when a
 * toggle or menu item changes a setting. Device fixes arrive through the fused location client
 * from onResume until onPause, once location is permitted, and go to onLocationChanged, which
 * applies the same camera rule driven by autoZoomEnabled and zoomToUserLocation in
 * helper.settings.
 */
package com.quavano.gtptrack.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quavano.gtptrack.MainActivity;
import com.quavano.gtptrack.Model.Entities.Vehicle;
import com.quavano.gtptrack.Model.GTHelper;
import com.quavano.gtptrack.Model.ScreenUpdateListener;
import com.quavano.gtptrack.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapFragment extends Fragment implements OnMapReadyCallback,
        GTHelper.VehicleDataUpdateListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowCloseListener, LocationListener {

    /**
     * Markers by vehicle id, created lazily by updateVehicles and set back to null when the marker
     * style changes so every marker is rebuilt; autoZoom reads it for the bounds.
     */
    private HashMap<Integer, Marker> markers = null;

    /**
     * Null until onMapReady; updateVehicles and autoZoom return early while it is null.
     */
    private GoogleMap map;

    /**
     * Selects the marker style: false uses each vehicle's downloaded icon, true uses a fixed
     * drawable rotated to the vehicle's track; flipped only by the menu toggle.
     */
    private boolean trackIcon = false;

    /**
     * Latest device position, null until the first fix; used for following the user and as an
     * extra point in autoZoom.
     */
    private LatLng currentPosition;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    private ToggleButton bnAutoZoom;
    private ToggleButton bnCurrentLocation;

    /**
     * Request code sent with the location permission request so the result can be matched to it.
     */
    public static int GPT_PERMISSION_LOCATION = 999;

    /**
     * Holds each Picasso Target until its load succeeds or fails, since Picasso keeps only a weak
     * reference to targets and an unreferenced one could be collected before the icon arrives.
     */
    final List<Target> targets = new ArrayList<>();

    /**
     * The listeners registered in onCreateView, removed again in onDestroyView.
     */
    private ScreenUpdateListener screenUpdateListener;
    private GTHelper.VehicleDataUpdateListener vehicleUpdateListener;


    public MapFragment() {
        // Required empty public constructor
    }


    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        map = null;

        setHasOptionsMenu(true);
        getActivity().setTitle("Tracking");

        // The client, request and callback are only built here; updates start in onResume.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for high-accuracy fixes about every 12 seconds, accepting them as often as once per
        // second when they are available sooner.
        mLocationRequest.setInterval(12000);
        mLocationRequest.setFastestInterval(1000);

        // Forwards every fix in a batch, in list order, to onLocationChanged, so the camera rule
        // ends on the last fix of the batch.
        mLocationCallback = new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    onLocationChanged(location);
                }
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_map, container, false);
        final MainActivity mainActivity = (MainActivity)getActivity();

        // Reapplies map settings each time the map screen (index 1) is shown, since traffic
        // display and map type may have changed while this screen was hidden; nothing happens
        // before the map is ready.
        screenUpdateListener = new ScreenUpdateListener() {
            @Override
            public void onScreenChanged(int currentScreen) {
                if (currentScreen == 1) {
                    Log.d("GPT", "Map Fragment: map screen active");

                    if (null != map) {
                        updateVehicles();

                        GTHelper gtHelper = GTHelper.getInstance();

                        map.setTrafficEnabled(gtHelper.settings.isMapTrafficDisplayed);

                        // Both permissions must already be granted; otherwise the my-location
                        // layer stays as it was and no last location is fetched.
                        if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            map.setMyLocationEnabled(true);

                            // Seeds the camera rule with the last known fix instead of waiting for
                            // the next update.
                            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // Got last known location. In some rare situations this can be null.
                                    if (location != null) {
                                        // Logic to handle location object
                                        onLocationChanged(location);
                                    }
                                }
                            });
                        }

                        map.setBuildingsEnabled(true);

                        // As in onMapReady, 5 is the custom style on the normal map; another
                        // type clears the style. A map type of 0 leaves the current type unchanged.
                        if (gtHelper.settings.mapType == 5) {
                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_default));
                        }
                        else if (gtHelper.settings.mapType != 0) {
                            map.setMapType(gtHelper.settings.mapType);
                            map.setMapStyle(null);
                        }

                    }

                }
            }
        };
        mainActivity.addScreenUpdateListener(screenUpdateListener);

        SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager()
                .findFragmentById(R.id.map);

        // onMapReady runs later, so code below must not assume map is set.
        mapFragment.getMapAsync(MapFragment.this);

        final GTHelper helper = GTHelper.getInstance();

        // A separate registration from the fragment's own listener interface; each notification
        // runs updateVehicles.
        vehicleUpdateListener = new GTHelper.VehicleDataUpdateListener() {
            @Override
            public void onVehiclesChanged() {
                updateVehicles();

            }
        };
        helper.addVehicleUpdateListener(vehicleUpdateListener);

        bnAutoZoom = view.findViewById(R.id.bn_Autozoom);
        bnCurrentLocation = view.findViewById(R.id.bn_CurrentLocation);

        // Shared handler for both toggles: it writes the toggle's checked state into
        // helper.settings, re-runs updateVehicles so the camera rule takes effect at once, then
        // saves the settings.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == bnAutoZoom.getId()) {

                    if (bnAutoZoom.isChecked()) {
                        Toast.makeText(v.getContext(), "Autozoom to vehicles enabled", Toast.LENGTH_SHORT).show();
                        helper.settings.autoZoomEnabled = true;
                    }
                    else {
                        Toast.makeText(v.getContext(), "Autozoom to vehicles disabled", Toast.LENGTH_SHORT).show();
                        helper.settings.autoZoomEnabled = false;
                    }

                    updateVehicles();

                }
                else if (v.getId() == bnCurrentLocation.getId()) {

                    if (bnCurrentLocation.isChecked()) {
                        Toast.makeText(v.getContext(), "Track current location enabled", Toast.LENGTH_SHORT).show();
                        helper.settings.zoomToUserLocation = true;
                    }
                    else {
                        Toast.makeText(v.getContext(), "Track current location disabled", Toast.LENGTH_SHORT).show();
                        helper.settings.zoomToUserLocation = false;
                    }

                    updateVehicles();

                }

                helper.saveSettings(v.getContext());
            }

        };


        bnAutoZoom.setOnClickListener(onClickListener);
        bnCurrentLocation.setOnClickListener(onClickListener);

        // Buttons start from the saved settings; setChecked does not fire the click listener, so
        // nothing is saved here.
        bnCurrentLocation.setChecked(helper.settings.zoomToUserLocation);
        bnAutoZoom.setChecked(helper.settings.autoZoomEnabled);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // From here on fixes keep arriving at mLocationCallback, until onPause.
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).removeScreenUpdateListener(screenUpdateListener);
        GTHelper.getInstance().removeVehicleUpdateListener(vehicleUpdateListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.vehicle_map_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.toggleMarkers:

                // The menu icon shows the style being left: entering track mode shows default_car,
                // leaving it shows cartopdown.
                if (!trackIcon) {

                    item.setIcon(R.drawable.default_car);
                } else {

                    item.setIcon(R.drawable.cartopdown);
                }

                // Removes every marker from the map and drops the cache so updateVehicles
                // recreates all selected vehicles' markers in the new style; before the map is
                // ready there are none.
                if (map != null) {
                    map.clear();
                }
                markers = null;

                trackIcon = !trackIcon;

                updateVehicles();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onVehiclesChanged() {
        Log.d("GTP", "MAP: onVehiclesChanged");

        updateVehicles();
    }

    /**
     * Reached from the fused location callback and the last-location lookup. Auto-zoom takes
     * precedence: with both settings on, the camera fits all markers plus this position; with only
     * follow-location on, it centres here at the current zoom; with neither, the camera stays put.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentPosition = new LatLng(location.getLatitude(), location.getLongitude());

        GTHelper gtHelper = GTHelper.getInstance();

        if (gtHelper.settings.autoZoomEnabled) {
            autoZoom(gtHelper.settings.zoomToUserLocation);
        }
        else if (gtHelper.settings.zoomToUserLocation) {
            // A fix can arrive before onMapReady; updateVehicles applies the rule once it runs.
            if (currentPosition != null && map != null) {
                //set map
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        currentPosition, map.getCameraPosition().zoom));
            }
        }
    }

    /**
     * Unused LocationListener callbacks: positions arrive through the fused client, not a
     * provider.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        final GTHelper gtHelper = GTHelper.getInstance();

        map = googleMap;

        map.setTrafficEnabled(gtHelper.settings.isMapTrafficDisplayed);

        UiSettings mapSettings = map.getUiSettings();
        // Rotation gestures are off so the map stays north-up.
        mapSettings.setRotateGesturesEnabled(false);

        if (gtHelper.settings.mapType == 5) {  //Custom style on top of the normal map

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMapStyle(MapStyleOptions
                    .loadRawResourceStyle(getContext(),R.raw.map_default));
        }
        else {
            // Any value other than 5 goes to setMapType unchanged.
            map.setMapType(gtHelper.settings.mapType);
        }

        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }
        else {
            // Without both permissions the request is made and the my-location layer stays off
            // here; the screen listener turns it on later once both are granted.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    GPT_PERMISSION_LOCATION);
        }

        // Returning a full view from getInfoWindow replaces the whole info window, so
        // getInfoContents is not used. The vehicle is found by matching the marker tag, set to the
        // vehicle id in updateVehicles, against helper.vehicleList.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.vehicle_info_contents, null);

                ImageView iconView = view.findViewById(R.id.vehicle_icon);

                TextView batteryVoltageLabel = view.findViewById(R.id.battery_voltage_label);
                ImageView movingIcon = view.findViewById(R.id.tracking_icon);
                TextView movingLabel = view.findViewById(R.id.tracking_label);
                TextView registrationLabel = view.findViewById(R.id.registration_label);
                TextView carNameLabel = view.findViewById(R.id.car_name_label);
                TextView locationLabel = view.findViewById(R.id.location_label);
                TextView dateUpdatedLabel = view.findViewById(R.id.date_updated_label);
                ImageView ignOnIcon = view.findViewById(R.id.ign_on_icon);
                ImageView stoppedIcon = view.findViewById(R.id.speed_icon);
                ImageView warningIcon = view.findViewById(R.id.warning_icon);

                GTHelper helper = GTHelper.getInstance();

                Vehicle selectedVehicle = null;

                for (int i = 0; i < helper.vehicleList.size(); ++i) {

                    Vehicle vehicle = helper.vehicleList.get(i);

                    if (vehicle.getVehicleId() == ((Integer)marker.getTag()).intValue()) {
                        selectedVehicle = vehicle;
                        break;
                    }
                }

                // A refresh may have dropped the marker's vehicle: no window then.
                if (selectedVehicle == null) {
                    return null;
                }

                batteryVoltageLabel.setText(String.format("%.1f", selectedVehicle.getVolts()));

                // Stopped: the ignition value picks the icon, 1 showing ignition on and anything
                // else the stopped icon. Moving: the arrow is rotated by the track value, read by
                // setRotation as degrees, e.g. speed 40 and track 90 show "40" with the arrow
                // turned 90 degrees.
                if (selectedVehicle.getSpd() == 0) {
                    movingIcon.setVisibility(View.INVISIBLE);
                    movingLabel.setVisibility(View.INVISIBLE);

                    if (selectedVehicle.getIgnition() == 1) {
                        ignOnIcon.setVisibility(View.VISIBLE);
                        stoppedIcon.setVisibility(View.INVISIBLE);
                    } else {
                        stoppedIcon.setVisibility(View.VISIBLE);
                        ignOnIcon.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    movingIcon.setVisibility(View.VISIBLE);
                    movingLabel.setVisibility(View.VISIBLE);
                    movingIcon.setRotation(selectedVehicle.getTrk());

                    // The warning icon is set only in the moving branch; when stopped it keeps its
                    // layout default.
                    warningIcon.setVisibility(View.INVISIBLE);
                    ignOnIcon.setVisibility(View.INVISIBLE);
                    stoppedIcon.setVisibility(View.INVISIBLE);
                }


                movingLabel.setText(String.format("%d", selectedVehicle.getSpd()));

                registrationLabel.setText(selectedVehicle.getRegistration());
                carNameLabel.setText(selectedVehicle.getName());
                locationLabel.setText(selectedVehicle.getReverseGeocode());
                dateUpdatedLabel.setText(String.format("Last Update: %s on %s", selectedVehicle.getTimeDisplay(), selectedVehicle.getDateDisplay()));

                return view;

            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

        });

        // onMarkerClick returns false, so the map keeps its default behaviour of showing the info
        // window and centring on the marker.
        map.setOnMarkerClickListener(this);

        map.setOnInfoWindowClickListener(this);


        map.setOnInfoWindowCloseListener(this);

        //centre map
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.00366, -2.547855), 5));

        // Builds the markers now in case vehicle data arrived before the map was ready.
        updateVehicles();

    }



    /**
     * Syncs markers with helper.vehicleList, then applies the camera rule. The markers map is
     * created before the early return so later callers always find it non-null.
     */
    private void updateVehicles() {
        GTHelper helper = GTHelper.getInstance();

        if (null == markers) {
            markers = new HashMap<Integer, Marker>();
        }

        // With no map or no vehicles there is nothing to draw and the camera is left alone.
        if (map == null || helper.vehicleList == null || helper.vehicleList.isEmpty()) {
            return;
        }

        for (Vehicle vehicle : helper.vehicleList) {

            if (markers.containsKey(vehicle.getVehicleId())) {
                //We have a marker so just update its visibility and location
                Marker marker = markers.get(vehicle.getVehicleId());

                // An unselected vehicle's marker is hidden, not removed, so it keeps its last
                // position and is reused if the vehicle is selected again.
                if (!vehicle.isSelected) {
                    marker.setVisible(false);
                    continue;
                }

                marker.setVisible(true);

                marker.setPosition(vehicle.getLatLng());
            }
            else if (vehicle.isSelected) {
                //Create a marker
                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.default_car))
                        .anchor(.5f, .5f)
                        .position(vehicle.getLatLng());

                // New markers start with the default_car icon centred on the position; only
                // selected vehicles get one.
                final Marker marker = map.addMarker(markerOptions);
                // The tag is the key the info window uses to find the vehicle.
                marker.setTag(vehicle.getVehicleId());

                // Vehicles without an icon URL keep default_car, even in track mode.
                if (null != vehicle.getIconUrl() && vehicle.getIconUrl().length() > 0) {
                    //we have an icon for this type
                    try {
                        Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                // Every loaded icon is scaled to 100 by 100 pixels before it
                                // replaces the marker's icon.
                                Bitmap b = Bitmap.createScaledBitmap(bitmap, 100, 100, false);

                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(b));

                                targets.remove(this); // release the reference kept while loading

                                Log.e("vehicle marker image", "Bitmap Loaded...");

                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {

                                targets.remove(this);

                                Log.e("vehicle marker image", "Bitmap Failed...");
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                Log.e("vehicle marker image", "Loading image...");
                            }
                        };

                        targets.add(target);

                        // Track mode loads the fixed drawable and rotates the marker to the track
                        // once, at creation; later updates only move the marker.
                        if (trackIcon) {
                            Picasso.with(getContext()).load(R.drawable.cartopdown).into(target);
                            marker.setRotation(vehicle.getTrk());
                        }
                        else {
                            // Icon URLs are URL-decoded as UTF-8 before loading; UTF-8 is always
                            // supported, so the catch is not reached in practice.
                            Picasso.with(getContext()).load(URLDecoder.decode(vehicle.getIconUrl(), "UTF-8")).into(target);
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                //add to dictionary
                markers.put(vehicle.getVehicleId(), marker);

            } //isSelected
        }

        // Same camera rule as onLocationChanged.
        GTHelper gtHelper = GTHelper.getInstance();

        if (gtHelper.settings.autoZoomEnabled) {
            autoZoom(gtHelper.settings.zoomToUserLocation);
        }
        else if (gtHelper.settings.zoomToUserLocation) {
            if (currentPosition != null) {
                //set map
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        currentPosition, map.getCameraPosition().zoom));
            }
        }
    }

    private void startLocationUpdates() {

        // Without both permissions the request throws; onMapReady asks for them, and onResume
        // runs again once the user has answered.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // A null Looper delivers callbacks on the calling thread's looper, here the main thread
        // from onResume.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback,
                null /* Looper */);
    }

    //Move the camera to fit all vehicle markers, optionally including the current position
    private void autoZoom(boolean includeCurrentPosition) {
        // Any exception while fitting the camera is logged and ignored, so a camera failure never
        // interrupts marker updates.
        try {

            if (null == map || isDetached()) {
                return;
            }

            // getView below needs the fragment still attached.
            if (!isAdded()) return;

            int count = 0;

            if (markers != null) {
                // Counts all cached markers, hidden ones too; only the visible ones go into the
                // bounds below.
                count = markers.size();
            }

            if (count == 0 && currentPosition == null) {
                return;
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (includeCurrentPosition && currentPosition != null) {
                builder.include(currentPosition);
            }

            if (markers != null && markers.size() > 0) {
                for (Marker record : markers.values()) {
                    // Hidden markers belong to unfollowed vehicles and stay out of the bounds.
                    if (record.isVisible()) {
                        builder.include(record.getPosition());
                    }
                }
            }

            // If no point was included, for example no markers and the current position excluded,
            // build throws and the outer catch logs it.
            LatLngBounds bounds = builder.build();

            int width = getView().getWidth();
            int height = getView().getHeight();
            // For example, a 1080-pixel-wide view gives 108 pixels of padding on every side.
            int padding = (int) (width*0.10); // offset from edges of the map, 10% of the view width

            try {
                // With an explicit size this works before layout, but throws if the padding leaves
                // no room, e.g. a zero-size view; the inner catch logs that.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

                map.animateCamera(cu);
            }
            catch (Exception e) {
                Log.d("ContentValues", e.getMessage());
            }

        }
        catch (Exception e) {
            Log.d("ContentValues", e.getMessage());
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onInfoWindowClose(Marker marker) {

    }
}
