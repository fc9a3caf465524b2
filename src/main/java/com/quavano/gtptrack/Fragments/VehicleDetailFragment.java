/*
 * Shows a map plus a horizontal, snapping carousel built from GTHelper.vehicleList, and keeps the
 * map centred on whichever vehicle the carousel settles on. The map arrives asynchronously:
 * onMapReady applies the saved traffic and map-type settings, stores the map, then calls
 * followSelectedVehicle. followSelectedVehicle returns early while the map is null, so whichever
 * comes first, map readiness or the first carousel selection, the camera still ends on
 * currentVehicle. Each follow clears the map, adds one marker, loads the vehicle's icon with
 * Picasso in the background and animates the camera. The changeView menu item reports to the host
 * through OnVehicleDetailFragmentListener.onViewChanged(false).
 */
package com.quavano.gtptrack.Fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.quavano.gtptrack.Adapters.MyVehicleDetailRecyclerViewAdapter;
import com.quavano.gtptrack.Model.Entities.Vehicle;
import com.quavano.gtptrack.Model.GTHelper;
import com.quavano.gtptrack.R;
import com.quavano.gtptrack.SnapHelperOneByOne;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A Vehicle Detail display fragment containing a map and details for a Single Vehicle.
 * Activities containing this fragment MUST implement the {@link OnVehicleDetailFragmentListener} interface.
 */
