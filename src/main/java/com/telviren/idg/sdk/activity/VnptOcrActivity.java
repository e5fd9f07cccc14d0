/*
 * Runs an identity-document capture and OCR screen: the user picks or is given a document kind,
 * captures the front and, for two-sided kinds, the rear, and each image goes to IdgApiClient for a
 * hash, a card liveness check and field extraction, with optional conversion of place names to
 * codes. All network work is posted to one HandlerThread, so each Runnable starts only after the
 * one posted before it ends, and later steps read fields that earlier steps filled. A timeout sets
 * networkError, and while it is set every later network step skips its call. Results end up on a
 * result screen or in the Intent built by finishWithResult.
 */
package com.telviren.idg.sdk.activity;

import app.cache.ImageCache;

import app.capture.activity.BaseDocumentActivity;
import app.capture.activity.DismissOcrProgressRunnable;
import app.capture.activity.DriverLicenseTypeToken;
import app.capture.activity.OcrLivenessTypeToken;
import app.capture.activity.IdentityCardTypeToken;
import app.capture.activity.PassportTypeToken;
import app.capture.activity.OcrPermissionCallback;
import app.capture.activity.OcrLivenessBackupTypeToken;
import app.capture.activity.ShowOcrProgressRunnable;
import app.capture.fragment.BaseCaptureFragment;
import app.capture.fragment.Camera2Fragment;
import app.capture.fragment.CaptureUiFragment;
import app.capture.fragment.DocumentFragment;
import app.capture.fragment.ResultFragment;
import app.capture.fragment.QualityFragment;
import app.capture.fragment.ResultFragment2;
import app.capture.fragment.ResultFragment3;
import app.capture.fragment.SelectDocumentFragment;
import app.capture.util.SdkUtils;
import app.capture.util.DialogUtils;
import app.capture.util.SdkConfig;
import app.network.IdgApiClient;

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
 * Receives the select, capture, result and close callbacks of the fragments created in setupViews.
 * Results are kept in public fields that the UI thread and the worker thread both read and write.
 */
public class VnptOcrActivity extends BaseDocumentActivity implements SelectDocumentFragment.SelectDocumentListener, CaptureUiFragment.CaptureListener, ResultFragment.ResultListener, ResultFragment2.OnCloseListener, ResultFragment3.ResultListener {

    /**
     * Both permissions are checked and requested together under request code 20190, which
     * onRequestPermissionsResult and its retry dialog must use as well.
     */
    public String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    public ProgressDialog progressDialog;
    /**
     * Tab container that showResult uses when SdkConfig.showValidation is on; the result fill is
     * posted to its viewPager.
     */
    public ResultFragment3 tabsFragment;

    /**
     * Raw answer from IdgApiClient.extractInfo. It keeps its earlier value when networkError was
     * already set at parse time, and it is passed unchanged to the result fragments and the
     * INFO_RESULT extra.
     */
    public String infoResult = "";
    /**
     * Hashes returned for the uploaded images. The liveness checks send them, so each upload
     * Runnable must be posted before its liveness Runnable.
     */
    public String frontHash = "";
    public String rearHash = "";
    /**
     * Start false and become true only on a success liveness answer or when
     * SdkConfig.checkLivenessCard is off. rearLivenessPassed is also forced true for passports and
     * driver licenses, which have no rear capture, and showResult shows the error state unless
     * both flags are true.
     */
    public boolean frontLivenessPassed = false;
    public boolean rearLivenessPassed = false;
    /**
     * Raw liveness answers. They are returned in the LIVENESS_CARD_*_RESULT extras and passed to
     * the validation fragment.
     */
    public String frontLivenessResult = "";
    public String rearLivenessResult = "";

    /**
     * Place names read from a successful OCR answer. Identity and military cards fill the issue,
     * origin and recent locations, passports fill the birth place, and driver licenses fill the
     * recent location.
     */
    public String issuePlace = "";
    public String originLocation = "";
    public String recentLocation = "";
    public String birthPlace = "";

    /**
     * Codes from translateCode. Each stays empty unless its type is listed in
     * SdkConfig.postCodeTypes and its place name is not blank.
     */
    public String issuePlaceCode = "";
    public String originLocationCode = "";
    public String recentLocationCode = "";
    public String birthPlaceCode = "";

    /**
     * Single background thread for every IdgApiClient call. It is created at the end of setupViews
     * and quit in onDestroy, so workerHandler is null before the first and after the second.
     */
    public HandlerThread workerThread;
    public Handler workerHandler;

