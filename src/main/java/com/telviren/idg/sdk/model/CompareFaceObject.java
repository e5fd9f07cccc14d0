package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Face compare answer: msg is "MATCH" when the faces match, result is the text shown to the user.
 */
public class CompareFaceObject {
    @SerializedName("result")
    @Expose
    public String result;
    /**
     * Null when the key is missing, so compare with "MATCH" by calling equals on the constant.
     */
    @SerializedName("msg")
    @Expose
    public String msg;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
