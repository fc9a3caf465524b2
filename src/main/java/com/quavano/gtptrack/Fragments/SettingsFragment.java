/*
 * Settings screen that reads the shared settings held by the GTHelper singleton to set its
 * switches and map-type radio buttons, and writes each user change back to helper.settings, saving
 * it at once with helper.saveSettings(getActivity()). Sign-out clears the session through
 * UserManager, opens LoginActivity and finishes the host. The host must implement
 * SettingsInteractionListener, or onAttach throws. It must also be a MainActivity, because
 * onCreateView and onDestroyView cast getActivity() to register and remove a screen listener.
 */
package com.quavano.gtptrack.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.quavano.gtptrack.LoginActivity;
import com.quavano.gtptrack.MainActivity;
import com.quavano.gtptrack.Model.GTHelper;
import com.quavano.gtptrack.Model.ScreenUpdateListener;
import com.quavano.gtptrack.Model.UserManager;
import com.quavano.gtptrack.R;
import com.google.android.gms.maps.GoogleMap;

public class SettingsFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private SettingsInteractionListener mListener;
    /**
     * Registered in onCreateView, removed again in onDestroyView.
     */
    private ScreenUpdateListener screenUpdateListener;

    private static final String TAG = SettingsFragment.class.getName();

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle stays empty; nothing in this fragment reads it.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is non-null here because onCreate runs after onAttach.
        getActivity().setTitle("Settings");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        final Switch zoomToUserLocationSwitch = rootView.findViewById(R.id.zoom_to_location_switch);
        // A click listener fires only for user taps, not for the setChecked calls that restore
        // state further down, so restoring does not save again. The Switch has already toggled
        // when onClick runs, so isChecked() holds the new value.
        zoomToUserLocationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onZoomUserLocationClick(zoomToUserLocationSwitch);
            }
        });

        final Switch zoomToVehiclesSwitch = rootView.findViewById(R.id.zoom_to_vehicles_switch);
        zoomToVehiclesSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onZoomVehiclesClick(zoomToVehiclesSwitch);
            }
        });

        final Switch showTrafficSwitch = rootView.findViewById(R.id.show_traffic_switch);
        showTrafficSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GTHelper helper = GTHelper.getInstance();
                // Same pattern as the zoom switches: copy the new checked state into the shared
                // settings, then persist.
                helper.settings.isMapTrafficDisplayed = showTrafficSwitch.isChecked();
                helper.saveSettings(getActivity());
            }
        });

        final RadioButton radioTheme = rootView.findViewById(R.id.radioTheme);
        final RadioButton radioSatellite = rootView.findViewById(R.id.radioSatellite);
        final RadioButton radioHybrid = rootView.findViewById(R.id.radioHybrid);
        final RadioButton radioTerrain = rootView.findViewById(R.id.radioTerrain);
        final RadioButton radioNormal = rootView.findViewById(R.id.radioNormal);

        RadioGroup radioGroup = rootView.findViewById(R.id.radioGroup);
        // Unlike the switch click listeners, this fires for programmatic changes too. The toggle()
        // calls that restore the saved map type below therefore also run this and save that same
        // value again.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                GTHelper helper = GTHelper.getInstance();

                // The buttons are tested in turn instead of using checkedId. If none is checked,
                // mapType keeps its old value but is still saved.
                if(radioTheme.isChecked()) {
                    helper.settings.mapType = 5; // custom themed map
                } else if (radioSatellite.isChecked()) {
                    helper.settings.mapType = GoogleMap.MAP_TYPE_SATELLITE;
                } else if (radioHybrid.isChecked()) {
                    helper.settings.mapType = GoogleMap.MAP_TYPE_HYBRID;
                } else if (radioTerrain.isChecked()) {
                    helper.settings.mapType = GoogleMap.MAP_TYPE_TERRAIN;
                } else if (radioNormal.isChecked()) {
                    helper.settings.mapType = GoogleMap.MAP_TYPE_NORMAL;
                }

                helper.saveSettings(getActivity());
            }
        });

        Button signOut = rootView.findViewById(R.id.sign_out_button); // button to sign out
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserManager userMan = new UserManager();
                // Sign out first, so LoginActivity starts with no signed-in user.
                userMan.signOut(SettingsFragment.this.getActivity());

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                // Finishing the host after starting LoginActivity removes it from the back stack,
                // so Back does not return to the signed-out screen.
                getActivity().finish();
            }
        });

        // listen for changes to the current screen
        screenUpdateListener = new ScreenUpdateListener() {
            // The callback does nothing; the listener is kept in a field only so onDestroyView can
            // remove this same instance.
            @Override
            public void onScreenChanged(int activeScreen) {
            }
        };
        ((MainActivity) getActivity()).addScreenUpdateListener(screenUpdateListener);

        // set user options ui
        GTHelper helper = GTHelper.getInstance();
        // These only ever check a switch. A false setting leaves the switch as the layout inflates
        // it.
        if(helper.settings.autoZoomEnabled) {
            zoomToVehiclesSwitch.setChecked(true);
        }
        if(helper.settings.zoomToUserLocation) {
            zoomToUserLocationSwitch.setChecked(true);
        }
        if(helper.settings.isMapTrafficDisplayed) {
            showTrafficSwitch.setChecked(true);
        }

        // A mapType matching none of these branches leaves the radio group as inflated. toggle()
        // on an unchecked RadioButton checks it, which also runs the group listener above.
        if(helper.settings.mapType == 5) {
            radioTheme.toggle();
        } else if(helper.settings.mapType == GoogleMap.MAP_TYPE_SATELLITE) {
            radioSatellite.toggle();
        } else if(helper.settings.mapType == GoogleMap.MAP_TYPE_HYBRID) {
            radioHybrid.toggle();
        } else if(helper.settings.mapType == GoogleMap.MAP_TYPE_TERRAIN) {
            radioTerrain.toggle();
        } else if(helper.settings.mapType == GoogleMap.MAP_TYPE_NORMAL) {
            radioNormal.toggle();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).removeScreenUpdateListener(screenUpdateListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host does not implement the callback interface.
        if (context instanceof SettingsInteractionListener) {
            mListener = (SettingsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SettingsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface SettingsInteractionListener {

        void onUpdateSettings();
    }


    /**
     * Called from the switch's click listener after the switch has toggled, so isChecked() is the
     * value the user just chose.
     */
    public void onZoomUserLocationClick(Switch zoomUserLocationSwitch) {
        Log.d("GTP", "onZoomUserLocationClick");
        GTHelper helper = GTHelper.getInstance();
        helper.settings.zoomToUserLocation = zoomUserLocationSwitch.isChecked();
        helper.saveSettings(getActivity());
    }

    public void onZoomVehiclesClick(Switch autoZoomSwitch) {
        Log.d("GTP", "onZoomVehiclesClick");
        GTHelper helper = GTHelper.getInstance();
        helper.settings.autoZoomEnabled = autoZoomSwitch.isChecked();
        helper.saveSettings(getActivity());
    }
}
