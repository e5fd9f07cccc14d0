package app.capture.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.telviren.idg.sdk.utils.KeyIntentConstants;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.util.ArrayList;

import app.cache.ImageCache;
import app.capture.fragment.Camera2Fragment;
import app.capture.fragment.CaptureUiFragment;
import app.capture.fragment.DocumentFragment;
import app.capture.fragment.PortraitFragment;
import app.capture.fragment.QualityFragment;
import app.capture.fragment.ResultFragment;
import app.capture.fragment.ResultFragment2;
import app.capture.fragment.SelectDocumentFragment;
import app.capture.fragment.SupportDialog;
import app.capture.util.ApiEndpoints;
import app.capture.util.SdkConfig;
import app.capture.util.SdkUtils;

/**
 * Base of the SDK's activities: reads the host app's options (Intent extras under the
 * KeyIntentConstants keys) into SdkConfig and ApiEndpoints, then lets the subclass build its
 * screen. It also holds the fragments that the capture screens reach through the activity.
 */
public abstract class BaseDocumentActivity extends AppCompatActivity {
    /**
     * Crop fractions {top, bottom} of the last document frame, sent as crop_param.
     */
    public static double[] cropParams = new double[2];
    /**
     * Visible frame area of the last capture as {width, height, top, bottom}.
     */
    public static int[] cropBounds = new int[4];

    /**
     * These are set by the subclass in setupViews; any it does not build stay null. cameraFragment
     * being null or not decides cameraMode in onCreate.
     */
    public SelectDocumentFragment selectFragment;
    public CaptureUiFragment frontFragment;
    public ResultFragment rearFragment;
    public ResultFragment2 infoFragment;
    public QualityFragment validationFragment;
    public Camera2Fragment cameraFragment;
    public DocumentFragment documentFragment;
    public PortraitFragment portraitFragment;
    public SupportDialog dialogFragment;

    public abstract int getLayoutId();

    public abstract void setupViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setupViews so that fragments built there can save pictures. It is static, so
        // the most recently created activity decides it.
        ImageCache.dir = getFilesDir();
        SdkUtils.appContext = getApplicationContext();
        // No extras read as an empty Bundle, so every option takes its default rather than keeping
        // a value from an earlier start.
        readOptions(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        setContentView(getLayoutId());
        // Runs after setContentView, so it can find the layout's views by id.
        setupViews();
        // setupViews made either a Camera2Fragment or a DocumentFragment; SdkUtils.isCamera2Mode and
        // the portrait activity read which one from cameraMode.
        SdkConfig.cameraMode = cameraFragment != null ? SDKEnum.CameraEnum.CAMERA2.getValue() : SDKEnum.CameraEnum.CAMERA1.getValue();
    }

