package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The service's reply envelope: a message code ("IDG-00000000" on success) and the answer object.
 */
public class BaseResultResponse<T> {
    @SerializedName("message")
    @Expose
    public String message;
    /**
     * Either field is null when the reply lacks that key. Gson fills T only when it is given the
     * full generic type.
     */
    @SerializedName("object")
    @Expose
    public T object;

    public String getMessage() {
        return message;
    }

    public T getObject() {
        return object;
    }
}
