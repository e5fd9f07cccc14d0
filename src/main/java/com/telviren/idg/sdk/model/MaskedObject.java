package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Mask check answer: masked is "no" when the face wears no mask.
 */
public class MaskedObject {
    /**
     * Null when the key is missing. Compare with "no" exactly.
     */
    @SerializedName("masked")
    @Expose
    public String masked;

    public String getMasked() {
        return masked;
    }
}
