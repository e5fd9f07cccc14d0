/*
 * Holds the metadata nested under extra_info: a date stamp and the hashes of the front and rear
 * images. The date is set when the object is constructed, so it records creation time, not the
 * time of serialization.
 */
package com.telviren.idg.sdk.model;

import app.capture.util.SdkUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.json.JSONObject;

public class ExtraInfoObject {
    @SerializedName("date")
    @Expose
    public String date = SdkUtils.formatTimestamp(new Date());
    @SerializedName("hash_front")
    @Expose
    public String hash_front;
    @SerializedName("hash_rear")
    @Expose
    public String hash_rear;

    public String getHash_front() {
        return hash_front;
    }

    public void setHash_front(String hash_front) {
        this.hash_front = hash_front;
    }

    public String getHash_rear() {
        return hash_rear;
    }

    public void setHash_rear(String hash_rear) {
        this.hash_rear = hash_rear;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("date", date == null ? JSONObject.NULL : date);
            json.put("hash_front", hash_front == null ? JSONObject.NULL : hash_front);
            // The rear hash key is left out entirely when SdkUtils.isBlank reports it blank, while
            // hash_front is always written, as JSON null if unset.
            if (!SdkUtils.isBlank(hash_rear)) {
                json.put("hash_rear", hash_rear == null ? JSONObject.NULL : hash_rear);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
