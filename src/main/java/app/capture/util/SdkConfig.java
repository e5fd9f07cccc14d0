/*
 * Holds process-wide, mutable static settings with defaults, which the capture and network code
 * reads and writes directly, with no locking or validation. Readers in this code include
 * HelpDialogTask, which uses changeTheme and helpColor, and ServiceUtils, which uses platformName
 * and useDifferentServer.
 */
package app.capture.util;

import com.telviren.idg.sdk.utils.SDKEnum;

import java.util.ArrayList;

public class SdkConfig {
    public static String authorization = "";
    public static String tokenId = "";
    public static String tokenKey = "";
    public static String macAddress = "";
    public static String appKey = "APP_KEY_PLACEHOLDER";
    public static boolean showResult = true;
    public static Integer cameraType = SDKEnum.CameraTypeEnum.FRONT.getValue();
    /**
     * The same threshold is kept as a double here and as a float on the next line. Nothing links
     * the two, so a change has to be made to both.
     */
    public static double matchThreshold = 0.93;
    public static float matchThresholdFloat = 0.93F;
    public static Integer documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();
    public static boolean selectDocument = false;
    public static boolean livenessStandard = false;
    public static boolean livenessAdvanced = true;
    /**
     * ServiceUtils uses this as the prefix of the mac-address header: "ANDROID-" followed by the
     * device's ANDROID_ID.
     */
    public static String platformName = "ANDROID";
    public static boolean showDialogSupport = true;
    public static boolean manualCaptureEnabled = false;
    public static boolean addFaceFlow = true;
    public static String customerCode = "";
    public static String challengeCode = "";
    public static String cardTypeName = "CARD_ID";
    public static boolean hideTradeMark = false;
    public static String selectTitle = "";
    public static String deviceId = "";
    public static String selectSubtitle = "";
    public static boolean showValidation = true;
    public static int sdkVersionType = SDKEnum.VersionSDKEnum.STANDARD.getValue();
    public static int multiFaceAuthMode = SDKEnum.MultiFaceAuthenEnum.THREE_ANGLES.getValue();
    public static boolean verifyFaceFlow = false;
    public static boolean callAddFace = false;
    public static boolean compareFlow = false;
    public static int cameraMode = SDKEnum.CameraEnum.CAMERA2.getValue();
    public static boolean tutorialEnabled = false;
    /**
     * When true and the matching ApiEndpoints URL is non-blank, ServiceUtils posts there instead
     * of its fixed URLs; a blank endpoint falls back to the fixed one.
     */
    public static boolean useDifferentServer = false;
    public static String imageFormat = "";
    public static boolean checkMaskedFace = false;
    public static boolean checkLivenessCard = true;
    public static boolean changeTheme = false;
    public static String guideVideoPath = "";
    public static String logoPath = "";
    public static int retryCount = 0;
    public static int frameCount = 0;
    /**
     * HelpDialogTask uses this as the help background only when changeTheme is set and the value
     * is negative, so the default 0 is never applied.
     */
    public static int helpColor = 0;
    /**
     * Width in dp of the custom trademark logo; logoHeight gives its height.
     */
    public static int logoWidth = 85;
    public static int frameRate = 30;
    public static boolean cropEnabled = true;
    public static String languageCode = SDKEnum.LanguageEnum.VIETNAMESE.getValue();
    /**
     * A single list created at class load; items added anywhere are seen by every reader.
     */
    public static ArrayList<String> postCodeTypes = new ArrayList<>();
    public static boolean emulator = false;
    public static String addFaceUnit = "test1";
    public static int passedChecks = 0;
    public static boolean validatePostcode = false;
    public static boolean ocrEnabled = false;
    /**
     * Height in dp of the custom trademark logo; logoWidth gives its width.
     */
    public static int logoHeight = 40;
    /**
     * Server hash of the stored face picture that the portrait compare step checks against.
     */
    public static String compareImage = "";
}
