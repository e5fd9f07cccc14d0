/*
 * Holds four request strings, one each for OCR, compare, liveness and add-face, under fixed
 * snake_case keys. It has no JSON method of its own, so any conversion goes through Gson and these
 * annotations.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestBodyObject {
    @SerializedName("ocr_request")
    @Expose
    public String ocr_request;
    @SerializedName("compare_request")
    @Expose
    public String compare_request;
    @SerializedName("liveness_request")
    @Expose
    public String liveness_request;
    @SerializedName("add_face_request")
    @Expose
    public String add_face_request;

    public String getOcr_request() {
        return ocr_request;
    }

    public void setOcr_request(String ocr_request) {
        this.ocr_request = ocr_request;
    }

    public String getCompare_request() {
        return compare_request;
    }

    public void setCompare_request(String compare_request) {
        this.compare_request = compare_request;
    }

    public String getAdd_face_request() {
        return add_face_request;
    }

    public void setAdd_face_request(String add_face_request) {
        this.add_face_request = add_face_request;
    }

    public String getLiveness_request() {
        return liveness_request;
    }

    public void setLiveness_request(String liveness_request) {
        this.liveness_request = liveness_request;
    }
}
