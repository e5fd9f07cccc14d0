/*
 * Holds the identity or military card OCR fields that are read. Gson fills them from the JSON keys
 * named in the annotations.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * OCR answer for identity and military cards; only the fields the code reads.
 */
public class IdentityCard {
    /**
     * When the answer has no such key, Gson leaves the field null. An empty JSON list gives an
     * empty List instead.
     */
    @SerializedName("warning_msg")
    @Expose
    public List<String> warning_msg;
    @SerializedName("issue_place")
    @Expose
    public String issuePlace;
    @SerializedName("origin_location")
    @Expose
    public String originLocation;
    @SerializedName("recent_location")
    @Expose
    public String recentLocation;

    public List<String> getWarning_msg() {
        return warning_msg;
    }

    public String getIssuePlace() {
        return issuePlace;
    }

    public String getOriginLocation() {
        return originLocation;
    }

    public String getRecentLocation() {
        return recentLocation;
    }
}
