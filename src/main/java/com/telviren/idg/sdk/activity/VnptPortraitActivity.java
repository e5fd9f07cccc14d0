/*
 * Runs the portrait capture step of an identity check: it asks for camera and storage permission,
 * adds a camera fragment, shows a guide image or video, and after capture sends the portrait
 * through a chain of server checks before returning the results to the caller. The checks are
 * posted to one background HandlerThread, whose looper runs them one after another in posting
 * order: upload first, then the mask check, then liveness, compare, and either face registration
 * or face verification. They share state through the activity's public fields, chiefly
 * hashPortrait, networkTimeout and the success flags in customerInfo, which decide whether
 * registration runs. finishWithResult puts the stored response strings into the result Intent,
 * choosing them by the same SdkConfig flags that chose which checks ran.
 */
package com.telviren.idg.sdk.activity;

import app.cache.ImageCache;
import app.capture.activity.BaseDocumentActivity;
import app.capture.activity.LivenessResultToken;
import app.capture.activity.MaskedResultToken;
import app.capture.activity.PortraitCompareResultType;
import app.capture.activity.PortraitFragmentProgressDismissTask;
import app.capture.activity.PortraitPermissionListener;
import app.capture.activity.PortraitProgressShowTask;
import app.capture.activity.PortraitRestartTask;
import app.capture.activity.PortraitStartTask;
import app.capture.util.HelpDialogTask;
import app.capture.activity.PortraitUpdateTask;
import app.capture.fragment.BaseCaptureFragment;
import app.capture.fragment.Camera2Fragment;
import app.capture.fragment.DocumentFragment;
import app.capture.fragment.FlowListener;
import app.capture.fragment.PortraitFragment;
import app.capture.fragment.SupportDialog;
import app.capture.util.SdkUtils;
import app.capture.util.DialogUtils;
import app.capture.util.SdkConfig;
import app.capture.util.VideoDialogTask;
import app.network.IdgApiClient;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.CompareFaceObject;
import com.telviren.idg.sdk.model.CustomerInformation;
import com.telviren.idg.sdk.model.LivenessResult;
import com.telviren.idg.sdk.model.MaskedObject;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The fragments call back into this activity through the portrait, flow, state and video dialog
 * listener interfaces; cameraFragment, documentFragment, portraitFragment and dialogFragment are
 * not declared here and come from the base activity.
 */
