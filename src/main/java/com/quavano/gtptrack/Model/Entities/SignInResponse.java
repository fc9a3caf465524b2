/*
 * Carries the sign-in reply that Gson maps from the keys "status", "valid", "version" and
 * "userId"; only getters are exposed, so callers read the values but cannot change them.
 */
package com.quavano.gtptrack.Model.Entities;

import com.google.gson.annotations.SerializedName;

/**
 * Login entity from the server
 */
public class SignInResponse {

    @SerializedName("status")
    private String status;

    /**
     * The validity flag is kept as the String received, not parsed into a boolean.
     */
    @SerializedName("valid")
    private String valid;

    @SerializedName("version")
    private int version;

    @SerializedName("userId")
    private int userId;

    public SignInResponse(String status, String valid, int version, int userId) {
        this.status = status;
        this.valid = valid;
        this.version = version;
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public String getValid() {
        return valid;
    }

    public int getVersion() {
        return version;
    }

    public int getUserId() {
        return userId;
    }
}
