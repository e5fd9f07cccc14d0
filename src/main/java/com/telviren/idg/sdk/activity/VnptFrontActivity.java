/*
 * Runs the front-side capture of an identity document, sends it to the IDG service and returns the
 * extracted data to the caller as activity-result extras. setupViews asks for camera and storage
 * permission, mounts a camera fragment plus either the capture UI or a document-type picker, and
 * starts one background HandlerThread. onFrontCaptured then posts four tasks to that thread, which
 * run one after another in post order: encode the image into frontHash, check card liveness,
 * extract document info, and translate place names into post codes. The last task then hops to the
 * UI thread to dismiss the progress dialog and call finishWithResult. The tasks share state
 * through the activity's public fields. Once networkTimeout is set, each later network step skips
 * its call, and the result intent reports a timeout.
 */
package com.telviren.idg.sdk.activity;

import app.cache.ImageCache;
import app.capture.activity.BaseDocumentActivity;
import app.capture.activity.DismissIdentityProgressRunnable;
import app.capture.activity.ShowIdentityProgressRunnable;
import app.capture.fragment.BaseCaptureFragment;
import app.capture.fragment.DocumentFragment;
import app.capture.fragment.CaptureUiFragment;
import app.capture.fragment.SelectDocumentFragment;
import app.capture.fragment.Camera2Fragment;
import app.network.IdgApiClient;
import app.capture.util.SdkUtils;
import app.capture.util.DialogUtils;
import app.capture.util.SdkConfig;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.DriverLicense;
import com.telviren.idg.sdk.model.IdentityCard;
import com.telviren.idg.sdk.model.LivenessResult;
import com.telviren.idg.sdk.model.Passport;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Activity chụp ảnh mặt trước của giấy tờ (CMND/CCCD, hộ chiếu, thẻ quân đội, giấy phép lái xe)
 */

public class VnptFrontActivity extends BaseDocumentActivity implements CaptureUiFragment.CaptureListener, SelectDocumentFragment.SelectDocumentListener {
    /**
     * Rebuilt by replaceFragment for each swap; a transaction object is single-use once committed.
     */
    public FragmentTransaction fragmentTransaction;
    public FragmentManager fragmentManager;
    /**
     * Index 0 and index 1 are read separately in setupViews, so the order of this array matters
     * there.
     */
    public String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public ProgressDialog progressDialog;
    /**
     * Posts work to handlerThread's looper. It is created at the end of setupViews and set to null
     * in onDestroy, so onFrontCaptured only works between those two calls.
     */
    public Handler handler;
    /**
     * Set by any network step that throws InterruptedIOException. Read by checkLiveness,
     * parseDocumentInfo and translatePlace to skip further calls, and cleared only when
     * finishWithResult reports it.
     */
    public boolean networkTimeout = false;

    // Information variable
    public String infoResult = "";

    // Front variable
    public String frontHash = "";
    /**
     * An immutable ARGB_8888 copy of the captured frame, so later changes to the fragment's bitmap
     * do not affect it.
     */
    public Bitmap frontBitmap;
    /**
     * Raw liveness response text, returned as LIVENESS_CARD_FRONT_RESULT.
     */
    public String livenessResult = "";
    /**
     * A single worker thread, so the posted tasks never overlap and each sees the fields written
     * by the task before it.
     */
    public HandlerThread handlerThread;
    /**
     * Set to true when the liveness task runs with checkLivenessCard off.
     */
    public boolean livenessPending;

    // Place variable
    public String issuePlace = "";
    /**
     * The raw values in this group are copied from the parsed response by parseDocumentInfo; which
     * ones are filled depends on the document type.
     */
    public String originLocation = "";
    public String recentLocation = "";
    public String birthPlace = "";

    /**
     * Post-code matches for the raw values above, filled by translateLocations; each stays "" when
     * its key is not requested, its raw value is blank or the lookup fails.
     */
    public String issuePlaceResult = "";
    public String originLocationResult = "";
    public String recentLocationResult = "";
    public String birthPlaceResult = "";