public class VnptPortraitActivity extends BaseDocumentActivity implements PortraitFragment.PortraitListener, FlowListener,
        PortraitFragment.StateListener, DialogUtils.VideoDialogListener {

    /**
     * Guards onCameraReady so the UI fragment is added only once per setup; setupViews resets it
     * to false.
     */
    public boolean uiAdded = false;
    public ProgressDialog progressDialog;

    // camera permission
    public String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // API results
    public String encodedResult = "";
    /**
     * Raw JSON replies from the server. Each stays empty unless its call ran and returned, and
     * finishWithResult copies the relevant ones into the result Intent.
     */
    public String compareResult = "";
    public String livenessResult = "";
    /**
     * Set by any task that catches InterruptedIOException. Once true, verifyMasked, checkLiveness,
     * compareFaces, encodeFace and addFace skip their requests; finishWithResult reports it as
     * NETWORK_PROBLEM and resets it.
     */
    public boolean networkTimeout = false;
    /**
     * Filled only by the addFace call in onImagesCaptured and returned as REGISTER_RESULT.
     */
    public String registerResult = "";

    /**
     * Created and started in setupViews and quit in onDestroy; handler posts to its looper so
     * network calls run off the UI thread, one at a time, in the order posted.
     */
    public HandlerThread handlerThread;
    public Handler handler;
    /**
     * A new transaction is begun in setupViews and again in onCameraReady, because a committed
     * FragmentTransaction cannot be committed a second time.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    // portrait data
    public CustomerInformation customerInfo = new CustomerInformation();
    /**
     * Decoded from the cached preview file after capture; finishWithResult adds PORTRAIT_IMAGE
     * only when this bitmap is not empty.
     */
    public Bitmap portraitBitmap;
    /**
     * Set by uploadPortrait; verifyMasked sends it, and HASH_PORTRAIT is added to the result only
     * when it is not blank.
     */
    public String hashPortrait = "";
    /**
     * Added to the result as MASKED_FACE_RESULT in every case, even when the mask check did not
     * run.
     */
    public String maskedResult = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_vnpt_identity;
    }

    /**
     * Prepares everything before capture: reads the caller's customer data, marks checks that will
     * not run as passed, asks for permissions, adds the camera fragment, shows the guide and
     * starts the background thread.
     */
    @Override
    public void setupViews() {
        uiAdded = false;
        // CUSTOMER_INFO is optional JSON; when it is blank the default CustomerInformation is
        // kept, otherwise the parsed object replaces it as a whole, including any flags it
        // carries.
        String customerInfoJson = getIntent().getStringExtra("CUSTOMER_INFO");
        Gson gson = new Gson();
        if (!SdkUtils.isBlank(customerInfoJson)) {
            customerInfo = gson.fromJson(customerInfoJson, CustomerInformation.class);
        }
        // Outside compareFlow no face comparison is made, so compare is treated as passed.
        if (!SdkConfig.compareFlow) {
            customerInfo.setCompareSuccess(true);
        }
        // Liveness is pre-marked only when the flag for the current version is off; for example
        // ADVANCED with livenessAdvanced false marks it passed, while ADVANCED with only
        // livenessStandard false changes nothing.
        if (!SdkConfig.livenessAdvanced && SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            customerInfo.setLivenessSuccess(true);
        }
        if (!SdkConfig.livenessStandard && SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            customerInfo.setLivenessSuccess(true);
        }
        // callAddFace turns on addFaceFlow. After capture, that flag enables the addFace
        // registration and adds REGISTER_RESULT to the result.
        if (SdkConfig.callAddFace) {
            // Only ever switched on here, never off, so a value left true in SdkConfig stays in
            // effect even when callAddFace is false.
            SdkConfig.addFaceFlow = true;
        }

        // Check camera permission
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            // Reached when either permission is missing. If no rationale is due for either, the
            // system prompt is shown at once; otherwise an explanatory dialog comes first and
            // PortraitPermissionListener handles the answer.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                // The same request code is matched in onRequestPermissionsResult to recognise this
                // request.
                ActivityCompat.requestPermissions(this, permissions, 20190);
            } else {
                DialogUtils.showConfirmDialog(this,
                        getResources().getString(R.string.title_request_permission),
                        getResources().getString(R.string.request_permission),
                        new PortraitPermissionListener(this));
            }
        }
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Create camera fragment
        if (SdkUtils.isCamera2Supported()) {
            // Camera2Fragment is used when the device supports Camera2, else DocumentFragment.
            // onCameraReady and onPauseCamera pick the fragment by SdkConfig.cameraMode instead,
            // so that setting is expected to match the branch taken here.
            cameraFragment = new Camera2Fragment();
            // Set on whichever fragment is created so that its preview callbacks reach this
            // activity.
            cameraFragment.previewListener = this;
            if (SdkConfig.cameraType == SDKEnum.CameraTypeEnum.FRONT.getValue()) {
                // CAMERA_FACING_FRONT selects the front camera whenever the config asks for it.
                cameraFragment.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            fragmentTransaction.add(R.id.cameraContainer, cameraFragment);
        } else {
            documentFragment = new DocumentFragment();
            documentFragment.previewListener = this;
            if (SdkConfig.cameraType == SDKEnum.CameraTypeEnum.FRONT.getValue()) {
                documentFragment.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            fragmentTransaction.add(R.id.cameraContainer, documentFragment);
        }
        // Only the camera fragment is committed now; the capture UI is added later in
        // onCameraReady, once the camera reports it is ready.
        fragmentTransaction.commit();

        // Show dialog
        if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            // The standard version shows a static help image for Vietnamese or English, and only
            // when showDialogSupport is on; any other or blank language code shows nothing.
            if (!SdkUtils.isBlank(SdkConfig.languageCode) &&
                    SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                if (SdkConfig.showDialogSupport) {
                    runOnUiThread(new HelpDialogTask(this, R.drawable.guide_face_standard));
                }
            } else if (!SdkUtils.isBlank(SdkConfig.languageCode) &&
                    SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                if (SdkConfig.showDialogSupport) {
                    runOnUiThread(new HelpDialogTask(this, R.drawable.guide_face_standard_en));
                }
            }
        } else if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            // With changeTheme on and a guideVideoPath set, the video at that path replaces the
            // bundled guide videos.
            if (SdkConfig.changeTheme && !SdkUtils.isBlank(SdkConfig.guideVideoPath)) {
                if (SdkConfig.showDialogSupport) {
                    runOnUiThread(new VideoDialogTask(this, SdkConfig.guideVideoPath, this));
                }
            } else {
                if (!SdkUtils.isBlank(SdkConfig.languageCode) &&
                        SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                    // Two-angle mode picks the two-face guide video and every other mode the
                    // three-face one. This built-in video is shown without checking
                    // showDialogSupport, unlike the custom video above.
                    String fileName = SdkConfig.multiFaceAuthMode ==
                            SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue() ?
                            "support_capture_2face" : "support_capture_3face";
                    DialogUtils.showVideoDialog(this, fileName, this);
                } else if (!SdkUtils.isBlank(SdkConfig.languageCode) &&
                        SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                    String fileName = SdkConfig.multiFaceAuthMode ==
                            SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue() ?
                            "support_capture_2face_en" : "support_capture_3face_en";
                    DialogUtils.showVideoDialog(this, fileName, this);
                }
            }
        }

        IdgApiClient.clearImages();

        // Handler for background tasks
        handlerThread = new HandlerThread("OkHttpBackground");
        // The looper exists only after start, so start must run before the Handler is built on
        // getLooper.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Back asks for confirmation instead of leaving at once: Yes finishes without setting a
     * result, so the caller receives RESULT_CANCELED, and No only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder;
        // The Material alert theme is applied only when Camera2 is supported; otherwise the
        // builder's default theme is used.
        if (SdkUtils.isCamera2Supported()) {
            builder = new AlertDialog.Builder(VnptPortraitActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(VnptPortraitActivity.this);
        }
        builder.setTitle(R.string.str_thongBao)
                .setMessage(R.string.back_pressed_guide_msg)
                .setPositiveButton(R.string.back_pressed_guide_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.back_pressed_guide_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are left to the superclass call above.
        if (requestCode == 20190) {
            int deniedCount = 0;
            // Gather denied permissions
            HashMap<String, Integer> permissionMap = new HashMap<>();
            // Denied permissions are collected by name; for example camera granted and storage
            // denied gives a map with one entry and deniedCount 1.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionMap.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }
            // Process denied permissions
            if (deniedCount != 0) {
                // Because of the break at the end of the body, only the first denied entry is
                // handled and a single dialog appears however many were denied; HashMap iteration
                // order decides which entry that is.
                for (Map.Entry<String, Integer> entry : permissionMap.entrySet()) {
                    // A rationale still due means the system will prompt again, so the dialog
                    // offers to re-request; otherwise a new request would not show a prompt, so
                    // the dialog sends the user to this app's settings page instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                        DialogUtils.showConfirmDialog(this,
                                getResources().getString(R.string.title_request_permission),
                                getResources().getString(R.string.request_permission),
                                new DialogUtils.ConfirmDialogListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Here permissions is the parameter of this callback,
                                        // which hides the field, so only the permissions from the
                                        // finished request are asked for again.
                                        ActivityCompat.requestPermissions(VnptPortraitActivity.this, permissions,
                                                20190);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        finish();
                                    }
                                });
                    } else {
                        DialogUtils.showConfirmDialog(this,
                                getResources().getString(R.string.title_request_permission),
                                getResources().getString(R.string.request_permission_denied),
                                new DialogUtils.ConfirmDialogListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Builds a package URI from this app's own package name so
                                        // the system opens this app's details page, then the
                                        // activity finishes without a result.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        finish();
                                    }
                                });
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // In the advanced version, while the portrait UI is current, a guide video dialog still
        // showing is dismissed when the activity stops; onCloseVideoSupportGuide records that so
        // onStart can bring it back.
        if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue() &&
                BaseCaptureFragment.currentFragmentState == SDKEnum.UIFragmentEnum.PORTRAIT.getValue()) {
            android.app.AlertDialog dialog = DialogUtils.mDialog;
            if (dialog != null) {
                dialog.dismiss();
                DialogUtils.onCloseVideoSupportGuide = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue() &&
                BaseCaptureFragment.currentFragmentState == SDKEnum.UIFragmentEnum.PORTRAIT.getValue()) {
            // The guide is reopened only when onStop closed it and showVideoSupportGuide is false;
            // the video file is chosen by language and angle mode exactly as in setupViews.
            if (DialogUtils.onCloseVideoSupportGuide && !DialogUtils.showVideoSupportGuide) {
                if (!SdkUtils.isBlank(SdkConfig.languageCode) &&
                        SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                    String fileName = SdkConfig.multiFaceAuthMode ==
                            SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue() ?
                            "support_capture_2face" : "support_capture_3face";
                    DialogUtils.showVideoDialog(this, fileName, this);
                } else if (!SdkUtils.isBlank(SdkConfig.languageCode) &&
                        SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                    String fileName = SdkConfig.multiFaceAuthMode ==
                            SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue() ?
                            "support_capture_2face_en" : "support_capture_3face_en";
                    DialogUtils.showVideoDialog(this, fileName, this);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // quit drops the tasks still queued; an upload or check already running ends on the
        // background thread, which the UI thread does not wait for.
        handlerThread.quit();
        // Clearing both fields means any later use of handler, such as a capture callback after
        // destruction, would throw a NullPointerException.
        handlerThread = null;
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onImagesCaptured(Bitmap portrait, Bitmap frontSide, Bitmap backSide) {
        // A copy is taken before the original is recycled, so the background tasks hold a bitmap
        // of their own; mutable false makes the ARGB_8888 copy immutable.
        final Bitmap bitmap = portrait.copy(Bitmap.Config.ARGB_8888, false);
        portrait.recycle();
        // show progress dialog
        runOnUiThread(new PortraitProgressShowTask(this));

        // Upload is posted first so that hashPortrait, which verifyMasked sends, is already set
        // when the mask check runs on the same looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                uploadPortrait(VnptPortraitActivity.this, bitmap);
            }
        });

        // With checkMaskedFace off, the mask check is skipped and counted as passed, so registration
        // is not blocked on it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SdkConfig.checkMaskedFace) {
                    verifyMasked(VnptPortraitActivity.this);
                } else {
                    customerInfo.setMarkedSucess(true);
                }
            }
        });

        // Liveness runs only under the same two version and flag combinations that setupViews did
        // not pre-mark as passed. Compare runs only in compareFlow. Every check that is skipped
        // here is marked as a success instead.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each check that is skipped is marked as passed, so only checks that actually ran
                // can block registration.
                if ((SdkConfig.livenessAdvanced && SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) ||
                        (SdkConfig.livenessStandard && SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.STANDARD.getValue())) {
                    checkLiveness(VnptPortraitActivity.this);
                } else {
                    customerInfo.setLivenessSuccess(true);
                }
                if (SdkConfig.compareFlow) {
                    compareFaces(VnptPortraitActivity.this);
                } else {
                    customerInfo.setCompareSuccess(true);
                }

                // register the face once all checks passed
                if (SdkConfig.addFaceFlow &&
                        customerInfo.isCompareSuccess() && customerInfo.isLivenessSuccess() &&
                        customerInfo.isMarkedSucess()) {
                    // Registration needs all three flags; a failed liveness check, for example,
                    // leaves its flag false, so addFace is skipped and, with verifyFaceFlow off,
                    // the result is returned straight away. The finally posts PortraitRestartTask
                    // whether addFace succeeded, timed out or failed.
                    try {
                        // A timeout in any earlier task skips the request and leaves
                        // registerResult empty.
                        if (customerInfo.isMarkedSucess() && !networkTimeout) {
                            registerResult = IdgApiClient.addFace(customerInfo);
                        }
                    } catch (InterruptedIOException e) {
                        networkTimeout = true;
                        Log.d("IDG_PortraitActivity", "timeout addFace");
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        runOnUiThread(new PortraitRestartTask(VnptPortraitActivity.this));
                    }
                } else if (!SdkConfig.verifyFaceFlow) {
                    // Runs on the UI thread: the progress indicator is dismissed, then
                    // finishWithResult sets the result and closes the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress(VnptPortraitActivity.this);
                            finishWithResult(VnptPortraitActivity.this);
                        }
                    });
                }
                // With verifyFaceFlow on, the flow continues through encodeFace instead of finishing
                // here. encodeFace always posts PortraitStartTask when it ends.
                if (SdkConfig.verifyFaceFlow) {
                    encodeFace(VnptPortraitActivity.this);
                }
            }
        });
        // This runs on the calling thread right after the posts, so it can happen before, during
        // or after the background tasks; it reads the preview file at the image cache path.
        portraitBitmap = BitmapFactory.decodeFile(ImageCache.getPath("portrait_preview"));
    }

    /**
     * Adds the capture UI over the camera preview; once uiAdded is true, later calls do nothing.
     * The standard version uses PortraitFragment and the advanced one SupportDialog, each given
     * this activity as both listeners.
     */
    public void onCameraReady() {
        if (!uiAdded) {
            Log.d("IDG_PortraitActivity", "onCameraReady");
            fragmentTransaction = fragmentManager.beginTransaction();
            if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                portraitFragment = PortraitFragment.newInstance();
                fragmentTransaction.add(R.id.uiContainer, portraitFragment);
                portraitFragment.listener = this;
                portraitFragment.flowListener = this;
            } else if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                dialogFragment = SupportDialog.newInstance();
                fragmentTransaction.add(R.id.uiContainer, dialogFragment);
                dialogFragment.listener = this;
                dialogFragment.flowListener = this;
            }
            // The preview is enabled on the fragment chosen by cameraMode, which has to be the one
            // setupViews created for the device.
            if (SdkConfig.cameraMode == SDKEnum.CameraEnum.CAMERA2.getValue()) {
                cameraFragment.setPreviewEnabled(true);
            } else if (SdkConfig.cameraMode == SDKEnum.CameraEnum.CAMERA1.getValue()) {
                documentFragment.setPreviewEnabled(true);
            }
            // For a version that is neither standard nor advanced the transaction is committed
            // empty and uiAdded still becomes true.
            uiAdded = true;
            fragmentTransaction.commit();
            // waitingForGuide is set after the commit, and only when dialogFragment was created in
            // the advanced branch.
            if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue() &&
                    SdkConfig.showDialogSupport) {
                if (dialogFragment != null) {
                    dialogFragment.waitingForGuide = true;
                }
            }
        }
    }

    @Override
    public void onPauseCamera() {
        // Chooses the fragment by cameraMode, like onCameraReady, rather than by the Camera2
        // support check used in setupViews.
        if (SdkConfig.cameraMode == SDKEnum.CameraEnum.CAMERA1.getValue()) {
            documentFragment.pause();
        } else if (SdkConfig.cameraMode == SDKEnum.CameraEnum.CAMERA2.getValue()) {
            cameraFragment.pause();
        }
    }

    @Override
    public void onVideoClosed() {
        // Closing the video clears waitingForGuide for the advanced flow.
        if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue() &&
                dialogFragment != null) {
            dialogFragment.waitingForGuide = false;
        }
    }

    /**
     * Uploads the bitmap and stores the returned hash in IdgApiClient.faceImage, hashPortrait and
     * customerInfo's ipfs field. A timeout sets networkTimeout; on any failure the three hash
     * fields keep the values they had before.
     */
    public static void uploadPortrait(VnptPortraitActivity activity, Bitmap bitmap) {
        if (activity != null) {
            try {
                String hashPortrait = IdgApiClient.uploadImageForHash(bitmap, "portrait");
                IdgApiClient.faceImage = hashPortrait;
                activity.hashPortrait = hashPortrait;
                activity.customerInfo.setIpfs(hashPortrait);
            } catch (InterruptedIOException e) {
                activity.networkTimeout = true;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The request is skipped after a timeout, but the finally still parses whatever maskedResult
     * holds. The mask flag is set only when the message equals the code checked below, the object
     * is present and its masked field is exactly "no"; any other value, a null object or a parse
     * error leaves the flag unchanged.
     */
    public static void verifyMasked(VnptPortraitActivity activity) {
        if (activity != null) {
            try {
                if (!activity.networkTimeout) {
                    activity.maskedResult = IdgApiClient.checkMaskedFace(activity.hashPortrait);
                }
            } catch (InterruptedIOException e) {
                activity.networkTimeout = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                try {
                    Gson gson = new Gson();
                    BaseResultResponse maskedResultObject =
                            gson.fromJson(activity.maskedResult, new MaskedResultToken(activity).getType());
                    if (maskedResultObject != null && maskedResultObject.getMessage() != null) {
                        // valid response
                        if (maskedResultObject.getMessage().equals("IDG-00000000") && maskedResultObject.getObject() != null) {
                            // success
                            if (!SdkUtils.isBlank(((MaskedObject) maskedResultObject.getObject()).getMasked())) {
                                // "no" - no mask --> success
                                if (((MaskedObject) maskedResultObject.getObject()).getMasked().equals("no")) {
                                    activity.customerInfo.setMarkedSucess(true);
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Parsing happens only inside the request branch, so after a timeout livenessResult and the
     * flag are left as they were. Success needs the message code below and a liveness value of
     * exactly "success"; a malformed body raises JsonSyntaxException, which is caught and printed.
     */
    public static void checkLiveness(VnptPortraitActivity activity) {
        if (activity != null) {
            try {
                if (!activity.networkTimeout) {
                    activity.livenessResult = IdgApiClient.checkFaceLiveness();
                    Gson gson = new Gson();
                    BaseResultResponse livenessResultObject =
                            gson.fromJson(activity.livenessResult, new LivenessResultToken(activity).getType());
                    if (livenessResultObject != null) {
                        if (livenessResultObject.getMessage() != null &&
                                livenessResultObject.getMessage().equals("IDG-00000000")) {
                            if (livenessResultObject.getObject() != null && "success".equals(((LivenessResult) livenessResultObject.getObject()).getLiveness())) {
                                activity.customerInfo.setLivenessSuccess(true);
                            }
                        }
                    }
                }
            } catch (InterruptedIOException e) {
                activity.networkTimeout = true;
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException | JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends SdkConfig.compareImage for comparison with the uploaded portrait. Parsing runs even
     * when the request is skipped, so whatever compareResult already holds is evaluated; a msg of
     * "MATCH", ignoring case, sets compareSuccess.
     */
    public static void compareFaces(VnptPortraitActivity activity) {
        if (activity != null) {
            try {
                if (!activity.networkTimeout) {
                    activity.compareResult = IdgApiClient.compareFaceWithImage(SdkConfig.compareImage);
                }
                Gson gson = new Gson();
                BaseResultResponse compareResultObject =
                        gson.fromJson(activity.compareResult,
                                new PortraitCompareResultType(activity).getType());
                if (compareResultObject != null) {
                    if (compareResultObject.getMessage() != null &&
                            compareResultObject.getMessage().equals("IDG-00000000")) {
                        if (compareResultObject.getObject() != null && "MATCH".equalsIgnoreCase(((CompareFaceObject) compareResultObject.getObject()).getMsg())) {
                            activity.customerInfo.setCompareSuccess(true);
                        }
                    }
                }
            } catch (InterruptedIOException e) {
                activity.networkTimeout = true;
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException | JsonSyntaxException e) {
                e.printStackTrace();
            } finally {
                // The compare result is pushed to the UI only when compareFlow is on and
                // registration is not, since the registration path restarts the UI instead.
                if (SdkConfig.compareFlow && !SdkConfig.addFaceFlow) {
                    // update compare result
                    activity.runOnUiThread(new PortraitUpdateTask(activity));
                }
            }
        }
    }

    /**
     * Stores the raw verification reply in encodedResult; a timeout or other error leaves it
     * unchanged, and the UI continues through PortraitStartTask either way.
     */
    public static void encodeFace(VnptPortraitActivity activity) {
        if (activity != null) {
            try {
                if (!activity.networkTimeout) {
                    activity.encodedResult = IdgApiClient.verifyFace();
                }
            } catch (InterruptedIOException e) {
                activity.networkTimeout = true;
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                activity.runOnUiThread(new PortraitStartTask(activity));
            }
        }
    }

    /**
     * Each result key is added only when the flag that made its check run is set, following the
     * same conditions as onImagesCaptured; MASKED_FACE_RESULT and DOCUMENT_TYPE are added in every
     * case.
     */
    public static void finishWithResult(VnptPortraitActivity activity) {
        if (activity != null) {
            // add result to intent
            final Intent intent = new Intent();
            if (SdkConfig.compareFlow) {
                intent.putExtra("COMPARE_RESULT", activity.compareResult);
            }
            if (SdkConfig.livenessAdvanced && SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                intent.putExtra("LIVENESS_RESULT", activity.livenessResult);
            }
            if (SdkConfig.livenessStandard && SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                intent.putExtra("LIVENESS_RESULT", activity.livenessResult);
            }
            if (SdkConfig.verifyFaceFlow) {
                intent.putExtra("ENCODE_RESULT", activity.encodedResult);
            }
            if (SdkConfig.addFaceFlow) {
                intent.putExtra("REGISTER_RESULT", activity.registerResult);
            }
            // masked face result
            intent.putExtra("MASKED_FACE_RESULT", activity.maskedResult);

            // Network problem
            if (!SdkUtils.isNetworkConnected(activity)) {
                // No connection takes precedence over a timeout, and networkTimeout is cleared
                // only in the timeout branch, so it stays set when there is no connection.
                intent.putExtra("NETWORK_PROBLEM", "no_connected");
            } else if (activity.networkTimeout) {
                intent.putExtra("NETWORK_PROBLEM", "timeout");
                activity.networkTimeout = false;
            }

            if (!SdkUtils.isBitmapEmpty(activity.portraitBitmap)) {
                // Return portrait image capture
                intent.putExtra("PORTRAIT_IMAGE", ImageCache.getPath("portrait_preview"));
            }

            if (!SdkUtils.isBlank(activity.hashPortrait)) {
                intent.putExtra("HASH_PORTRAIT", activity.hashPortrait);
            }

            // Add document type
            intent.putExtra("DOCUMENT_TYPE", SdkConfig.documentType);

            // RESULT_OK is returned even when checks failed or timed out; the caller tells these
            // cases apart from the extras.
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Can be called from any thread, because it only posts PortraitFragmentProgressDismissTask to
     * the UI thread.
     */
    public static void dismissProgress(VnptPortraitActivity activity) {
        activity.runOnUiThread(new PortraitFragmentProgressDismissTask(activity));
    }
}
