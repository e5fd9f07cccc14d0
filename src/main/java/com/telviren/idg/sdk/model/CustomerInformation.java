/*
 * Holds one customer's identity-document and personal fields, with Gson annotations tying each
 * field to a snake_case JSON key, plus four boolean flags that carry no annotations. toJSON builds
 * an org.json object by hand with the same seventeen keys and nests extra_info through
 * ExtraInfoObject.toJSON. toStringJson turns that object into text. The four flags never reach
 * toJSON's output, and Gson leaves them out only when it is configured to honour @Expose.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class CustomerInformation {
    @SerializedName("customer_id")
    @Expose
    public String customer_id;
    @SerializedName("card_id")
    @Expose
    public String card_id;
    @SerializedName("passport_id")
    @Expose
    public String passport_id;
    @SerializedName("driver_license_id")
    @Expose
    public String driver_license_id;
    @SerializedName("military_id")
    @Expose
    public String military_id;
    @SerializedName("police_id")
    @Expose
    public String police_id;
    @SerializedName("other_id")
    @Expose
    public String other_id;
    @SerializedName("fullname")
    @Expose
    public String fullname;
    @SerializedName("dob")
    @Expose
    public String dob;
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("hometown")
    @Expose
    public String hometown;
    @SerializedName("nationality")
    @Expose
    public String nationality;
    @SerializedName("ipfs")
    @Expose
    public String ipfs;
    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("other_type")
    @Expose
    public String other_type;
    /**
     * The three step flags and isMarkedSucess below start false, are changed only through their
     * setters, and are not part of toJSON.
     */
    public boolean isOcrSuccess = false;
    public boolean isCompareSuccess = false;
    public boolean isLivenessSuccess = false;

    /**
     * Serialized by toJSON through ExtraInfoObject.toJSON, so its keys and its rule for omitting
     * the rear hash come from that class.
     */
    @SerializedName("extra_info")
    @Expose
    public ExtraInfoObject extra_info;
    public boolean isMarkedSucess = false;

    public ExtraInfoObject getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(ExtraInfoObject extra_info) {
        this.extra_info = extra_info;
    }

    public boolean isMarkedSucess() {
        return isMarkedSucess;
    }

    public void setMarkedSucess(boolean markedSucess) {
        isMarkedSucess = markedSucess;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getPassport_id() {
        return passport_id;
    }

    public void setPassport_id(String passport_id) {
        this.passport_id = passport_id;
    }

    public String getDriver_license_id() {
        return driver_license_id;
    }

    public void setDriver_license_id(String driver_license_id) {
        this.driver_license_id = driver_license_id;
    }

    public String getMilitary_id() {
        return military_id;
    }

    public void setMilitary_id(String military_id) {
        this.military_id = military_id;
    }

    public String getPolice_id() {
        return police_id;
    }

    public void setPolice_id(String police_id) {
        this.police_id = police_id;
    }

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getIpfs() {
        return ipfs;
    }

    public void setIpfs(String ipfs) {
        this.ipfs = ipfs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOther_type() {
        return other_type;
    }

    public void setOther_type(String other_type) {
        this.other_type = other_type;
    }

    public boolean isCompareSuccess() {
        return isCompareSuccess;
    }

    public void setCompareSuccess(boolean compareSuccess) {
        isCompareSuccess = compareSuccess;
    }

    public boolean isLivenessSuccess() {
        return isLivenessSuccess;
    }

    public void setLivenessSuccess(boolean livenessSuccess) {
        isLivenessSuccess = livenessSuccess;
    }

    public boolean isOcrSuccess() {
        return isOcrSuccess;
    }

    public void setOcrSuccess(boolean ocrSuccess) {
        isOcrSuccess = ocrSuccess;
    }

    /**
     * Every key is written even when its field is null, because the null becomes JSONObject.NULL;
     * org.json's put with a plain null would remove the key instead. For example, an object with
     * only fullname set gives seventeen keys, sixteen of them JSON null.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        // put can throw JSONException; if it does, the trace is printed and the object is returned
        // with only the keys written before the failure.
        try {
            result.put("customer_id", customer_id == null ? JSONObject.NULL : customer_id);
            result.put("card_id", card_id == null ? JSONObject.NULL : card_id);
            result.put("passport_id", passport_id == null ? JSONObject.NULL : passport_id);
            result.put("driver_license_id", driver_license_id == null ? JSONObject.NULL : driver_license_id);
            result.put("military_id", military_id == null ? JSONObject.NULL : military_id);
            result.put("police_id", police_id == null ? JSONObject.NULL : police_id);
            result.put("other_id", other_id == null ? JSONObject.NULL : other_id);
            result.put("fullname", fullname == null ? JSONObject.NULL : fullname);
            result.put("dob", dob == null ? JSONObject.NULL : dob);
            result.put("gender", gender == null ? JSONObject.NULL : gender);
            result.put("address", address == null ? JSONObject.NULL : address);
            result.put("hometown", hometown == null ? JSONObject.NULL : hometown);
            result.put("nationality", nationality == null ? JSONObject.NULL : nationality);
            result.put("ipfs", ipfs == null ? JSONObject.NULL : ipfs);
            result.put("title", title == null ? JSONObject.NULL : title);
            result.put("other_type", other_type == null ? JSONObject.NULL : other_type);
            // A null extra_info becomes a JSON null rather than an empty object, and a present one
            // is nested as an object, not as a string.
            result.put("extra_info", extra_info == null ? JSONObject.NULL : extra_info.toJSON());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns an empty string only when building or printing the JSON throws; a normal result is
     * never empty, because all seventeen keys are always written.
     */
    public String toStringJson() {
        try {
            return this.toJSON().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
