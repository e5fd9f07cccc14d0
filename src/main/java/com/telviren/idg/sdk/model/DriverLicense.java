package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * OCR answer for driver licences; only the fields the code reads.
 */
public class DriverLicense {
    /**
     * Null when the reply has no warning_msg key and empty when the list is present but empty.
     * Callers must handle both.
     */
    @SerializedName("warning_msg")
    @Expose
    public List<String> warning_msg;
    @SerializedName("recent_location")
    @Expose
    public String recentLocation;

    public List<String> getWarning_msg() {
        return warning_msg;
    }

    public String getRecentLocation() {
        return recentLocation;
    }
}
