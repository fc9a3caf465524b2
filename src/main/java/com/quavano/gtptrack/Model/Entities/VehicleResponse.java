package com.quavano.gtptrack.Model.Entities;

import com.google.gson.annotations.SerializedName;

/**
 * Entity for a single vehicle from the server
 * Conversion from JSON to POJO (for Vehicle)
 */
public class VehicleResponse {

    @SerializedName("status")
    private String status;

    /**
     * Singular "result" holds one vehicle object; it stays null when the key is missing, so check
     * status first.
     */
    @SerializedName("result")
    private Vehicle vehicle;

    public VehicleResponse(String status, Vehicle vehicle) {
        this.status = status;
        this.vehicle = vehicle;
    }

    public String getStatus() {
        return status;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }
}