    /**
     * Each option goes to the field that the code reads for it; an absent option gives the
     * field's initial value (so nothing is left over from an earlier start).
     * <pre>
     * ACCESS_TOKEN          -> authorization      (Authorization header)
     * TOKEN_ID              -> tokenId            (Token-id header)
     * TOKEN_KEY             -> tokenKey           (Token-key header)
     * (device id)           -> macAddress         (mac-address header and client session: platformName-ANDROID_ID, as ServiceUtils)
     * (emulator or device)  -> emulator           (client session kind "Simulator" or "Device")
     * DOCUMENT_TYPE         -> documentType
     * VERSION_SDK           -> sdkVersionType
     * VERSION_MULTI_FACE    -> multiFaceAuthMode
     * CAMERA_FOR_PORTRAIT   -> cameraType         (front camera when FRONT)
     * SELECT_DOCUMENT       -> selectDocument     (select-document screen first)
     * SHOW_RESULT           -> showResult         (ResultFragment2 before finishing)
     * SHOW_VALIDATION       -> showValidation     (result in ResultFragment3's tabs, with validation)
     * SHOW_DIALOG_SUPPORT   -> showDialogSupport  (guide dialogs and videos)
     * DOWN_SIZE_IMAGE       -> cropEnabled        (cropped picture and crop_param)
     * CHECK_LIVENESS_CARD   -> checkLivenessCard  (card liveness calls)
     * GET_POST_CODE         -> postCodeTypes      (places matched to postcodes)
     * VALIDATE_POSTCODE     -> validatePostcode   (validate_postcode in ocr/id)
     * CHECK_MASKED_FACE     -> checkMaskedFace    (mask check)
     * LIVENESS_STANDARD     -> livenessStandard   (face liveness, standard version)
     * LIVENESS_ADVANCED     -> livenessAdvanced   (face liveness, advanced version)
     * COMPARE_FLOW          -> compareFlow        (face compare, COMPARE_RESULT)
     * HASH_IMAGE_COMPARE    -> compareImage       (hash compared with the face)
     * VERIFY_FACE_FLOW      -> verifyFaceFlow     (face verify, ENCODE_RESULT)
     * ADD_FACE_FLOW         -> addFaceFlow        (face add, REGISTER_RESULT)
     * CALL_ADD_FACE         -> callAddFace        (turns addFaceFlow on in the portrait activity)
     * VERIFY_ID             -> customerCode       (id_card of face verify)
     * ID_TYPE               -> cardTypeName       (id_type of face verify)
     * UNIT_ADD_FACE         -> addFaceUnit        (unit of face add and verify)
     * CHALLENGE_CODE        -> challengeCode      (challenge_code query)
     * TITLE_SELECT          -> selectTitle        (select screen title)
     * SUBTITLE_SELECT       -> selectSubtitle     (select screen subtitle)
     * LANGUAGE              -> languageCode
     * HIDE_TRADE_MARK       -> hideTradeMark      (trademark hidden)
     * CHANGE_THEME          -> changeTheme        (custom logo, help colour and guide video apply)
     * LOGO                  -> logoPath           (logo asset path)
     * WIDTH_LOGO            -> logoWidth          (logo width, dp)
     * HEIGHT_LOGO           -> logoHeight         (logo height, dp)
     * CHANGE_COLOR_HELP     -> helpColor          (help background colour)
     * GUIDE_PORTRAIT_PRO    -> guideVideoPath     (guide video path)
     * USE_DIFFERENT_SERVER  -> useDifferentServer (URL overrides below apply)
     * URL_UPLOAD_IMAGE -> ApiEndpoints.addFile, URL_OCR -> ocrId, URL_OCR_FRONT -> frontOcr,
     * URL_COMPARE -> faceCompare, URL_LIVENESS -> faceLiveness, URL_ADD_FACE -> faceAdd,
     * URL_VERIFY_FACE -> faceVerify, URL_CHECK_MASKED_FACE -> faceMask,
     * URL_LIVENESS_CARD -> cardLiveness, URL_MAPPING_ADDRESS -> postcodeMatching.
     * CUSTOMER_INFO is read by VnptPortraitActivity itself. SHOW_SWITCH, ADD_FACE_TITLE,
     * CHANGE_COLOR and CHANGE_TEXT_COLOR have no reader in the code.
     * </pre>
     */
    public void readOptions(Bundle extras) {
        // A value stored under a different type than the getter's (e.g. the String "true" for a
        // boolean) reads as the default, as Bundle does on a type mismatch.
        SdkConfig.authorization = extras.getString(KeyIntentConstants.ACCESS_TOKEN, "");
        SdkConfig.tokenId = extras.getString(KeyIntentConstants.TOKEN_ID, "");
        SdkConfig.tokenKey = extras.getString(KeyIntentConstants.TOKEN_KEY, "");
        // If ANDROID_ID is null, the value ends in "-null" through string concatenation.
        SdkConfig.macAddress = SdkConfig.platformName + "-" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SdkConfig.emulator = SdkUtils.isEmulator();
        SdkConfig.documentType = extras.getInt(KeyIntentConstants.DOCUMENT_TYPE, SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue());
        SdkConfig.sdkVersionType = extras.getInt(KeyIntentConstants.VERSION_SDK, SDKEnum.VersionSDKEnum.STANDARD.getValue());
        SdkConfig.multiFaceAuthMode = extras.getInt(KeyIntentConstants.VERSION_MULTI_FACE, SDKEnum.MultiFaceAuthenEnum.THREE_ANGLES.getValue());
        SdkConfig.cameraType = extras.getInt(KeyIntentConstants.CAMERA_FOR_PORTRAIT, SDKEnum.CameraTypeEnum.FRONT.getValue());
        SdkConfig.selectDocument = extras.getBoolean(KeyIntentConstants.SELECT_DOCUMENT, false);
        // showResult, showValidation, showDialogSupport, cropEnabled, checkLivenessCard,
        // livenessAdvanced and addFaceFlow default to on, so the host has to turn them off
        // explicitly.
        SdkConfig.showResult = extras.getBoolean(KeyIntentConstants.SHOW_RESULT, true);
        SdkConfig.showValidation = extras.getBoolean(KeyIntentConstants.SHOW_VALIDATION, true);
        SdkConfig.showDialogSupport = extras.getBoolean(KeyIntentConstants.SHOW_DIALOG_SUPPORT, true);
        SdkConfig.cropEnabled = extras.getBoolean(KeyIntentConstants.DOWN_SIZE_IMAGE, true);
        SdkConfig.checkLivenessCard = extras.getBoolean(KeyIntentConstants.CHECK_LIVENESS_CARD, true);
        ArrayList<String> postcodes = extras.getStringArrayList(KeyIntentConstants.GET_POST_CODE);
        // Never null afterwards: an absent list becomes an empty one.
        SdkConfig.postCodeTypes = postcodes != null ? postcodes : new ArrayList<String>();
        SdkConfig.validatePostcode = extras.getBoolean(KeyIntentConstants.VALIDATE_POSTCODE, false);
        SdkConfig.checkMaskedFace = extras.getBoolean(KeyIntentConstants.CHECK_MASKED_FACE, false);
        SdkConfig.livenessStandard = extras.getBoolean(KeyIntentConstants.LIVENESS_STANDARD, false);
        SdkConfig.livenessAdvanced = extras.getBoolean(KeyIntentConstants.LIVENESS_ADVANCED, true);
        SdkConfig.compareFlow = extras.getBoolean(KeyIntentConstants.COMPARE_FLOW, false);
        SdkConfig.compareImage = extras.getString(KeyIntentConstants.HASH_IMAGE_COMPARE, "");
        SdkConfig.verifyFaceFlow = extras.getBoolean(KeyIntentConstants.VERIFY_FACE_FLOW, false);
        SdkConfig.addFaceFlow = extras.getBoolean(KeyIntentConstants.ADD_FACE_FLOW, true);
        SdkConfig.callAddFace = extras.getBoolean(KeyIntentConstants.CALL_ADD_FACE, false);
        SdkConfig.customerCode = extras.getString(KeyIntentConstants.VERIFY_ID, "");
        SdkConfig.cardTypeName = extras.getString(KeyIntentConstants.ID_TYPE, "CARD_ID");
        SdkConfig.addFaceUnit = extras.getString(KeyIntentConstants.UNIT_ADD_FACE, "test1");
        SdkConfig.challengeCode = extras.getString(KeyIntentConstants.CHALLENGE_CODE, "");
        SdkConfig.selectTitle = extras.getString(KeyIntentConstants.TITLE_SELECT, "");
        SdkConfig.selectSubtitle = extras.getString(KeyIntentConstants.SUBTITLE_SELECT, "");
        SdkConfig.languageCode = extras.getString(KeyIntentConstants.LANGUAGE, SDKEnum.LanguageEnum.VIETNAMESE.getValue());
        SdkConfig.hideTradeMark = extras.getBoolean(KeyIntentConstants.HIDE_TRADE_MARK, false);
        SdkConfig.changeTheme = extras.getBoolean(KeyIntentConstants.CHANGE_THEME, false);
        SdkConfig.logoPath = extras.getString(KeyIntentConstants.LOGO, "");
        SdkConfig.logoWidth = extras.getInt(KeyIntentConstants.WIDTH_LOGO, 85);
        SdkConfig.logoHeight = extras.getInt(KeyIntentConstants.HEIGHT_LOGO, 40);
        SdkConfig.helpColor = extras.getInt(KeyIntentConstants.CHANGE_COLOR_HELP, 0);
        SdkConfig.guideVideoPath = extras.getString(KeyIntentConstants.GUIDE_PORTRAIT_PRO, "");
        // The URL fields are read whether or not the override is on. Each is "" where the host set
        // none.
        SdkConfig.useDifferentServer = extras.getBoolean(KeyIntentConstants.USE_DIFFERENT_SERVER, false);
        ApiEndpoints.addFile = extras.getString(KeyIntentConstants.URL_UPLOAD_IMAGE, "");
        ApiEndpoints.ocrId = extras.getString(KeyIntentConstants.URL_OCR, "");
        ApiEndpoints.frontOcr = extras.getString(KeyIntentConstants.URL_OCR_FRONT, "");
        ApiEndpoints.faceCompare = extras.getString(KeyIntentConstants.URL_COMPARE, "");
        ApiEndpoints.faceLiveness = extras.getString(KeyIntentConstants.URL_LIVENESS, "");
        ApiEndpoints.faceAdd = extras.getString(KeyIntentConstants.URL_ADD_FACE, "");
        ApiEndpoints.faceVerify = extras.getString(KeyIntentConstants.URL_VERIFY_FACE, "");
        ApiEndpoints.faceMask = extras.getString(KeyIntentConstants.URL_CHECK_MASKED_FACE, "");
        ApiEndpoints.cardLiveness = extras.getString(KeyIntentConstants.URL_LIVENESS_CARD, "");
        ApiEndpoints.postcodeMatching = extras.getString(KeyIntentConstants.URL_MAPPING_ADDRESS, "");
    }

    /**
     * True if called within 1000 ms of the last accepted click, the rule of
     * BaseCaptureFragment.isDoubleClick, on the click time shared through SdkUtils.lastTimestamp.
     */
    public boolean isDoubleClick() {
        // The timestamp is shared across screens, so a click accepted anywhere blocks every other
        // click for 1000 ms.
        if (SystemClock.elapsedRealtime() - SdkUtils.lastTimestamp < 1000) {
            return true;
        }
        // Only accepted clicks move the timestamp, so during a burst of taps one passes per
        // second, counted from the last accepted one.
        SdkUtils.lastTimestamp = SystemClock.elapsedRealtime();
        return false;
    }
}
