/*
 * Holds the two passport OCR fields that are read, filled by Gson from the keys warning_msg and
 * birth_place. A key missing from the answer leaves its field null.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * OCR answer for passports; only the fields the code reads.
 */
public class Passport {
    @SerializedName("warning_msg")
    @Expose
    public List<String> warning_msg;
    @SerializedName("birth_place")
    @Expose
    public String birth_place;

    public List<String> getWarning_msg() {
        return warning_msg;
    }

    public String getBirth_place() {
        return birth_place;
    }
}