    /**
     * Copies of the captured images, held by this activity. The bitmaps handed to the capture
     * callbacks are recycled right after they are copied.
     */
    public Bitmap frontBitmap;
    public Bitmap rearBitmap;

    /**
     * Latch set by any InterruptedIOException; while it is true, each network step skips its call.
     * Only finishWithResult clears it, after reporting a timeout.
     */
    public boolean networkError = false;
    /**
     * Set by parseDocumentInfo on success and in each of its catches. The result step builds the
     * result screen only when this is true.
     */
    public boolean infoParsed = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vnpt_identity;
    }

    /**
     * Sets the screen up in this order: permission check, fragment creation and the first
     * transaction, per-run resets, the guide dialog, and last the worker thread.
     */
    @Override
    public void setupViews() {
        // If either permission is missing, both are requested at once, unless the system says a
        // rationale should be shown for either; then a confirm dialog through
        // OcrPermissionCallback comes first. Setup continues in both cases without waiting for the
        // answer.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                ActivityCompat.requestPermissions(this, permissions, 20190);
            } else {
                DialogUtils.showConfirmDialog(VnptOcrActivity.this, getResources().getString(R.string.title_request_permission), getResources().getString(R.string.request_permission), new OcrPermissionCallback(VnptOcrActivity.this));
            }
        }

        // One transaction adds the camera fragment and the first UI fragment; later screens
        // replace only uiContainer through showFragment.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Init fragments
        selectFragment = SelectDocumentFragment.createInstance();
        // Every UI fragment except validationFragment gets this activity as its listener. All of
        // them are created once here and then swapped in by showFragment.
        selectFragment.listener = this;

        frontFragment = CaptureUiFragment.newInstance();
        frontFragment.listener = this;

        rearFragment = ResultFragment.newInstance();
        rearFragment.listener = this;

        infoFragment = ResultFragment2.newInstance();
        infoFragment.listener = this;

        validationFragment = QualityFragment.newInstance();

        tabsFragment = ResultFragment3.newInstance();
        tabsFragment.listener = this;
        // End init fragments

        // Camera Fragment
        if (SdkUtils.isTablet()) {
            // Tablets get Camera2Fragment and other devices get DocumentFragment in
            // cameraContainer. showFragment never touches that container, so the camera stays
            // under every UI screen.
            cameraFragment = new Camera2Fragment();
            fragmentTransaction.add(R.id.cameraContainer, cameraFragment);
        } else {
            documentFragment = new DocumentFragment();
            fragmentTransaction.add(R.id.cameraContainer, documentFragment);
        }

        // Init UI Fragment
        if (!SdkConfig.selectDocument) {
            // With selectDocument off, the document kind comes from SdkConfig and capture starts
            // at frontFragment; otherwise the user picks the kind first in selectFragment.
            fragmentTransaction.add(R.id.uiContainer, frontFragment);
        } else {
            fragmentTransaction.add(R.id.uiContainer, selectFragment);
        }

        fragmentTransaction.commit();

        IdgApiClient.clearImages();

        SdkConfig.addFaceFlow = false;

        // Passports and driver licenses have only one captured side, so the rear liveness flag
        // starts as passed. onDocumentSelected repeats this check for a kind picked later.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            rearLivenessPassed = true;
        }

        // Show instruction popup when the select-document screen is off:
        if (!SdkConfig.selectDocument) {
            // Picks the guide image by the raw documentType number and the language, using the
            // same four drawable pairs as onDocumentSelected. A language other than Vietnamese or
            // English shows no dialog.
            switch (SdkConfig.documentType) {
                case 1:
                    if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideDialog(R.drawable.guide_cmt);
                    } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideDialog(R.drawable.guide_cmt_en);
                    }
                    break;
                case 2:
                    if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideDialog(R.drawable.guide_hochieu);
                    } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideDialog(R.drawable.guide_hochieu_en);
                    }
                    break;
                case 3:
                    if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideDialog(R.drawable.guide_military);
                    } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideDialog(R.drawable.guide_military_en);
                    }
                    break;
                case 4:
                    if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                        showGuideDialog(R.drawable.guide_bang_lai_xe);
                    } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                        showGuideDialog(R.drawable.guide_bang_lai_xe_en);
                    }
                    break;
                default:
                    break;
            }
        }

        // Runnables posted to workerHandler run one at a time in posting order, and both capture
        // callbacks rely on that order.
        workerThread = new HandlerThread("OkHttpBackground");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        if (workerThread != null) {
            // quit drops the tasks still queued; a network call already running ends on the
            // worker thread, which the UI thread does not wait for.
            workerThread.quit();
            workerThread = null;
            workerHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Keeps a copy of the front image and queues, in order, its upload, its liveness check and,
     * for one-sided kinds, parsing and the result step. Two-sided kinds move to rearFragment right
     * away while that work runs in the background.
     */
    @Override
    public void onFrontCaptured(final Bitmap croppedImage, final Bitmap originalImage) {
        // cropEnabled decides which of the two images is kept. The copy is immutable ARGB_8888 and
        // remains valid after both inputs are recycled below.
        if (SdkConfig.cropEnabled) {
            frontBitmap = croppedImage.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            frontBitmap = originalImage.copy(Bitmap.Config.ARGB_8888, false);
        }

        croppedImage.recycle();
        originalImage.recycle();

        // Upload front image
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs before the liveness Runnable below, so frontHash is set by the time that
                // Runnable reads it. A timeout sets the latch, and any other failure leaves
                // frontHash as it was.
                try {
                    frontHash = IdgApiClient.encodeFrontImage(frontBitmap);
                } catch (InterruptedIOException e) {
                    networkError = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // With card liveness off, the front counts as passed and no network call is made.
                if (SdkConfig.checkLivenessCard) {
                    checkFrontLiveness();
                } else {
                    frontLivenessPassed = true;
                }
            }
        });

        // Identity and military cards have a rear side, so capture continues there; passports and
        // driver licenses go straight to parsing.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()
                || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            showFragment(rearFragment);

        } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()
                || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            // The progress dialog is shown before the work is queued, and the last queued Runnable
            // dismisses it.
            runOnUiThread(new ShowOcrProgressRunnable(VnptOcrActivity.this));
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    parseDocumentInfo();
                }
            });

            workerHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Runs after parseDocumentInfo, so the place names translated here are the
                    // ones just parsed.
                    translateLocations();

                    runOnUiThread(new DismissOcrProgressRunnable(VnptOcrActivity.this));

                    // With showResult on, the result screen is built on the UI thread, and only if
                    // parsing finished. With it off, finishWithResult returns the data directly
                    // from the worker thread.
                    if (SdkConfig.showResult) {
                        // Show result waiting flow fragment
                        if (infoParsed) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResult();
                                }
                            });
                        }
                    } else {
                        finishWithResult();
                    }
                }
            });
        }
    }

    /**
     * Same steps as onFrontCaptured, for the rear side, followed by parsing and the result step.
     * They are queued behind any front work still pending on the same thread, so the front hash
     * and front liveness check finish first.
     */
    @Override
    public void onRearCaptured(final Bitmap croppedImage, final Bitmap originalImage) {
        if (SdkConfig.cropEnabled) {
            rearBitmap = croppedImage.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            rearBitmap = originalImage.copy(Bitmap.Config.ARGB_8888, false);
        }

        croppedImage.recycle();
        originalImage.recycle();

        // The progress dialog appears on the UI thread before the rear work is queued, and the
        // last rear Runnable closes it.
        runOnUiThread(new ShowOcrProgressRunnable(VnptOcrActivity.this));

        // Upload rear image
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skipped while networkError is set, which leaves rearHash empty. The returned
                    // hash is also stored in IdgApiClient.backImage.
                    if (!networkError) {
                        rearHash = IdgApiClient.backImage = IdgApiClient.uploadImageForHash(rearBitmap, "rear");
                    }
                } catch (InterruptedIOException e) {
                    networkError = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SdkConfig.checkLivenessCard) {
                    checkRearLiveness();
                } else {
                    rearLivenessPassed = true;
                }

            }
        });
        // Parse OCR
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                parseDocumentInfo();
            }
        });
        // Dismiss progress dialog and show result here
        workerHandler.post(new Runnable() {
            @Override
            public void run() {

                // Converts the place names that the parse queued just before this Runnable has
                // filled. With networkError set, each translateCode call returns an empty string.
                translateLocations();

                runOnUiThread(new DismissOcrProgressRunnable(VnptOcrActivity.this));

                if (SdkConfig.showResult) {
                    // Show result waiting flow fragment
                    if (infoParsed) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResult();
                            }
                        });
                    }
                } else {
                    finishWithResult();
                }
            }
        });
    }

    /**
     * Closing the result screen returns whatever has been gathered so far through
     * finishWithResult.
     */
    @Override
    public void onClose() {
        finishWithResult();
    }

    /**
     * Stores the chosen kind in SdkConfig, where every later step reads it, then moves to front
     * capture and shows that kind's guide. An unknown value changes nothing here except the rear
     * flag check below.
     */
    @Override
    public void onDocumentSelected(int documentType) {

        if (documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();
            showFragment(frontFragment);

            if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideDialog(R.drawable.guide_cmt);
            } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideDialog(R.drawable.guide_cmt_en);
            }

        } else if (documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.PASSPORT.getValue();
            showFragment(frontFragment);

            if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideDialog(R.drawable.guide_hochieu);
            } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideDialog(R.drawable.guide_hochieu_en);
            }

        } else if (documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue();
            showFragment(frontFragment);

            if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideDialog(R.drawable.guide_military);
            } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideDialog(R.drawable.guide_military_en);
            }

        } else if (documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            SdkConfig.documentType = SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue();
            showFragment(frontFragment);

            if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                showGuideDialog(R.drawable.guide_bang_lai_xe);
            } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                showGuideDialog(R.drawable.guide_bang_lai_xe_en);
            }
        }

        // Checked after the branches, so a kind already set in SdkConfig counts as well; one-sided
        // kinds start with the rear liveness passed.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            rearLivenessPassed = true;
        }
    }

    /**
     * On the result screen, Back returns the data. Elsewhere it asks first, and Yes closes with
     * finish() alone, so no data Intent is set and Android's default RESULT_CANCELED reaches the
     * caller.
     */
    @Override
    public void onBackPressed() {
        if (BaseCaptureFragment.currentFragmentState == SDKEnum.UIFragmentEnum.RESULT.getValue()) {
            finishWithResult();
        } else {
            AlertDialog.Builder builder;
            // Tablets get the platform Material alert theme; other devices get the default
            // AlertDialog theme.
            if (SdkUtils.isTablet()) {
                builder = new AlertDialog.Builder(VnptOcrActivity.this, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(VnptOcrActivity.this);
            }
            builder.setTitle(R.string.str_thongBao)
                    .setMessage(R.string.back_pressed_guide_msg)
                    .setPositiveButton(R.string.back_pressed_guide_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.back_pressed_guide_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Handles only request code 20190. Denied permissions are collected and one dialog is shown
     * for the first map entry: a retry if a rationale should be shown, otherwise an offer to open
     * this app's settings page. Every choice except retry finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 20190) {
            Map<String, Integer> deniedList = new HashMap<>();
            int deniedCount = 0;
            // grantResults and permissions share indices, so result i belongs to permission i.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedList.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }
            if (deniedCount == 0) {
                return;
            } else {
                // HashMap iteration order is not defined and the loop breaks after its first pass,
                // so when both permissions are denied, either one may decide which dialog appears.
                for (Map.Entry<String, Integer> entry : deniedList.entrySet()) {
                    String deniedPermission = entry.getKey();

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission)) {

                        DialogUtils.showConfirmDialog(VnptOcrActivity.this, getResources().getString(R.string.title_request_permission), getResources().getString(R.string.request_permission), new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // permissions here is the callback's parameter, which shadows the
                                // field, so the same array that was just answered is requested
                                // again.
                                ActivityCompat.requestPermissions(VnptOcrActivity.this, permissions, 20190);
                            }

                            @Override
                            public void onNegativeClick() {
                                finish();
                            }
                        });
                    } else {
                        DialogUtils.showConfirmDialog(VnptOcrActivity.this, getResources().getString(R.string.title_request_permission), getResources().getString(R.string.request_permission_denied), new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // Opens this app's system details page, where the user can grant
                                // the permission by hand, and then closes this screen.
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

    /**
     * Asks IdgApiClient.matchPostcode for the code of a place name and returns the answer as text.
     * An empty string comes back when networkError was already set or the call fails; a timeout
     * also sets the latch, so the remaining calls in the same translateLocations pass are skipped.
     */
    public final String translateCode(String place) {
        String jsonInfo = "";
        try {
            if (!networkError)
                jsonInfo = IdgApiClient.matchPostcode(place);
        } catch (InterruptedIOException e) {
            networkError = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInfo;
    }

    /**
     * Fetches the OCR answer into infoResult unless networkError is set, then reads place names
     * from it with Gson, using the response type that matches SdkConfig.documentType. Place fields
     * change only when the message equals IDG-00000000 and the object is present; otherwise they
     * keep their earlier values.
     */
    public void parseDocumentInfo() {
        try {
            if (!networkError) {
                infoResult = IdgApiClient.extractInfo();
            }

            // The identity branch has no inner try, so a malformed answer there reaches the outer
            // JsonSyntaxException catch. The passport and driver branches catch every Exception
            // themselves and still reach infoParsed below.
            Gson gson = new Gson();
            if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                BaseResultResponse<IdentityCard> baseResultResponse = gson.fromJson(infoResult, new IdentityCardTypeToken(this).getType());
                if (baseResultResponse != null) {
                    if (baseResultResponse.getMessage() != null) {
                        if (baseResultResponse.getObject() != null && baseResultResponse.getMessage().equals("IDG-00000000")) {
                            String msgWarning = null;
                            if (baseResultResponse.getObject().getWarning_msg() != null && !baseResultResponse.getObject().getWarning_msg().isEmpty()) {
                                msgWarning = baseResultResponse.getObject().getWarning_msg().get(0);
                            }
                            if (msgWarning != null && !msgWarning.isEmpty()) {

                            }
                            issuePlace = baseResultResponse.getObject().getIssuePlace();
                            originLocation = baseResultResponse.getObject().getOriginLocation();
                            recentLocation = baseResultResponse.getObject().getRecentLocation();
                        }
                    }
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
                try {
                    BaseResultResponse<Passport> baseResultResponse = gson.fromJson(infoResult, new PassportTypeToken(this).getType());
                    if (baseResultResponse != null) {
                        if (baseResultResponse.getMessage() != null) {
                            if (baseResultResponse.getObject() != null && baseResultResponse.getMessage().equals("IDG-00000000")) {
                                String msgWarning = null;
                                if (baseResultResponse.getObject().getWarning_msg() != null && !baseResultResponse.getObject().getWarning_msg().isEmpty()) {
                                    msgWarning = baseResultResponse.getObject().getWarning_msg().get(0);
                                }
                                if (msgWarning != null && !msgWarning.isEmpty()) {

                                }
                                birthPlace = baseResultResponse.getObject().getBirth_place();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                try {
                    BaseResultResponse<DriverLicense> baseResultResponse = gson.fromJson(infoResult, new DriverLicenseTypeToken(this).getType());
                    if (baseResultResponse != null) {
                        if (baseResultResponse.getMessage() != null) {
                            if (baseResultResponse.getObject() != null && baseResultResponse.getMessage().equals("IDG-00000000")) {
                                String msgWarning = null;
                                if (baseResultResponse.getObject().getWarning_msg() != null && !baseResultResponse.getObject().getWarning_msg().isEmpty()) {
                                    msgWarning = baseResultResponse.getObject().getWarning_msg().get(0);
                                }
                                if (msgWarning != null && !msgWarning.isEmpty()) {

                                }
                                recentLocation = baseResultResponse.getObject().getRecentLocation();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Set after the whole parse; the catches below set it too, so a failed parse still
            // lets the result step show what is there.
            infoParsed = true;
        } catch (InterruptedIOException e) {
            networkError = true;
            infoParsed = true;
            e.printStackTrace();
        } catch (JSONException | JsonSyntaxException e) {
            infoParsed = true;
            e.printStackTrace();
        } catch (IOException e) {
            infoParsed = true;
            e.printStackTrace();
        }
    }

    /**
     * Sends frontHash to IdgApiClient.checkCardLiveness and stores the raw answer. The finally
     * block parses whatever frontLivenessResult holds, which may be a value left from an earlier
     * call if this one failed or was skipped. The flag is set only for an IDG-00000000 message
     * with liveness equal to success, and it is never set back to false.
     */
    public void checkFrontLiveness() {
        try {
            if (!networkError)
                frontLivenessResult = IdgApiClient.checkCardLiveness(frontHash);
        } catch (InterruptedIOException e) {
            networkError = true;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            BaseResultResponse<LivenessResult> baseResultResponse = null;
            // A blank answer skips parsing and leaves baseResultResponse null, so the flag stays
            // as it was.
            if (!SdkUtils.isBlank(frontLivenessResult)) {
                Gson gson = new Gson();
                try {
                    baseResultResponse = gson.fromJson(frontLivenessResult, new OcrLivenessTypeToken(this).getType());
                } catch (JsonSyntaxException e) {
                    // An answer that is not JSON does not pass; it is still returned as it came.
                    e.printStackTrace();
                }
            }
            if (baseResultResponse != null) {
                if (baseResultResponse.getMessage() != null) {
                    if (baseResultResponse.getMessage().equals("IDG-00000000") && baseResultResponse.getObject() != null && baseResultResponse.getObject().getLiveness() != null && baseResultResponse.getObject().getLiveness().equals("success")) {
                        // Integrity check passed
                        frontLivenessPassed = true;
                    }
                }
            }
        }
    }

    /**
     * Same steps as checkFrontLiveness, using rearHash, rearLivenessResult and
     * OcrLivenessBackupTypeToken, and setting rearLivenessPassed.
     */
    public void checkRearLiveness() {
        try {
            if (!networkError) {
                rearLivenessResult = IdgApiClient.checkCardLiveness(rearHash);
            }
        } catch (InterruptedIOException e) {
            networkError = true;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            BaseResultResponse<LivenessResult> baseResultResponse = null;
            if (!SdkUtils.isBlank(rearLivenessResult)) {
                Gson gson = new Gson();
                try {
                    baseResultResponse = gson.fromJson(rearLivenessResult, new OcrLivenessBackupTypeToken(this).getType());
                } catch (JsonSyntaxException e) {
                    // An answer that is not JSON does not pass; it is still returned as it came.
                    e.printStackTrace();
                }
            }
            if (baseResultResponse != null) {
                if (baseResultResponse.getMessage() != null) {
                    if (baseResultResponse.getMessage().equals("IDG-00000000") && baseResultResponse.getObject() != null && baseResultResponse.getObject().getLiveness() != null && baseResultResponse.getObject().getLiveness().equals("success")) {
                        // Integrity check passed
                        rearLivenessPassed = true;
                    }
                }
            }
        }
    }

    /**
     * For each type listed in SdkConfig.postCodeTypes, converts the matching non-blank place name
     * with translateCode. A null list does nothing, and a type listed twice calls the server again
     * and overwrites the same code. Example: an identity card with issue place and birth place
     * listed fetches issuePlaceCode, while birthPlaceCode stays empty because only passports fill
     * birthPlace.
     */
    public void translateLocations() {
        if (SdkConfig.postCodeTypes != null) {
            for (int i = 0; i < SdkConfig.postCodeTypes.size(); i++) {
                String postCodeType = SdkConfig.postCodeTypes.get(i);
                if (!SdkUtils.isBlank(postCodeType)) {
                    if (postCodeType.equals(SDKEnum.PostCodeEnum.ISSUE_PLACE.getValue()) && !SdkUtils.isBlank(issuePlace)) {
                        issuePlaceCode = translateCode(issuePlace);
                    }
                    if (postCodeType.equals(SDKEnum.PostCodeEnum.ORIGIN_LOCATION.getValue()) && !SdkUtils.isBlank(originLocation)) {
                        originLocationCode = translateCode(originLocation);
                    }
                    if (postCodeType.equals(SDKEnum.PostCodeEnum.RECENT_LOCATION.getValue()) && !SdkUtils.isBlank(recentLocation)) {
                        recentLocationCode = translateCode(recentLocation);
                    }
                    if (postCodeType.equals(SDKEnum.PostCodeEnum.BIRTH_PLACE.getValue()) && !SdkUtils.isBlank(birthPlace)) {
                        birthPlaceCode = translateCode(birthPlace);
                    }
                }
            }
        }
    }

    /**
     * Shows the OCR answer: in ResultFragment3's tabs when SHOW_VALIDATION is on (infoFragment is
     * its info tab and validationFragment its validation tab; the tabs are made by the ViewPager's first
     * layout, which runs before the posted fill), else in infoFragment alone.
     */
    public final void showResult() {
        Runnable fill = new Runnable() {
            @Override
            public void run() {
                infoFragment.hideAllResultViews();
                infoFragment.onOcrResult(infoResult);

                // showErrorState(false) is called whenever either side has not been confirmed by
                // the liveness check.
                if (frontLivenessPassed && rearLivenessPassed) {
                } else {
                    infoFragment.showErrorState(false);
                }
                if (SdkConfig.showValidation) {
                    validationFragment.showValidation(infoResult, frontLivenessResult, rearLivenessResult);
                }
            }
        };
        if (SdkConfig.showValidation) {
            showFragment(tabsFragment);
            tabsFragment.viewPager.post(fill);
        } else {
            // With validation off, the synchronous commit in showFragment has already attached
            // infoFragment, so fill can run right away.
            showFragment(infoFragment);
            fill.run();
        }
    }

    /**
     * Replaces whatever is in uiContainer with the given fragment and commits with commitNow, so
     * the fragment is attached when this returns. FragmentManager requires commitNow on the main
     * thread, and the worker steps reach showResult through runOnUiThread.
     */
    public final void showFragment(final BaseCaptureFragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        // A new transaction is begun on each call, because a transaction that has been committed
        // cannot be committed again.
        fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.uiContainer, fragment);

        fragmentTransaction.commitNow();
    }

    /**
     * Packs the gathered data into an Intent with RESULT_OK and closes; it may run on the worker
     * thread when showResult is off. NETWORK_PROBLEM is no_connected when the device is offline,
     * which takes precedence over a timeout, and timeout when networkError is set, which is then
     * cleared; with neither, the extra is absent.
     */
    public final void finishWithResult() {
        Intent data = new Intent();

        data.putExtra("INFO_RESULT", infoResult);
        if (!SdkUtils.isNetworkConnected(VnptOcrActivity.this)) {
            data.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (networkError) {
            data.putExtra("NETWORK_PROBLEM", "timeout");
            networkError = false;
        }

        data.putExtra("LIVENESS_CARD_FRONT_RESULT", frontLivenessResult);
        data.putExtra("LIVENESS_CARD_REAR_RESULT", rearLivenessResult);

        // The front image path and hash are added only when frontBitmap holds an image. The rear
        // path and hash apply only to identity and military cards and are checked separately, so
        // HASH_REAR can appear without REAR_IMAGE.
        if (!SdkUtils.isBitmapEmpty(frontBitmap)) {
            data.putExtra("FRONT_IMAGE", ImageCache.getPath("front_preview"));
            data.putExtra("HASH_FRONT", frontHash);
        }
        if ((SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) && !SdkUtils.isBitmapEmpty(rearBitmap)) {
            data.putExtra("REAR_IMAGE", ImageCache.getPath("rear_preview"));
        }
        if ((SdkConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() || SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) && !SdkUtils.isBlank(rearHash)) {
            data.putExtra("HASH_REAR", rearHash);
        }

        // The codes are always added, and a place that translateLocations did not convert still
        // holds its initial empty string.
        data.putExtra("ISSUE_PLACE_RESULT", issuePlaceCode);
        data.putExtra("ORIGIN_LOCATION_RESULT", originLocationCode);
        data.putExtra("RECENT_LOCATION_RESULT", recentLocationCode);
        data.putExtra("BIRTH_PLACE_RESULT", birthPlaceCode);
        data.putExtra("DOCUMENT_TYPE", SdkConfig.documentType);

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shows a non-cancellable guide image when SdkConfig.showDialogSupport is on and does nothing
     * otherwise. It posts to the UI thread, so either thread may call it, and only the close
     * button dismisses it.
     */
    public final void showGuideDialog(final int bgId) {
        if (!SdkConfig.showDialogSupport) {

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = new Dialog(VnptOcrActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_support_v2);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    final ImageView btnClose = dialog.findViewById(R.id.btnClose);
                    // bringToFront draws the button above its sibling views, so the guide image
                    // cannot cover it.
                    btnClose.bringToFront();

                    final ImageView bgHelp = dialog.findViewById(R.id.bgHelp);
                    // The image and background are set only on API 16 (JELLY_BEAN) and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bgHelp.setImageResource(bgId);

                        // A negative helpColor is an ARGB int with an alpha of 0x80 or more; for
                        // example, opaque black 0xFF000000 is -16777216. Zero or a positive value,
                        // such as any fully transparent color, leaves the background unchanged.
                        if (SdkConfig.changeTheme && SdkConfig.helpColor < 0) {
                            bgHelp.setBackgroundColor(SdkConfig.helpColor);
                        }
                    }

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap that isDoubleClick flags is ignored, and the dialog is
                            // dismissed only if it is still showing.
                            if (isDoubleClick()) {
                                return;
                            } else {
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }
}
