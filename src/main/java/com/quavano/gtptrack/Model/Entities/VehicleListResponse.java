/*
 * Wraps the server's vehicle list reply: Gson reads "status" and builds each element of the
 * "results" array as a Vehicle; the list stays null if "results" is missing.
 */
package com.quavano.gtptrack.Model.Entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Entity for the vehicle list from the server
 */
public class VehicleListResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("results")
    private List<Vehicle> vehicles;

    public VehicleListResponse(String status, List<Vehicle> vehicles) {
        this.status = status;
        this.vehicles = vehicles;
    }

    public String getStatus() {
        return status;
    }

    public List<Vehicle> getVehicles() {
        return vehicles;
    }
}
