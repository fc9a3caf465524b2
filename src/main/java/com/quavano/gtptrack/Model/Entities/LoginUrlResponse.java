/*
 * Holds the status and root URL that Gson reads from the JSON keys "status" and "root_url"; the
 * getters only return them and there are no setters.
 */
package com.quavano.gtptrack.Model.Entities;

import com.google.gson.annotations.SerializedName;

/**
 * Parser entity for the login url response.
 */
public class LoginUrlResponse   {
    @SerializedName("status")
    private String status;

    @SerializedName("root_url")
    private String rootUrl;

    public LoginUrlResponse (String status, String rootUrl)    {
        this.status = status;
        this.rootUrl = rootUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getRootUrl() {
        return rootUrl;
    }
}