public class VehicleDetailFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Set in onAttach and cleared in onDetach; onOptionsItemSelected checks it for null before
     * use.
     */
    private OnVehicleDetailFragmentListener mListener;
    /**
     * Stays null when vehicleList is empty, since no adapter is built; followSelectedVehicle then
     * shows its fallback wide view.
     */
    private Vehicle currentVehicle;
    private GTHelper helper;
    private MyVehicleDetailRecyclerViewAdapter vehicleDetailAdapter;
    /**
     * Null until onMapReady runs; both followSelectedVehicle and the drag handler test for that.
     */
    private GoogleMap map;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Keeps the latest marker icon's Picasso target, which Picasso holds only weakly.
     */
    private Target markerTarget;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment VehicleDetailFragment.
     */
    public static VehicleDetailFragment newInstance() {
        // The arguments bundle is empty; no arguments are read back.
        VehicleDetailFragment fragment = new VehicleDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public VehicleDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the changeView item never appears.
        setHasOptionsMenu(true); // enable menu button
        getActivity().setTitle("Vehicle Details");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view =  inflater.inflate(R.layout.fragment_vehicle_detail, container, false);

        helper = GTHelper.getInstance();

        // The map fragment sits inside this fragment's layout, so it is found through the child
        // fragment manager. getMapAsync later calls onMapReady on this fragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        RecyclerView recyclerView = view.findViewById(R.id.list);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);

        // set up the RecyclerView
        if (!helper.vehicleList.isEmpty()) {
            // The adapter, snapping and scroll handling are set up only for a non-empty list.
            // Otherwise the RecyclerView has no adapter and currentVehicle stays null.
            vehicleDetailAdapter = new MyVehicleDetailRecyclerViewAdapter(helper.vehicleList);

            // add the adapter to the recyclerview
            recyclerView.setAdapter(vehicleDetailAdapter);

            //snap and scroll to vehicle
            final LinearSnapHelper snapHelper = new SnapHelperOneByOne();
            // The snap helper stops each scroll with one item aligned; SETTLING below asks it
            // which item that will be.
            snapHelper.attachToRecyclerView(recyclerView);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // Half the screen width as padding on each side lets the first and last cards scroll
            // to the centre. For example, a 1080-pixel-wide screen gives 540 pixels of padding
            // left and right.
            int padding = width/2;

            recyclerView.setPadding(padding,0,padding,0);

            // The list is moved to the same position used for currentVehicle below, so carousel
            // and map start on the same vehicle.
            recyclerView.scrollToPosition(vehicleDetailAdapter.getItemPosition(0));
            recyclerView.smoothScrollToPosition(vehicleDetailAdapter.getItemPosition(0));

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Only dragging and settling are handled; the idle state leaves the map as it
                    // is.
                    switch(newState){
                        // Zoom level 5 gives an overview while dragging, once the map is ready.
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            // zoom the map out over the current vehicle while the user drags
                            if (VehicleDetailFragment.this.map != null) {
                                // This zooms out around currentVehicle, which is still the last
                                // settled vehicle and not the card under the finger.
                                VehicleDetailFragment.this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentVehicle.getLatLng(), 5));
                            }
                            break;

                        case RecyclerView.SCROLL_STATE_SETTLING:
                            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                            // With zero velocities the snap helper reports the position it will
                            // settle on, and that adapter item becomes the new currentVehicle.
                            int pos = snapHelper.findTargetSnapPosition(manager,0,0);
                            VehicleDetailFragment.this.currentVehicle = vehicleDetailAdapter.getItem(pos);

                            // follow the new selected vehicle now its centred of the users screen
                            followSelectedVehicle();

                            break;
                    }
                }
            });

            // set current vehicle to the first in the list
            currentVehicle = vehicleDetailAdapter.getItem(vehicleDetailAdapter.getItemPosition(0));
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.vehicle_detail_menu, menu); // add the menu to the view
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle presses on the action bar items
        switch (menuItem.getItemId()) {
            case R.id.changeView:
                if(mListener != null) {
                    // false is passed here, while the list screen's gotoMap item passes true.
                    mListener.onViewChanged(false); // change the view
                }
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host does not implement the callback interface.
        if (context instanceof OnVehicleDetailFragmentListener) {
            mListener = (OnVehicleDetailFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnVehicleDetailFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        GTHelper helper = GTHelper.getInstance();

        // Traffic follows the saved setting from the settings screen.
        googleMap.setTrafficEnabled(helper.settings.isMapTrafficDisplayed);

        UiSettings settings = googleMap.getUiSettings();
        settings.setRotateGesturesEnabled(false);

        googleMap.setMapType(helper.settings.mapType);

        // map themes
        if(helper.settings.mapType == 5) {
            // set default map theme
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Type 5 is not one of GoogleMap's map types, so a normal map is drawn and the raw
            // style resource supplies the theme.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(),R.raw.map_default));
        } else {
            googleMap.setMapType(helper.settings.mapType);
        }

        // Stored before following, because followSelectedVehicle returns early while this field is
        // null.
        this.map = googleMap;

        // follow selected vehicle once if one is selected
        followSelectedVehicle();
    }

    /**
     * Needs the map: before onMapReady it returns without doing anything. With a located vehicle
     * it clears the map, adds one marker, starts an icon load and zooms in. Otherwise it clears
     * the map and shows a wide fallback view.
     */
    public void followSelectedVehicle() {
        CameraUpdate newPos = null;

        // Before the map is ready there is nothing to move; onMapReady follows the vehicle then.
        if (this.map == null) {
            return;
        }

        if(currentVehicle != null && currentVehicle.getLatLng() != null) {
            // Clearing first removes the previous vehicle's marker, so only the current one is
            // shown.
            this.map.clear();

            MarkerOptions options = new MarkerOptions().position(currentVehicle.getLatLng());
            // Kept final so the asynchronous Picasso callback can replace this marker's icon once
            // the bitmap arrives.
            final Marker marker = this.map.addMarker(options);

            // add image to marker if available
            if(currentVehicle.getIconUrl() != null && currentVehicle.getIconUrl().length() > 0) {
                try {
                    markerTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Every icon is scaled to exactly 100x100 pixels, ignoring the source
                            // aspect ratio, with filtering off.
                            Bitmap bmp = Bitmap.createScaledBitmap (bitmap, 100, 100, false);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
                        Log.e("vehicle marker image", "Bitmap Loaded...");
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Log.e("vehicle marker image", "Bitmap Failed...");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.e("vehicle marker image", "Loading image...");
                    }
                };

                // The stored icon URL is URL-decoded as UTF-8 before loading. The checked
                // UnsupportedEncodingException is required by URLDecoder.decode and is only
                // printed.
                Picasso.with(getContext()).load(URLDecoder.decode(currentVehicle.getIconUrl(), "UTF-8")).into(markerTarget);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            double latPadding = 0.005; // keep map tight
            // The camera target is moved north of the vehicle, so its marker sits below the screen
            // centre. For example, a vehicle at latitude 51.5 gives a camera target of 51.505 at
            // zoom 14.
            newPos = CameraUpdateFactory.newLatLngZoom(new LatLng(currentVehicle.getLatLng().latitude+latPadding, currentVehicle.getLatLng().longitude), 14);
        } else {
            // Reached when there is no current vehicle or it has no position; the map is cleared
            // and zoomed out to level 4.
            this.map.clear();
            //UK
            newPos = CameraUpdateFactory.newLatLngZoom(new LatLng(54.00366, -2.547855), 4);
        }

        // Both branches set newPos, so the camera always animates to either the vehicle or the
        // fallback view.
        this.map.animateCamera(newPos);
    }

    public interface OnVehicleDetailFragmentListener {

        /**
         * The flag tells the host which view to switch to; this fragment passes false.
         */
        void onViewChanged(boolean map);
    }
}
