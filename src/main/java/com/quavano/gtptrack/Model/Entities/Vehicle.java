/*
 * Models one vehicle as the server sends it. Gson maps the short JSON keys onto readable fields
 * through SerializedName, the getters expose the values, and getLatLng builds a map position from
 * the two coordinates. The class has no no-argument constructor, so Gson fills the fields without
 * running any constructor, and a key missing from the JSON leaves its field null, zero or false.
 */
package com.quavano.gtptrack.Model.Entities;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * Vehicle entity for the format from the server (Parser)
 */
public class Vehicle {
    @SerializedName("id")
    private int vehicleId;

    @SerializedName("icon")
    private String iconUrl;

    @SerializedName("ignition")
    private int ignition;

    @SerializedName("name")
    private String name;

    @SerializedName("registrationno")
    private String registration;

    @SerializedName("spd")
    private int spd;

    /**
     * Time and date stay as the strings the server formatted and are never parsed here.
     */
    @SerializedName("time")
    private String timeDisplay;

    @SerializedName("date")
    private String dateDisplay;

    @SerializedName("trk")
    private int trk;

    @SerializedName("volts")
    private float volts;

    @SerializedName("info")
    private String info;

    @SerializedName("lat")
    private double latitude;

    @SerializedName("lng")
    private double longitude;

    @SerializedName("revgeo")
    private String reverseGeocode;

    /**
     * This field has no SerializedName, so Gson reads and writes it under the key "isSelected". It
     * is false when the server omits it.
     */
    public boolean isSelected; // the vehicle selected by the user

    public String getDateDisplay() {
        return dateDisplay;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIgnition() {
        return ignition;
    }

    /**
     * A new LatLng is built on every call from the stored values. LatLng keeps latitude within -90
     * to 90 and wraps longitude, so a longitude of 190 becomes -170.
     */
    public LatLng getLatLng()   {
        return new LatLng(latitude, longitude);
    }

    public String getName() {
        return name;
    }

    public String getRegistration() {
        return registration;
    }

    public String getReverseGeocode() {
        return reverseGeocode;
    }

    public int getSpd() {
        return spd;
    }

    public String getTimeDisplay() {
        return timeDisplay;
    }

    public int getTrk() {
        return trk;
    }

    public float getVolts() {
        return volts;
    }

    public String getInfo() {
        return info;
    }

    public Vehicle(String dateDisplay, String iconUrl, int vehicleId, int ignition, double latitude, double longitude, String name, String registration, String reverseGeocode, int spd, String timeDisplay, int trk, float volts, String info) {
        this.dateDisplay = dateDisplay;
        this.iconUrl = iconUrl;
        this.vehicleId = vehicleId;
        this.ignition = ignition;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.registration = registration;
        this.reverseGeocode = reverseGeocode;
        this.spd = spd;
        this.timeDisplay = timeDisplay;
        this.trk = trk;
        this.volts = volts;
        this.info = info;
    }
}
