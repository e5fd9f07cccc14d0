/*
 * Keys for result values, each with text equal to its constant name: outcome results, captured
 * images and their hashes, card-liveness and masked-face checks, postcode lookups, validation and
 * the request body. Producer and reader must use the same constant to find a value.
 */
package com.telviren.idg.sdk.utils;

public class KeyResultConstants {
    public static final String INFO_RESULT = "INFO_RESULT";
    public static final String COMPARE_RESULT = "COMPARE_RESULT";
    public static final String LIVENESS_RESULT = "LIVENESS_RESULT";
    public static final String REGISTER_RESULT = "REGISTER_RESULT";
    public static final String ENCODE_RESULT = "ENCODE_RESULT";
    public static final String REGISTER_SHORT_RESULT = "REGISTER_SHORT_RESULT";
    public static final String ID_CARD_EXIST = "ID_CARD_EXIST";
    public static final String NETWORK_PROBLEM = "NETWORK_PROBLEM";

    /**
     * Image keys and hash keys come in matching pairs for front, rear and portrait; the left and
     * right portrait hashes have no image key of their own here.
     */
    public static final String FRONT_IMAGE = "FRONT_IMAGE";
    public static final String REAR_IMAGE = "REAR_IMAGE";
    public static final String PORTRAIT_IMAGE = "PORTRAIT_IMAGE";
    public static final String HASH_FRONT = "HASH_FRONT";
    public static final String HASH_REAR = "HASH_REAR";
    public static final String HASH_PORTRAIT = "HASH_PORTRAIT";
    public static final String HASH_LEFT_PORTRAIT = "HASH_LEFT_PORTRAIT";
    public static final String HASH_RIGHT_PORTRAIT = "HASH_RIGHT_PORTRAIT";
    public static final String HASH_RESULT = "HASH_RESULT";
    public static final String LIVENESS_CARD_FRONT_RESULT = "LIVENESS_CARD_FRONT_RESULT";
    public static final String LIVENESS_CARD_REAR_RESULT = "LIVENESS_CARD_REAR_RESULT";
    public static final String MASKED_FACE_RESULT = "MASKED_FACE_RESULT";
    /**
     * This text also appears in KeyIntentConstants, so one map holding both would keep only one
     * value for it.
     */
    public static final String DOCUMENT_TYPE = "DOCUMENT_TYPE";
    /**
     * These four keys match the four PostCodeEnum members one for one, in the same order.
     */
    public static final String ISSUE_PLACE_RESULT = "ISSUE_PLACE_RESULT";
    public static final String ORIGIN_LOCATION_RESULT = "ORIGIN_LOCATION_RESULT";
    public static final String RECENT_LOCATION_RESULT = "RECENT_LOCATION_RESULT";
    public static final String BIRTH_PLACE_RESULT = "BIRTH_PLACE_RESULT";
    public static final String VALIDATION_RESULT = "VALIDATION_RESULT";
    public static final String REQUEST_BODY_RESULT = "REQUEST_BODY_RESULT";
}
