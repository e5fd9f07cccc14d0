/*
 * Groups several enums, each pairing a constant with a fixed int or String code that is read
 * through its value field or getValue. The codes often differ from ordinal(); for example,
 * UIFragmentEnum.PORTRAIT.ordinal() is 3 while its getValue() is 4. Any stored or transmitted
 * number should therefore come from getValue.
 */
package com.telviren.idg.sdk.utils;

public class SDKEnum {
    /**
     * The codes 0 and 1 here happen to match the ordinals.
     */
    public enum TypeIdCardEnum {

        CMT(0),
        CCCD(1);
        public int value;
        TypeIdCardEnum(int value) {
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * Lowercase string codes; each member has a matching *_RESULT key in KeyResultConstants.
     */
    public enum PostCodeEnum {
        ISSUE_PLACE("issue_place"),
        ORIGIN_LOCATION("origin_location"),
        RECENT_LOCATION("recent_location"),
        BIRTH_PLACE("birth_place");
        public String value;
        PostCodeEnum(String value) {
            this.value = value;
        }

        public String getValue(){
            return this.value;
        }
    }

    /**
     * Maps each constant to a model code string; none of the code shown here compares these codes
     * with anything.
     */
    public enum MODELEnum {
        SONY_XPERIA_XZ("F8332"),
        SONY_XPERIA_XZ_F8331("F8331"),
        SONY_XPERIA_XZ_PREMIUM("G8142");
        public String value;
        MODELEnum(String value) {
            this.value = value;
        }

        public String getValue(){
            return this.value;
        }
    }

    /**
     * The two-letter language codes "vi" and "en".
     */
    public enum LanguageEnum {
        VIETNAMESE("vi"),
        ENGLISH("en");
        public String value;
        LanguageEnum(String value) {
            this.value = value;
        }

        public String getValue(){
            return this.value;
        }
    }

    /**
     * The codes are one above the ordinals: CAMERA1 is ordinal 0 but value 1.
     */
    public enum CameraEnum {
        CAMERA1(1),
        CAMERA2(2);
        public int value;
        CameraEnum(int value) {
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * Each code is the uppercase form of a CustomerInformation field name, e.g. "CARD_ID" for
     * card_id. DRIVER_LICENSE is third here but fourth in DocumentTypeEnum, so the two enums
     * cannot be converted by ordinal.
     */
    public enum DocumentIdTypeEnum {
        IDENTITY_CARD("CARD_ID"),
        PASSPORT("PASSPORT_ID"),
        DRIVER_LICENSE("DRIVER_LICENSE_ID"),
        MILITARY_CARD("MILITARY_ID"),
        POLICE_CARD("POLICE_ID");
        public String value;
        DocumentIdTypeEnum(String value) {
            this.value = value;
        }

        public String getValue(){
            return this.value;
        }
    }

    /**
     * Values 0 and 1, matching the ordinals.
     */
    public enum CameraTypeEnum {
        FRONT(0),
        BACK(1);
        public int value;
        CameraTypeEnum(int value) {
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * The value is not the number of angles: TWO_ANGLES is 1 and THREE_ANGLES is 2.
     */
    public enum MultiFaceAuthenEnum {
        TWO_ANGLES(1),
        THREE_ANGLES(2);
        public int value;
        MultiFaceAuthenEnum(int value) {
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * Values 1 and 2; no member has the value 0.
     */
    public enum VersionSDKEnum {
        STANDARD(1),
        ADVANCED(2);
        public int value;
        VersionSDKEnum(int value) {
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * The values step by 2 from FRONT (0 to 2, 4 and 6), and INIT is -1, so only FRONT's value
     * equals its ordinal.
     */
    public enum UIFragmentEnum {
        INIT(-1),
        FRONT(0),
        REAR(2),
        PORTRAIT(4),
        RESULT(6);
        public int value;
        UIFragmentEnum(int value) {
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * Values start at 1, so each one is its ordinal plus one, and 0 matches no member.
     */
    public enum DocumentTypeEnum {
        IDENTITY_CARD(1),
        PASSPORT(2),
        MILITARY_CARD(3),
        DRIVER_LICENSE(4);
        public int value;
        DocumentTypeEnum(int value) {
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

}
