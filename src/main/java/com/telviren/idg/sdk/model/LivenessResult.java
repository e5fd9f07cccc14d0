package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Card or face liveness answer: liveness is "success" when the picture passed.
 */
public class LivenessResult {
    /**
     * Null when the reply has no such key, as in a reply that carries only a message. Compare with
     * "success" exactly.
     */
    @SerializedName("liveness")
    @Expose
    public String liveness;
    @SerializedName("liveness_msg")
    @Expose
    public String liveness_msg;

    public String getLiveness() {
        return liveness;
    }

    public String getLiveness_msg() {
        return liveness_msg;
    }
}
