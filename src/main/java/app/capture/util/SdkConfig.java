package app.capture.util;

import com.telviren.idg.sdk.utils.SDKEnum;

import java.util.ArrayList;

/**
 * Process-wide mutable settings shared by the capture and network code; every field is static and
 * unsynchronized.
 */
public class SdkConfig {
    public static String authorization = "";
    public static String tokenId = "";
    public static String tokenKey = "";
    public static String macAddress = "";
    public static String appKey = "APP_KEY_PLACEHOLDER";
    public static boolean faceCheckEnabled = true;
    public static Integer cameraType = SDKEnum.CameraTypeEnum.FRONT.getValue();
    /**
     * The same threshold is kept as a double and as a float; change both together.
     */
    public static double matchThreshold = 0.93;
    public static float matchThresholdFloat = 0.93F;
    public static Integer documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();
    public static boolean livenessEnabled = false;
    public static boolean debugMode = false;
    public static boolean logEnabled = true;
    /**
     * Prefixes the device ID in the mac-address header, e.g. "ANDROID-" followed by the
     * ANDROID_ID.
     */
    public static String platformName = "ANDROID";
    public static boolean autoCaptureEnabled = true;
    public static boolean manualCaptureEnabled = false;
    public static boolean flashEnabled = true;
    public static String customerCode = "";
    public static String sessionId = "";
    public static String cardTypeName = "CARD_ID";
    public static boolean nfcEnabled = false;
    public static String userName = "";
    public static String deviceId = "";
    public static String deviceName = "";
    public static boolean eyeBlinkEnabled = true;
    public static int sdkVersionType = SDKEnum.VersionSDKEnum.STANDARD.getValue();
    public static int multiFaceAuthMode = SDKEnum.MultiFaceAuthenEnum.THREE_ANGLES.getValue();
    public static boolean voiceGuideEnabled = false;
    public static boolean introSkipped = false;
    public static boolean offlineMode = false;
    public static int cameraMode = SDKEnum.CameraEnum.CAMERA2.getValue();
    public static boolean tutorialEnabled = false;
    public static boolean portraitOnly = false;
    public static String imageFormat = "";
    public static boolean tapToCapture = false;
    public static boolean retryEnabled = true;
    public static boolean debugOverlay = false;
    public static String outputPath = "";
    public static String resultJson = "";
    public static int retryCount = 0;
    public static int frameCount = 0;
    public static int brightnessLevel = 0;
    /**
     * Width in dp of the custom trademark logo; imageHeight gives its height.
     */
    public static int jpegQuality = 85;
    public static int frameRate = 30;
    public static boolean cropEnabled = true;
    public static String languageCode = SDKEnum.LanguageEnum.VIETNAMESE.getValue();
    public static ArrayList<String> allowedDocuments = new ArrayList<>();
    public static boolean maskEnabled = false;
    public static String testName = "test1";
    public static int errorCode = 0;
    /**
     * Both flags default to off.
     */
    public static boolean sslPinningEnabled = false;
    public static boolean ocrEnabled = false;
    /**
     * Height in dp of the custom trademark logo; jpegQuality gives its width.
     */
    public static int imageHeight = 40;
    /**
     * Server hash of the stored face picture that the portrait compare step checks against.
     */
    public static String compareImage = "";
}
