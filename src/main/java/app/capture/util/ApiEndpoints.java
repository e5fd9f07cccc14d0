package app.capture.util;

/**
 * Per-step endpoint overrides from the URL_* options. IdgApiClient uses one only when
 * SdkConfig.useDifferentServer (USE_DIFFERENT_SERVER) is on and the value is not blank.
 */
public class ApiEndpoints {
    /**
     * Static and shared, so a value set for one job stays in place for later jobs until something
     * assigns it again.
     */
    public static String addFile = "";
    public static String ocrId = "";
    public static String frontOcr = "";
    public static String faceCompare = "";
    public static String faceLiveness = "";
    public static String faceAdd = "";
    public static String faceVerify = "";
    public static String faceMask = "";
    public static String cardLiveness = "";
    public static String postcodeMatching = "";
}
