/*
 * String keys whose text equals each constant's own name, used to pass configuration under a
 * shared name. They fall into groups: credentials, document and flow settings, feature switches,
 * URL_ keys, appearance settings and postcode options. Only the key names live here; what is
 * stored under them and its type are set wherever the keys are used. Both the sender and the
 * reader must use these constants, since a misspelled literal would silently find nothing.
 */
package com.telviren.idg.sdk.utils;

public class KeyIntentConstants {
    /**
     * These three keys carry the credentials that SDKServiceUtils passes on to every ServiceUtils
     * call as accessToken, tokenId and tokenKey.
     */
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String TOKEN_ID = "TOKEN_ID";
    public static final String TOKEN_KEY= "TOKEN_KEY";
    /**
     * The text "DOCUMENT_TYPE" is the same as KeyResultConstants.DOCUMENT_TYPE, so in any map
     * where both are used the two keys point to the same entry.
     */
    public static final String DOCUMENT_TYPE = "DOCUMENT_TYPE";
    public static final String VERSION_SDK = "VERSION_SDK";
    public static final String VERSION_MULTI_FACE = "VERSION_MULTI_FACE";
    public static final String SHOW_VALIDATION = "SHOW_VALIDATION";
    public static final String CAMERA_FOR_PORTRAIT = "CAMERA_FOR_PORTRAIT";
    public static final String SELECT_DOCUMENT = "SELECT_DOCUMENT";
    public static final String SHOW_RESULT = "SHOW_RESULT";
    public static final String SHOW_SWITCH = "SHOW_SWITCH";
    public static final String SHOW_DIALOG_SUPPORT = "SHOW_DIALOG_SUPPORT";
    public static final String DOWN_SIZE_IMAGE = "DOWN_SIZE_IMAGE";
    public static final String VERIFY_ID = "VERIFY_ID";
    public static final String ID_TYPE = "ID_TYPE";
    public static final String CHALLENGE_CODE = "CHALLENGE_CODE";
    public static final String TITLE_SELECT = "TITLE_SELECT";
    public static final String SUBTITLE_SELECT = "SUBTITLE_SELECT";
    public static final String CUSTOMER_INFO = "CUSTOMER_INFO";
    public static final String CALL_ADD_FACE = "CALL_ADD_FACE";
    public static final String LIVENESS_ADVANCED = "LIVENESS_ADVANCED";
    public static final String LIVENESS_STANDARD = "LIVENESS_STANDARD";
    public static final String COMPARE_FLOW = "COMPARE_FLOW";
    public static final String VERIFY_FACE_FLOW = "VERIFY_FACE_FLOW";
    public static final String ADD_FACE_FLOW = "ADD_FACE_FLOW";
    public static final String HASH_IMAGE_COMPARE = "HASH_IMAGE_COMPARE";
    public static final String ADD_FACE_TITLE = "ADD_FACE_TITLE";
    /**
     * Heads the URL_ group, with one key for each service call; the keys hold only names, not the
     * addresses themselves.
     */
    public static final String USE_DIFFERENT_SERVER = "USE_DIFFERENT_SERVER";
    public static final String URL_UPLOAD_IMAGE = "URL_UPLOAD_IMAGE";
    public static final String URL_OCR = "URL_OCR";
    public static final String URL_COMPARE= "URL_COMPARE";
    public static final String URL_LIVENESS= "URL_LIVENESS";
    public static final String URL_ADD_FACE= "URL_ADD_FACE";
    public static final String URL_CHECK_MASKED_FACE= "URL_CHECK_MASKED_FACE";
    public static final String URL_LIVENESS_CARD= "URL_LIVENESS_CARD";
    public static final String URL_MAPPING_ADDRESS= "URL_MAPPING_ADDRESS";
    public static final String URL_OCR_FRONT= "URL_OCR_FRONT";
    public static final String URL_VERIFY_FACE= "URL_VERIFY_FACE";
    public static final String CHECK_MASKED_FACE = "CHECK_MASKED_FACE";
    public static final String CHECK_LIVENESS_CARD = "CHECK_LIVENESS_CARD";
    public static final String HIDE_TRADE_MARK = "HIDE_TRADE_MARK";
    public static final String CHANGE_THEME = "CHANGE_THEME";
    public static final String GUIDE_PORTRAIT_PRO = "GUIDE_PORTRAIT_PRO";
    public static final String LOGO = "LOGO";

    /**
     * Appearance keys for colors, language and logo size; LANGUAGE's values line up with the codes
     * in SDKEnum.LanguageEnum.
     */
    public static final String CHANGE_COLOR = "CHANGE_COLOR";
    public static final String CHANGE_TEXT_COLOR = "CHANGE_TEXT_COLOR";
    public static final String CHANGE_COLOR_HELP = "CHANGE_COLOR_HELP";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String WIDTH_LOGO = "WIDTH_LOGO";
    public static final String HEIGHT_LOGO = "HEIGHT_LOGO";

    /**
     * Postcode options, related to the four SDKEnum.PostCodeEnum lookups and their matching
     * *_RESULT keys in KeyResultConstants.
     */
    public static final String GET_POST_CODE = "GET_POST_CODE";
    public static final String UNIT_ADD_FACE = "UNIT_ADD_FACE";
    public static final String VALIDATE_POSTCODE = "VALIDATE_POSTCODE";
}