    /**
     * Document code passed to extractFrontInfo; -1 until parseDocumentInfo sets it.
     */
    public int expectedDocType = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vnpt_identity;
    }

    /**
     * Fragments are added in one transaction; the guide dialog and the worker thread are set up
     * after the commit.
     */
    @Override
    public void setupViews() {
        // The else below belongs to the inner if, so when both permissions are already granted
        // nothing is requested.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED)
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]))
                DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission),
                        getResources().getString(R.string.request_permission),
                        new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // The request code is matched again in onRequestPermissionsResult,
                                // so the two must stay equal.
                                ActivityCompat.requestPermissions(VnptFrontActivity.this, permissions, 20190);
                            }

                            @Override
                            public void onNegativeClick() {
                                finish();
                            }
                        });
            else ActivityCompat.requestPermissions(this, permissions, 20190);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        selectFragment = SelectDocumentFragment.createInstance();
        selectFragment.listener = this;
        frontFragment = CaptureUiFragment.newInstance();
        frontFragment.listener = this;

        // Tablets get Camera2Fragment and other devices get DocumentFragment; both go into the
        // same cameraContainer.
        if (SdkUtils.isTablet()) {
            cameraFragment = new Camera2Fragment();
            fragmentTransaction.add(R.id.cameraContainer, cameraFragment);
        } else {
            documentFragment = new DocumentFragment();
            fragmentTransaction.add(R.id.cameraContainer, documentFragment);
        }

        // With selectDocument on, the document-type picker is shown first. In that case the guide
        // appears from onDocumentSelected instead of from the switch below.
        if (!SdkConfig.selectDocument)
            fragmentTransaction.add(R.id.uiContainer, frontFragment);
        else fragmentTransaction.add(R.id.uiContainer, selectFragment);

        fragmentTransaction.commit();

        IdgApiClient.clearImages();

        // Values 1 to 4 pick the identity card, passport, military card and driver license guides.
        // Any other type, or a language that is neither Vietnamese nor English, shows no guide.
        if (!SdkConfig.selectDocument) {
            switch (SdkConfig.documentType) {
                case 1:
                    if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuide(R.drawable.guide_cmt);
                    } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuide(R.drawable.guide_cmt_en);
                    }
                    break;
                case 2:
                    if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuide(R.drawable.guide_hochieu);
                    } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuide(R.drawable.guide_hochieu_en);
                    }
                    break;
                case 3:
                    if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuide(R.drawable.guide_military);
                    } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuide(R.drawable.guide_military_en);
                    }
                    break;
                case 4:
                    if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuide(R.drawable.guide_bang_lai_xe);
                    } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuide(R.drawable.guide_bang_lai_xe_en);
                    }
                    break;
            }
        }

        // Started here and torn down in onDestroy; the handler is bound to this thread's looper,
        // so the thread must be running before the handler is made.
        handlerThread = new HandlerThread("OkHttpBackground");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        if (handlerThread != null) {
            // quit drops the tasks still queued; a network call already running ends on the
            // background thread, which the UI thread does not wait for.
            handlerThread.quit();
            handlerThread = null;
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * super is not called, so back navigation only closes the activity through the dialog's
     * positive button.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder;
        if (SdkUtils.isTablet()) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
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

    /**
     * Overridden function for receiving `CaptureListener` interface's callback
     *
     * @param documentRef Image kept when cropping is enabled
     * @param documentBmp Image kept otherwise
     */

    @Override
    public void onFrontCaptured(Bitmap documentRef, Bitmap documentBmp) {
        // With cropEnabled the crop reference is kept, otherwise the full frame; whichever is
        // chosen must be non-null here.
        if (SdkConfig.cropEnabled) {
            frontBitmap = documentRef.copy(Bitmap.Config.ARGB_8888, false);
        } else frontBitmap = documentBmp.copy(Bitmap.Config.ARGB_8888, false);

        // The progress dialog is shown before any work is queued and is dismissed only by the
        // final task through postResultToUi.
        runOnUiThread(new ShowIdentityProgressRunnable(this));

        // Posts on one looper run strictly in order, so each of the four tasks below can rely on
        // the fields filled by the ones before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    frontHash = IdgApiClient.encodeFrontImage(frontBitmap);
                } catch (InterruptedIOException e) {
                    networkTimeout = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                // With checkLivenessCard off, the liveness check is not run here, and livenessResult
                // stays empty in the returned intent.
                if (SdkConfig.checkLivenessCard) {
                    checkLiveness(VnptFrontActivity.this);
                } else livenessPending = true;
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the liveness task. A timeout from the encode step makes this return
                // before any request.
                parseDocumentInfo(VnptFrontActivity.this);
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the raw place fields written by parseDocumentInfo, which is why it is
                // queued after it. The UI hop then dismisses the progress dialog before the result
                // is delivered.
                translateLocations(VnptFrontActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postResultToUi(VnptFrontActivity.this);
                        finishWithResult();
                    }
                });
            }
        });
    }

    /**
     * Overridden function for receiving `SelectDocumentListener` interface's callback
     *
     * @param docType ID type
     */

    @Override
    public void onDocumentSelected(int docType) {
        // Writes the chosen type into the shared SdkConfig.documentType, which parseDocumentInfo
        // and finishWithResult read later. A docType that matches none of the four leaves the
        // picker on screen.
        if (docType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();
            // commitNow swaps the picker for the capture UI synchronously, before the guide dialog
            // is requested.
            replaceFragment(frontFragment);
            if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuide(R.drawable.guide_cmt);
            } else {
                if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                    showGuide(R.drawable.guide_cmt_en);
                }
            }
        } else if (docType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.PASSPORT.getValue();
            replaceFragment(frontFragment);
            if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuide(R.drawable.guide_hochieu);
            } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuide(R.drawable.guide_hochieu_en);
            }
        } else if (docType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue();
            replaceFragment(frontFragment);
            if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuide(R.drawable.guide_military);
            } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuide(R.drawable.guide_military_en);
            }
        } else if (docType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue();
            replaceFragment(frontFragment);
            if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuide(R.drawable.guide_bang_lai_xe);
            } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuide(R.drawable.guide_bang_lai_xe_en);
            }
        }
    }

    /**
     * Overridden function for receiving result request permission
     *
     * @param requestCode  Request code
     * @param permissions  Permission array
     * @param grantResults GrantResult
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        // Only request code 20190, the one used in setupViews, is handled; if grantResults is
        // empty, nothing is denied and nothing happens.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 20190: {
                int counter = 0;
                // Collects only the denied entries, keyed by permission name; counter counts them.
                Map<String, Integer> permissionStatus = new HashMap<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionStatus.put(permissions[i], grantResults[i]);
                        counter++;
                    }
                }
                if (counter != 0) {
                    // Only the first denied permission decides which dialog is shown
                    for (Map.Entry<String, Integer> entry : permissionStatus.entrySet()) {
                        // A true rationale means the user can still be asked, so the dialog offers
                        // to request again. False means the request can no longer be shown, so the
                        // dialog sends the user to the app's system settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                            DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission),
                                    getResources().getString(R.string.request_permission),
                                    new DialogUtils.ConfirmDialogListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            // This permissions is the callback parameter, which
                                            // shadows the field, so the same denied batch is
                                            // requested again.
                                            ActivityCompat.requestPermissions(VnptFrontActivity.this, permissions, 20190);
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                            finish();
                                        }
                                    });
                        } else {
                            DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission),
                                    getResources().getString(R.string.request_permission_denied), new DialogUtils.ConfirmDialogListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            Intent appInfoIntent = new Intent();
                                            appInfoIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // Opens the details screen for this package; the
                                            // activity finishes either way.
                                            appInfoIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivity(appInfoIntent);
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
                break;
            }
        }
    }

    /**
     * Runs on the worker thread. It sets expectedDocType, requests the front info, stores the raw
     * JSON in infoResult, then parses it with the model for the current document type and copies
     * the place fields that type carries.
     */
    public static void parseDocumentInfo(VnptFrontActivity activity) {
        try {
            // Identity cards map to -1, which extractFrontInfo receives as-is. Passport maps to 5,
            // driver license to 6 and military card to 7. Any other documentType leaves
            // expectedDocType at its last value.
            if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue())
                activity.expectedDocType = -1;
            if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue())
                activity.expectedDocType = 5;
            else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue())
                activity.expectedDocType = 7;
            else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue())
                activity.expectedDocType = 6;

            if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
                if (activity.expectedDocType != -1) {
                    activity.infoResult = activity.getResources().getString(R.string.document_illegal);
                    activity.finishWithResult();
                    return;
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
                if (activity.expectedDocType != 5) {
                    activity.infoResult = activity.getResources().getString(R.string.document_illegal);
                    activity.finishWithResult();
                    return;
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                if (activity.expectedDocType != 7) {
                    activity.infoResult = activity.getResources().getString(R.string.document_illegal);
                    activity.finishWithResult();
                    return;
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                if (activity.expectedDocType != 6) {
                    activity.infoResult = activity.getResources().getString(R.string.document_illegal);
                    activity.finishWithResult();
                    return;
                }
            }

            // After a timeout in an earlier step, infoResult keeps its last value and no place
            // fields are set, so translateLocations finds nothing to translate.
            if (activity.networkTimeout) return;
            activity.infoResult = IdgApiClient.extractFrontInfo(activity.expectedDocType);

            Gson gson = new Gson();

            // Identity and military cards share the IdentityCard model and supply issuePlace,
            // originLocation and recentLocation. A passport supplies only birthPlace, and a driver
            // license only recentLocation.
            if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() ||
                    SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                // A parse error here is not caught locally; it reaches the outer
                // JsonSyntaxException catch and leaves the place fields unchanged.
                BaseResultResponse<IdentityCard> resultResponse = gson.fromJson(activity.infoResult,
                        new TypeToken<BaseResultResponse<IdentityCard>>() {
                        }.getType());

                // A null response, message or object returns without touching the place fields,
                // and the raw infoResult is still returned.
                if (resultResponse == null) return;
                if (resultResponse.getMessage() == null) return;
                if (resultResponse.getObject() == null) return;

                // Fields are copied only when the message equals this exact code; any other code
                // leaves the raw values at "".
                if (resultResponse.getMessage().equals("IDG-00000000")) {
                    String messageWarning = null;
                    if (resultResponse.getObject().getWarning_msg() != null && !resultResponse.getObject().getWarning_msg().isEmpty()) {
                        messageWarning = resultResponse.getObject().getWarning_msg().get(0);
                    }
                    boolean containWarningMsg = messageWarning != null && !messageWarning.isEmpty();

                    activity.issuePlace = resultResponse.getObject().getIssuePlace();
                    activity.originLocation = resultResponse.getObject().getOriginLocation();
                    activity.recentLocation = resultResponse.getObject().getRecentLocation();

                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
                // Passport and driver-license parsing catch every exception locally, so a bad
                // payload never reaches the outer handlers.
                try {
                    BaseResultResponse<Passport> resultResponse = gson.fromJson(activity.infoResult,
                            new TypeToken<BaseResultResponse<Passport>>() {
                            }.getType());

                    if (resultResponse == null) return;
                    if (resultResponse.getMessage() == null) return;
                    if (resultResponse.getObject() == null) return;

                    if (resultResponse.getMessage().equals("IDG-00000000")) {
                        String messageWarning = null;
                        if (resultResponse.getObject().getWarning_msg() != null && !resultResponse.getObject().getWarning_msg().isEmpty()) {
                            messageWarning = resultResponse.getObject().getWarning_msg().get(0);
                        }
                        boolean containWarningMsg = messageWarning != null && !messageWarning.isEmpty();

                        activity.birthPlace = resultResponse.getObject().getBirth_place();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                try {
                    BaseResultResponse<DriverLicense> resultResponse = gson.fromJson(activity.infoResult,
                            new TypeToken<BaseResultResponse<DriverLicense>>() {
                            }.getType());

                    if (resultResponse == null) return;
                    if (resultResponse.getMessage() == null) return;
                    if (resultResponse.getObject() == null) return;

                    if (resultResponse.getMessage().equals("IDG-00000000")) {
                        String messageWarning = null;
                        if (resultResponse.getObject().getWarning_msg() != null && !resultResponse.getObject().getWarning_msg().isEmpty()) {
                            messageWarning = resultResponse.getObject().getWarning_msg().get(0);
                        }
                        boolean containWarningMsg = messageWarning != null && !messageWarning.isEmpty();

                        activity.recentLocation = resultResponse.getObject().getRecentLocation();

                    }
                } catch (Exception e) {
                    SdkUtils.printError(e);
                }
            }
        } catch (InterruptedIOException e) {
            activity.networkTimeout = true;
            e.printStackTrace();
        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A place is looked up only when its key is listed in postCodeTypes and its raw value is
     * non-empty. If postCodeTypes is null, every *Result field stays "".
     */
    public static void translateLocations(VnptFrontActivity activity) {
        // Example: with keys [ISSUE_PLACE, BIRTH_PLACE] for a passport, issuePlace is blank, so
        // only birthPlace gets one translatePlace call. A key listed twice makes a second lookup
        // that overwrites the first result.
        if (SdkConfig.postCodeTypes != null) {
            for (int i = 0; i < SdkConfig.postCodeTypes.size(); i++) {
                String outputField = SdkConfig.postCodeTypes.get(i);
                if (SdkUtils.isBlank(outputField)) continue;
                if (outputField.equals(SDKEnum.PostCodeEnum.ISSUE_PLACE.getValue())) {
                    if (!SdkUtils.isBlank(activity.issuePlace)) {
                        activity.issuePlaceResult = activity.translatePlace(activity.issuePlace);
                    }
                }
                if (outputField.equals(SDKEnum.PostCodeEnum.ORIGIN_LOCATION.getValue())) {
                    if (!SdkUtils.isBlank(activity.originLocation)) {
                        activity.originLocationResult = activity.translatePlace(activity.originLocation);
                    }
                }
                if (outputField.equals(SDKEnum.PostCodeEnum.RECENT_LOCATION.getValue())) {
                    if (!SdkUtils.isBlank(activity.recentLocation)) {
                        activity.recentLocationResult = activity.translatePlace(activity.recentLocation);
                    }
                }
                if (outputField.equals(SDKEnum.PostCodeEnum.BIRTH_PLACE.getValue())) {
                    if (!SdkUtils.isBlank(activity.birthPlace)) {
                        activity.birthPlaceResult = activity.translatePlace(activity.birthPlace);
                    }
                }
            }
        }
    }

    /**
     * Called from the UI thread, where runOnUiThread runs the dismiss at once, so the dialog is
     * gone before finishWithResult ends the activity.
     */
    public static void postResultToUi(VnptFrontActivity activity) {
        activity.runOnUiThread(new DismissIdentityProgressRunnable(activity));
    }

    /**
     * Checks the liveness of the front card image via its hash code
     *
     * @param activity `VnptFrontActivity` object
     */

    public static void checkLiveness(VnptFrontActivity activity) {
        // The hash comes from the encode task. If that task timed out, no request is made and
        // livenessResult stays "".
        try {
            if (!activity.networkTimeout)
                activity.livenessResult = IdgApiClient.checkCardLiveness(activity.frontHash);
        } catch (InterruptedIOException e) {
            activity.networkTimeout = true;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after an error too, but it only parses when some text was
            // stored. livenessResult itself is never changed here.
            if (!SdkUtils.isBlank(activity.livenessResult)) {
                try {
                    BaseResultResponse<LivenessResult> resultResponse = new Gson().fromJson(activity.livenessResult,
                            new TypeToken<BaseResultResponse<LivenessResult>>() {
                            }.getType());
                    if (resultResponse != null) {
                        if (resultResponse.getMessage() != null) {
                            if (resultResponse.getMessage().equals("IDG-00000000")) {
                                if (resultResponse.getObject() != null && resultResponse.getObject().getLiveness() != null) {
                                    boolean isLiveness = resultResponse.getObject().getLiveness().equals("success");
                                }
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // An answer that is not JSON is still returned as it came.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the result intent from the activity's fields. Empty strings are sent for any step
     * that did not run or did not succeed.
     */
    public final void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("INFO_RESULT", infoResult);

        // No connection takes precedence over a timeout, and the timeout flag is cleared only when
        // it is reported.
        if (!SdkUtils.isNetworkConnected(this)) {
            returnIntent.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (networkTimeout) {
            returnIntent.putExtra("NETWORK_PROBLEM", "timeout");
            networkTimeout = false;
        }

        returnIntent.putExtra("LIVENESS_CARD_FRONT_RESULT", livenessResult);

        // The image path and hash are added only when a non-empty frame was captured, so a result
        // from before capture carries neither.
        if (!SdkUtils.isBitmapEmpty(frontBitmap)) {
            returnIntent.putExtra("FRONT_IMAGE", ImageCache.getPath("front_preview"));
            returnIntent.putExtra("HASH_FRONT", frontHash);
        }

        // documentType is the shared SdkConfig value, which may have been set by the picker in
        // onDocumentSelected.
        returnIntent.putExtra("DOCUMENT_TYPE", SdkConfig.documentType);
        returnIntent.putExtra("ISSUE_PLACE_RESULT", issuePlaceResult);
        returnIntent.putExtra("ORIGIN_LOCATION_RESULT", originLocationResult);
        returnIntent.putExtra("RECENT_LOCATION_RESULT", recentLocationResult);
        returnIntent.putExtra("BIRTH_PLACE_RESULT", birthPlaceResult);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Blocking post-code lookup called on the worker thread. It returns "" when an earlier step
     * has timed out or the call throws, and a timeout here makes each later lookup return "" at
     * once.
     */
    public final String translatePlace(String place) {
        String result = "";
        try {
            if (!networkTimeout)
                result = IdgApiClient.matchPostcode(place);
        } catch (InterruptedIOException e) {
            networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The fragment manager is fetched lazily in case setupViews has not run. commitNow completes
     * the replace before returning, so code that runs next sees the new fragment.
     */
    public final void replaceFragment(BaseCaptureFragment fragment) {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.uiContainer, fragment);
        fragmentTransaction.commitNow();
    }

    public final void showGuide(int drawable) {
        // Guides are shown only when showDialogSupport is on. The dialog is built on the UI
        // thread, so this method can be called from any thread.
        if (SdkConfig.showDialogSupport) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not cancelable, so back and outside taps do nothing; only the close button
                    // dismisses it.
                    final Dialog dialog = new Dialog(VnptFrontActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_support_v2);

                    // The transparent window background lets the layout's own shape show instead
                    // of the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ImageView closeButton = dialog.findViewById(R.id.btnClose);
                    closeButton.bringToFront();
                    ImageView bgHelp = dialog.findViewById(R.id.bgHelp);
                    // Below this API level the guide image and colour are not set, and the
                    // layout's defaults are shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bgHelp.setImageResource(drawable);
                        if (SdkConfig.changeTheme) {
                            // The background colour is applied only when changeTheme is on
                            // and the colour is negative. A negative int is a colour value with its
                            // alpha bits set.
                            if (SdkConfig.helpColor < 0) {
                                bgHelp.setBackgroundColor(SdkConfig.helpColor);
                            }
                        }
                    }

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isDoubleClick filters rapid repeat taps, so a second tap does not
                            // run the dismiss again.
                            if (VnptFrontActivity.this.isDoubleClick()) {
                                return;
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }
}
