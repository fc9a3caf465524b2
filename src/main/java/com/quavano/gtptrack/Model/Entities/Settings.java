/*
 * Keeps the app settings and turns them into a JSON string and back with Gson. The no-argument
 * constructor sets the defaults, and Gson calls it when reading, so keys missing from the stored
 * JSON keep those defaults.
 */
package com.quavano.gtptrack.Model.Entities;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

/**
 * Entity for saving app settings
 */
public class Settings {

    public String userName;
    public String password;
    public Boolean autoZoomEnabled;
    public Boolean zoomToUserLocation;
    public boolean isMap3D;
    public boolean isMapTrafficDisplayed;
    public int mapType;
    public ArrayList<String> selectedVehicles;
    public boolean firstLogin;

    // set defaults
    public Settings() {
        // The chained assignment sets both Boolean flags to true.
        zoomToUserLocation = autoZoomEnabled = true;
        isMap3D = false;
        isMapTrafficDisplayed = false;
        mapType = GoogleMap.MAP_TYPE_NORMAL;
        selectedVehicles = new ArrayList<String>();
        firstLogin = true;
    }

    public String toJSON()  {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this, Settings.class);
    }

    /**
     * Gson returns null for null or empty input, so callers must check the result before using it.
     */
    public static Settings fromJSON(String json)    {
        Gson gson = new Gson();
        return gson.fromJson(json, Settings.class);
    }
}
