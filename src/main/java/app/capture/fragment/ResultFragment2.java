/*
 * Shows the final capture result screen: the captured images and the recognition, liveness and
 * add-face outcomes for an identity or military card, a passport or a driver licence. onCreateView
 * binds all three document layouts and shows the one that matches SdkConfig.documentType, then
 * loads the front, rear and portrait previews from ImageCache. Later calls, run on the UI thread
 * through the host activity, feed in results: onOcrResult parses the response, stores it in
 * resultJson, and drives setFieldText and the apply*Probs methods, which read that stored JSON
 * again. onLivenessResult, showLivenessFail, showAddFaceFail and showErrorState update the status
 * lines of all three layouts at once. The click listener switches between the result layout and a
 * full-size review layout.
 */
package app.capture.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.DriverLicense;
import com.telviren.idg.sdk.model.IdentityCard;
import com.telviren.idg.sdk.model.LivenessResult;
import com.telviren.idg.sdk.model.Passport;
import com.telviren.idg.sdk.utils.SDKEnum;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ImageCache;
import app.capture.util.SdkUtils;
import app.capture.util.SdkConfig;
import app.network.IdgApiClient;

/**
 * The result fragment; nearly every view is a public field so the result callbacks can reach it
 * after onCreateView has bound it. No view field is usable before onCreateView runs.
 */
public class ResultFragment2 extends BaseCaptureFragment {
    private static final String TAG = "IDG_ResultFragment";
    /**
     * Root of the inflated layout; setFieldText looks up its target TextView by id through this
     * view.
     */
    public View rootView;
    public RelativeLayout resultLayout;
    /**
     * Decoded once in onCreateView from the cached preview files; the click listener reuses them
     * for the large preview. BitmapFactory.decodeFile returns null when a file is missing or
     * cannot be decoded, and the image views are then cleared.
     */
    public Bitmap frontBitmap, rearBitmap, portraitBitmap;
    /**
     * Must be set by the host before the exit button is pressed, because the exit branch calls it
     * with no null check.
     */
    public OnCloseListener listener;
    public Button btnExit;
    public RelativeLayout titleLayout;

    /**
     * Status lines for the identity layout: tvError shows the recognition outcome, the others show
     * compare, liveness and add-face outcomes.
     */
    public TextView tvError, tv_compare_result, tv_check_live_id,
                        tv_add_face_id, tv_version_sdk, tv_version_server;
    /**
     * The three document layouts; onCreateView makes at most one of them visible.
     */
    public LinearLayout viewIdentity, viewPassport, viewDriver;

    /**
     * Per-field pass/fail icons for the identity layout; each is set to ic_correct or
     * ic_not_correct by comparing a probability with SdkConfig.matchThreshold.
     */
    public ImageView img_id_prob, img_name_prob, img_birth_day_prob, img_recent_location, img_issue_date_prob,
            img_origin_location;
    /**
     * Optional rows that config flags or hideAllResultViews can hide; they hold the liveness,
     * add-face and compare lines.
     */
    public LinearLayout llLivenessId, llAddFaceId, llCompareId;

    public TextView tvErrorPassport, tv_compare_result_passport, tv_check_live_passport,
            tv_add_face_passport;

    public ImageView img_id_passport_prob, img_name_passport_prob, img_gender_passport_prob, img_birth_day_passport_prob,
            img_birth_place_passport_prob, img_issue_date_passport_prob, img_valid_date_passport_prob,
            img_origin_location_passport_prob;
    public LinearLayout llLivenessPassport, llAddFacePassport, llComparePassport;

    public TextView tvErrorDriver, tv_compare_result_driver, tv_check_live_driver,
            tv_add_face_driver;
    public ImageView img_id_driver_prob, img_name_driver_prob, img_gender_driver_prob, img_birth_day_driver_prob,
            img_birth_place_driver_prob, img_issue_date_driver_prob, img_valid_date_driver_prob,
            img_origin_location_driver_prob, img_rank_driver_prob;
    public LinearLayout llLivenessDriver, llAddFaceDriver, llCompareDriver;

    /**
     * Front and rear thumbnails (result and review variants) and the large preview; imgPreview
     * shows a document image, while the portrait uses imgPreviewPortrait.
     */
    public RoundedImageView imgFront, imgRear, imgFrontReview, imgRearReview, imgPreview;
    /**
     * Circular portrait views; imgPreviewPortrait is the large portrait shown in the review
     * layout.
     */
    public CircleImageView imgPortrait, imgPortraitReview, imgPreviewPortrait;
    public LinearLayout llTradeMark;
    /**
     * A single Gson instance shared by the OCR and liveness parsers.
     */
    public Gson gson = new Gson();
    /**
     * HTML for the id with low-confidence characters coloured; setFieldText builds it for the "id"
     * key and then renders it into tv_id in the same call.
     */
    public String html = "";
    /**
     * Fallback text for a field that is empty or cannot be read; loaded at the end of
     * onCreateView, so it stays "" until then.
     */
    public String unknownMsg = "";
    public RelativeLayout reviewLayout;
    public Button btnBack;
    /**
     * Latest OCR response text; onOcrResult sets it before any field is filled, and setFieldText
     * and the apply*Probs methods parse it again for each call.
     */
    public String resultJson = "";


    /**
     * Uses an empty arguments Bundle; all settings come from the static SdkConfig values.
     */
    public static ResultFragment2 newInstance() {
        Bundle args = new Bundle();
        ResultFragment2 fragment = new ResultFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout, binds every view, applies the SdkConfig flags that decide which layout
     * and rows are visible, and loads the preview images. Result callbacks depend on these fields,
     * so they must not run before this method returns.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ekyc_result, container, false);
        // Records RESULT as this fragment's state in the currentFragmentState field inherited from
        // BaseCaptureFragment.
        currentFragmentState = SDKEnum.UIFragmentEnum.RESULT.getValue();

        resultLayout = rootView.findViewById(R.id.resultLayout);
        btnExit = rootView.findViewById(R.id.btnExit);
        titleLayout = rootView.findViewById(R.id.rlTitleResult);

        // When showValidation is set, the title bar is removed from the layout entirely; otherwise
        // it is shown.
        if(SdkConfig.showValidation) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

        viewIdentity = rootView.findViewById(R.id.viewIndentity);
        LinearLayout viewError = rootView.findViewById(R.id.viewError);
        tvError = rootView.findViewById(R.id.tvError);

        TextView tv_id = rootView.findViewById(R.id.tv_id);
        TextView tv_name = rootView.findViewById(R.id.tv_name);
        TextView tv_birth_day = rootView.findViewById(R.id.tv_birth_day);
        TextView tv_recent_location = rootView.findViewById(R.id.tv_recent_location);
        TextView tv_gender = rootView.findViewById(R.id.tv_gender);
        TextView tv_issue_date = rootView.findViewById(R.id.tv_issue_date);
        TextView tv_issue_place = rootView.findViewById(R.id.tv_issue_place);
        tv_compare_result = rootView.findViewById(R.id.tv_compare_result);
        tv_check_live_id = rootView.findViewById(R.id.tv_check_live_id);
        tv_add_face_id = rootView.findViewById(R.id.tv_add_face_id);

        img_id_prob = rootView.findViewById(R.id.img_id_prob);
        img_name_prob = rootView.findViewById(R.id.img_name_prob);
        img_birth_day_prob = rootView.findViewById(R.id.img_birth_day_prob);
        img_recent_location = rootView.findViewById(R.id.img_recent_location);
        img_issue_date_prob = rootView.findViewById(R.id.img_issue_date_prob);
        img_origin_location = rootView.findViewById(R.id.img_origin_location);
        llAddFaceId = rootView.findViewById(R.id.llAddFaceId);
        llLivenessId = rootView.findViewById(R.id.llLivenessId);
        llCompareId = rootView.findViewById(R.id.llCompareId);

        tv_version_sdk = rootView.findViewById(R.id.tv_version_sdk);
        tv_version_server = rootView.findViewById(R.id.tv_version_server);

        viewPassport = rootView.findViewById(R.id.viewPassport);
        LinearLayout viewErrorPassport = rootView.findViewById(R.id.viewErrorPassport);
        tvErrorPassport = rootView.findViewById(R.id.tvErrorPassport);

        TextView tv_id_passport = rootView.findViewById(R.id.tv_id_passport);
        TextView tv_name_passport = rootView.findViewById(R.id.tv_name_passport);
        TextView tv_gender_passport = rootView.findViewById(R.id.tv_gender_passport);
        TextView tv_birth_day_passport = rootView.findViewById(R.id.tv_birth_day_passport);
        TextView tv_birth_place_passport = rootView.findViewById(R.id.tv_birth_place_passport);
        TextView tv_issue_date_passport = rootView.findViewById(R.id.tv_issue_date_passport);
        TextView tv_valid_date_passport = rootView.findViewById(R.id.tv_valid_date_passport);
        TextView tv_issue_place_passport = rootView.findViewById(R.id.tv_issue_place_passport);
        tv_compare_result_passport = rootView.findViewById(R.id.tv_compare_result_passport);
        tv_check_live_passport = rootView.findViewById(R.id.tv_check_live_passport);
        tv_add_face_passport = rootView.findViewById(R.id.tv_add_face_passport);

        img_id_passport_prob = rootView.findViewById(R.id.img_id_passport_prob);
        img_name_passport_prob = rootView.findViewById(R.id.img_name_passport_prob);
        img_gender_passport_prob = rootView.findViewById(R.id.img_gender_passport_prob);
        img_birth_day_passport_prob = rootView.findViewById(R.id.img_birth_day_passport_prob);
        img_birth_place_passport_prob = rootView.findViewById(R.id.img_birth_place_passport_prob);
        img_issue_date_passport_prob = rootView.findViewById(R.id.img_issue_date_passport_prob);
        img_origin_location_passport_prob = rootView.findViewById(R.id.img_origin_location_passport_prob);
        img_valid_date_passport_prob = rootView.findViewById(R.id.img_valid_date_passport_prob);

        llLivenessPassport = rootView.findViewById(R.id.llLivenessPassport);
        llAddFacePassport = rootView.findViewById(R.id.llAddFacePassport);
        llComparePassport = rootView.findViewById(R.id.llComparePassport);

        viewDriver = rootView.findViewById(R.id.viewDriver);
        LinearLayout viewErrorDriver = rootView.findViewById(R.id.viewErrorDriver);
        tvErrorDriver = rootView.findViewById(R.id.tvErrorDriver);

        TextView tv_id_driver = rootView.findViewById(R.id.tv_id_driver);
        TextView tv_name_driver = rootView.findViewById(R.id.tv_name_driver);
        TextView tv_gender_driver = rootView.findViewById(R.id.tv_gender_driver);
        TextView tv_birth_day_driver = rootView.findViewById(R.id.tv_birth_day_driver);
        TextView tv_birth_place_driver = rootView.findViewById(R.id.tv_birth_place_driver);
        TextView tv_issue_date_driver = rootView.findViewById(R.id.tv_issue_date_driver);
        TextView tv_valid_date_driver = rootView.findViewById(R.id.tv_valid_date_driver);
        TextView tv_issue_place_driver = rootView.findViewById(R.id.tv_issue_place_driver);
        tv_compare_result_driver = rootView.findViewById(R.id.tv_compare_result_driver);
        tv_check_live_driver = rootView.findViewById(R.id.tv_check_live_driver);
        tv_add_face_driver = rootView.findViewById(R.id.tv_add_face_driver);
        TextView tv_rank_driver = rootView.findViewById(R.id.tv_rank_driver);

        img_id_driver_prob = rootView.findViewById(R.id.img_id_driver_prob);
        img_name_driver_prob = rootView.findViewById(R.id.img_name_driver_prob);
        img_gender_driver_prob = rootView.findViewById(R.id.img_gender_driver_prob);
        img_birth_day_driver_prob = rootView.findViewById(R.id.img_birth_day_driver_prob);
        img_birth_place_driver_prob = rootView.findViewById(R.id.img_birth_place_driver_prob);
        img_issue_date_driver_prob = rootView.findViewById(R.id.img_issue_date_driver_prob);
        img_origin_location_driver_prob = rootView.findViewById(R.id.img_origin_location_driver_prob);
        img_valid_date_driver_prob = rootView.findViewById(R.id.img_valid_date_driver_prob);
        img_rank_driver_prob = rootView.findViewById(R.id.img_rank_driver_prob);

        llLivenessDriver = rootView.findViewById(R.id.llLivenessDriver);
        llAddFaceDriver = rootView.findViewById(R.id.llAddFaceDriver);
        llCompareDriver = rootView.findViewById(R.id.llCompareDriver);

        imgFrontReview = rootView.findViewById(R.id.imgFrontReview);
        imgRearReview = rootView.findViewById(R.id.imgRearReview);
        imgPortraitReview = rootView.findViewById(R.id.imgPortraitReview);
        llTradeMark = rootView.findViewById(R.id.llTradeMark);

        reviewLayout = rootView.findViewById(R.id.reviewLayout);
        btnBack = rootView.findViewById(R.id.btnBack);
        imgPreviewPortrait = rootView.findViewById(R.id.imgPreviewPortrait);
        imgPreview = rootView.findViewById(R.id.imgPreview);
        imgRear = rootView.findViewById(R.id.imgRear);
        imgFront = rootView.findViewById(R.id.imgFront);
        imgPortrait = rootView.findViewById(R.id.imgPortrait);

        // The trademark area is INVISIBLE rather than GONE when hideTradeMark is set, so it keeps its
        // space in the layout.
        if (!SdkConfig.hideTradeMark) {
            llTradeMark.setVisibility(View.VISIBLE);
            // The custom background and size are applied only when both changeTheme is on
            // and a logoPath config value is present. Otherwise the layout's default size
            // remains.
            if (SdkConfig.changeTheme && !SdkUtils.isBlank(SdkConfig.logoPath)) {
                // The background comes from the asset at logoPath, and the width and height, given
                // in dp, are converted to pixels before they are written into the existing layout
                // params.
                SdkUtils.setBackgroundFromAssets(llTradeMark, getActivity(), SdkConfig.logoPath);
                llTradeMark.getLayoutParams().width = SdkUtils.dpToPixels(SdkConfig.logoWidth);
                llTradeMark.getLayoutParams().height = SdkUtils.dpToPixels(SdkConfig.logoHeight);
            }
        } else {
            llTradeMark.setVisibility(View.INVISIBLE);
        }

        // One shared listener handles every click; it dispatches on the view id.
        btnExit.setOnClickListener(clickListener);
        imgFrontReview.setOnClickListener(clickListener);
        imgRearReview.setOnClickListener(clickListener);
        imgPortraitReview.setOnClickListener(clickListener);
        imgRear.setOnClickListener(clickListener);
        imgFront.setOnClickListener(clickListener);
        imgPortrait.setOnClickListener(clickListener);
        btnBack.setOnClickListener(clickListener);

        // SdkConfig.documentType must be non-null, because equals is called on it. Identity and
        // military cards share the identity layout. A value that matches none of the types leaves
        // all three layouts at their XML visibility.
        if (SdkConfig.documentType.equals(SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) || SdkConfig.documentType.equals(SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue())) {
            viewIdentity.setVisibility(View.VISIBLE);
            viewPassport.setVisibility(View.GONE);
            viewDriver.setVisibility(View.GONE);
        } else if (SdkConfig.documentType.equals(SDKEnum.DocumentTypeEnum.PASSPORT.getValue())) {
            viewIdentity.setVisibility(View.GONE);
            viewPassport.setVisibility(View.VISIBLE);
            viewDriver.setVisibility(View.GONE);
        } else if (SdkConfig.documentType.equals(SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue())) {
            viewIdentity.setVisibility(View.GONE);
            viewPassport.setVisibility(View.GONE);
            viewDriver.setVisibility(View.VISIBLE);
        }

        // Liveness rows follow livenessStandard for the standard SDK type and livenessAdvanced for the advanced
        // type.
        if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            if (SdkConfig.livenessStandard) {
                llLivenessId.setVisibility(View.VISIBLE);
                llLivenessPassport.setVisibility(View.VISIBLE);
                llLivenessDriver.setVisibility(View.VISIBLE);
            } else {
                llLivenessId.setVisibility(View.GONE);
                llLivenessPassport.setVisibility(View.GONE);
                llLivenessDriver.setVisibility(View.GONE);
            }
        } else if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            if (SdkConfig.livenessAdvanced) {
                llLivenessId.setVisibility(View.VISIBLE);
                llLivenessPassport.setVisibility(View.VISIBLE);
                llLivenessDriver.setVisibility(View.VISIBLE);
            } else {
                llLivenessId.setVisibility(View.GONE);
                llLivenessPassport.setVisibility(View.GONE);
                llLivenessDriver.setVisibility(View.GONE);
            }
        }

        // The add-face rows are shown only when SdkConfig.addFaceFlow is set.
        if (!SdkConfig.addFaceFlow) {
            llAddFaceId.setVisibility(View.GONE);
            llAddFacePassport.setVisibility(View.GONE);
            llAddFaceDriver.setVisibility(View.GONE);
        } else {
            llAddFaceId.setVisibility(View.VISIBLE);
            llAddFacePassport.setVisibility(View.VISIBLE);
            llAddFaceDriver.setVisibility(View.VISIBLE);
        }


        // Previews are read from files that ImageCache knows by fixed names; the same bitmaps
        // later feed the review and preview views.
        frontBitmap = BitmapFactory.decodeFile(ImageCache.getPath("front_preview"));
        rearBitmap = BitmapFactory.decodeFile(ImageCache.getPath("rear_preview"));
        portraitBitmap = BitmapFactory.decodeFile(ImageCache.getPath("portrait_preview"));
        imgFrontReview.setImageBitmap(frontBitmap);
        imgRearReview.setImageBitmap(rearBitmap);
        imgRear.setImageBitmap(rearBitmap);

        // Only identity and military cards have a rear side, so passports and licences hide both
        // rear thumbnails. The rear bitmap is still assigned to them above.
        if (SdkConfig.documentType.equals(SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) || SdkConfig.documentType.equals(SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue())) {
            imgRearReview.setVisibility(View.VISIBLE);
            imgRear.setVisibility(View.VISIBLE);
        } else if (SdkConfig.documentType.equals(SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) || SdkConfig.documentType
                .equals(SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue())) {
            imgRearReview.setVisibility(View.GONE);
            imgRear.setVisibility(View.GONE);
        }

        // The portrait bitmap goes to every portrait view, including the large one in the review
        // layout, so the portrait click branches only need to toggle visibility.
        imgPortraitReview.setImageBitmap(portraitBitmap);
        imgFront.setImageBitmap(frontBitmap);
        imgPortrait.setImageBitmap(portraitBitmap);

        imgPreviewPortrait.setImageBitmap(portraitBitmap);
        // unknownMsg is loaded last, so every setFieldText call that comes after onCreateView
        // falls back to the localized text instead of "".
        unknownMsg = getString(R.string.unknown_msg);
        return rootView;
    }

    /**
     * Uses the ids set in onCreateView: the review thumbnails swap the whole screen to
     * reviewLayout, btnBack swaps back, and the front, rear and portrait views only change what
     * the preview area shows.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The host is told first and the activity is closed afterwards; getActivity can be
            // null once the fragment is detached, so finish is guarded.
            if (id == R.id.btnExit) {
                listener.onClose();

                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if (id == R.id.imgFrontReview) {
                imgPreviewPortrait.setVisibility(View.GONE);
                imgPreview.setImageBitmap(frontBitmap);
                imgPreview.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);
            } else if (id == R.id.imgRearReview) {
                imgPreviewPortrait.setVisibility(View.GONE);
                imgPreview.setImageBitmap(rearBitmap);
                imgPreview.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);
            } else if (id == R.id.imgPortraitReview) {
                // The portrait needs no bitmap here, since imgPreviewPortrait already received it
                // in onCreateView.
                imgPreview.setVisibility(View.GONE);
                imgPreviewPortrait.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);
            } else if (id == R.id.btnBack) {
                resultLayout.setVisibility(View.VISIBLE);
                reviewLayout.setVisibility(View.GONE);
            } else if (id == R.id.imgRear) {
                imgPreview.setImageBitmap(rearBitmap);
                imgPreview.setVisibility(View.VISIBLE);
                imgPreviewPortrait.setVisibility(View.GONE);
            } else if (id == R.id.imgFront) {
                imgPreview.setImageBitmap(frontBitmap);
                imgPreview.setVisibility(View.VISIBLE);
                imgPreviewPortrait.setVisibility(View.GONE);
            } else if (id == R.id.imgPortrait) {
                // imgPreview receives the portrait but is then hidden, so what shows is
                // imgPreviewPortrait with the bitmap set in onCreateView.
                imgPreview.setImageBitmap(portraitBitmap);
                imgPreview.setVisibility(View.GONE);
                imgPreviewPortrait.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Posts to the UI thread through the host activity and does nothing when there is no host.
     * With isFlip true it changes nothing.
     */
    public void showErrorState(final boolean isFlip) {
        if (getHostActivity() != null)
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All three layouts get the error text, since only the visible layout matters
                    // to the user and this avoids checking the document type.
                    if (!isFlip) {
                        tvError.setText(getResources().getString(R.string.str_errorCode));
                        tvError.setTextColor(getResources().getColor(R.color.md_red_600));

                        tvErrorPassport.setText(getString(R.string.str_errorCode));
                        tvErrorPassport.setTextColor(getResources().getColor(R.color.md_red_600));

                        tvErrorDriver.setText(getString(R.string.str_errorCode));
                        tvErrorDriver.setTextColor(getResources().getColor(R.color.md_red_600));
                    }
                }
            });
    }

    /**
     * Entry point for the OCR response. It stores the text in resultJson and, depending on
     * documentType, parses it with Gson into the matching model, sets the status line, and on
     * success fills the fields and icons from the stored JSON. A null parse or an exception shows
     * cannot_connect_server and replaces resultJson with the error_ocr_alert text, so later
     * readers of resultJson see that text.
     */
    public void onOcrResult(@NonNull String resultJson) {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Must come before the field helpers run, because setFieldText and
                    // applyIdentityProbs parse this field rather than the parsed model.
                    ResultFragment2.this.resultJson = resultJson;

                    // Identity and military cards share one parse path and update only the
                    // identity layout's views.
                    if (SdkConfig.documentType.equals(SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) || SdkConfig.documentType.equals(SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue())) {
                        BaseResultResponse<IdentityCard> responseIdentity;
                        String msg = null;
                        String warning = null;
                        try {
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // builds IdentityCard as the object inside the response. Malformed
                            // JSON throws here and lands in the outer catch.
                            responseIdentity = gson.fromJson(resultJson, new TypeToken<BaseResultResponse<IdentityCard>>() {
                            }.getType());

                            if (responseIdentity != null) {
                                // Each extraction has its own try block, so a failure to read the
                                // message does not stop the warning from being read, and the
                                // reverse.
                                try {
                                    msg = responseIdentity.getMessage();
                                } catch (Exception ex) {
                                    Log.e(TAG, "Cannot extract msg -> " + ex);
                                }

                                // Only the first warning is used; an empty list makes get(0)
                                // throw, which is caught, and warning stays null.
                                try {
                                    if (responseIdentity.getObject().getWarning_msg() != null) {
                                        warning = responseIdentity.getObject().getWarning_msg().get(0);
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, "Cannot extract warning msg");
                                }

                                // Any message other than exactly "IDG-00000000" takes the error
                                // branch and leaves the fields untouched. A null message falls
                                // through to the last else, which also shows the error code.
                                if (msg != null && (!msg.equals("IDG-00000000"))) {
                                    tvError.setText(getResources().getString(R.string.str_errorCode));
                                    tvError.setTextColor(getResources().getColor(R.color.md_red_600));
                                    try {
                                        // The message is trimmed before this comparison. This
                                        // exact code also opens an HTML dialog with the
                                        // str_expert_token text, on top of the red status line.
                                        if (responseIdentity.getMessage().trim().equals("IDG-00000090")) {
                                            showHtmlDialog(getResources().getString(R.string.str_expert_token));
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (msg != null) {
                                    //OK
                                    try {
                                        // A non-empty warning turns the status yellow and shows
                                        // the warning itself; otherwise the status is green and
                                        // uses str_hop_le.
                                        if (warning != null && !warning.isEmpty()) {
                                            tvError.setText(warning);
                                            tvError.setTextColor(getResources().getColor(R.color.md_yellow_600));
                                        } else {
                                            tvError.setText(getResources().getString(R.string.str_hop_le));
                                            tvError.setTextColor(getResources().getColor(R.color.md_green_600));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Each call parses resultJson again and writes one TextView.
                                    // The "id" key also builds the coloured id HTML and sets
                                    // img_id_prob.
                                    setFieldText(R.id.tv_id, "id");
                                    setFieldText(R.id.tv_name, "name");
                                    setFieldText(R.id.tv_birth_day, "birth_day");
                                    setFieldText(R.id.tv_recent_location, "recent_location");
                                    setFieldText(R.id.tv_gender, "gender");
                                    setFieldText(R.id.tv_issue_date, "issue_date");
                                    setFieldText(R.id.tv_issue_place, "issue_place");

                                    // Runs after the text fields; any probability key that is
                                    // missing stops the icons that follow it, as described on
                                    // applyIdentityProbs.
                                    applyIdentityProbs();
                                } else {
                                    tvError.setText(getResources().getString(R.string.str_errorCode));
                                    tvError.setTextColor(getResources().getColor(R.color.md_red_600));
                                }
                            } else {
                                // Gson returns null for an empty input, so an empty response is
                                // reported the same way as a connection failure.
                                tvError.setText(getResources().getString(R.string.cannot_connect_server));
                                tvError.setTextColor(getResources().getColor(R.color.md_red_600));

                                ResultFragment2.this.resultJson = getResources().getString(R.string.error_ocr_alert);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvError.setText(getResources().getString(R.string.cannot_connect_server));
                            tvError.setTextColor(getResources().getColor(R.color.md_red_600));

                            Log.e(TAG, "Cannot extract info -> " + e);
                            ResultFragment2.this.resultJson = getResources().getString(R.string.error_ocr_alert);
                        }

                    } else if (SdkConfig.documentType.equals(SDKEnum.DocumentTypeEnum.PASSPORT.getValue())) {
                        BaseResultResponse<Passport> responePassport;
                        String msg = null;
                        String warning = null;
                        try {
                            // Parsed with the Passport model; the raw response is logged right
                            // after.
                            responePassport = gson.fromJson(resultJson, new TypeToken<BaseResultResponse<Passport>>() {
                            }.getType());

                            Log.d(TAG, "RESULT" + resultJson);

                            if (responePassport != null) {
                                try {
                                    msg = responePassport.getMessage();
                                } catch (Exception ex) {
                                    Log.e(TAG, "Cannot extract msg -> " + ex);
                                }

                                try {
                                    if (responePassport.getObject().getWarning_msg() != null) {
                                        warning = responePassport.getObject().getWarning_msg().get(0);
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, "Cannot extract warning msg");
                                }

                                // Any message other than the exact "IDG-00000000" is treated as an
                                // error and no passport fields are filled.
                                if (msg != null && (!msg.equals("IDG-00000000"))) {
                                    tvErrorPassport.setText(getString(R.string.str_errorCode));
                                    tvErrorPassport.setTextColor(getResources().getColor(R.color.md_red_600));
                                    try {
                                        if (responePassport.getMessage().trim().equals("IDG-00000090")) {
                                            showHtmlDialog(getResources().getString(R.string.str_expert_token));
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (msg != null) {
                                    //OK
                                    try {
                                        if (warning != null && !warning.isEmpty()) {
                                            tvErrorPassport.setText(warning);
                                            tvErrorPassport.setTextColor(getResources().getColor(R.color.md_yellow_600));
                                        } else {
                                            tvErrorPassport.setText(getResources().getString(R.string.str_hop_le));
                                            tvErrorPassport.setTextColor(getResources().getColor(R.color.md_green_600));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Passport fields use the same response keys as identity plus
                                    // valid_date and birth_place. The "id" key still builds the id
                                    // HTML and sets the identity layout's img_id_prob, because the
                                    // key, not the target view, decides that.
                                    setFieldText(R.id.tv_id_passport, "id");
                                    setFieldText(R.id.tv_name_passport, "name");
                                    setFieldText(R.id.tv_gender_passport, "gender");
                                    setFieldText(R.id.tv_birth_day_passport, "birth_day");
                                    setFieldText(R.id.tv_birth_place_passport, "birth_place");
                                    setFieldText(R.id.tv_issue_date_passport, "issue_date");
                                    setFieldText(R.id.tv_valid_date_passport, "valid_date");
                                    setFieldText(R.id.tv_issue_place_passport, "issue_place");

                                    // Sets the passport icons, including valid date and birth
                                    // place.
                                    applyPassportProbs();
                                } else {
                                    tvErrorPassport.setText(getString(R.string.str_errorCode));
                                    tvErrorPassport.setTextColor(getResources().getColor(R.color.md_red_600));
                                }

                            } else {
                                tvErrorPassport.setText(getResources().getString(R.string.cannot_connect_server));
                                tvErrorPassport.setTextColor(getResources().getColor(R.color.md_red_600));

                                ResultFragment2.this.resultJson = getResources().getString(R.string.error_ocr_alert);
                            }
                        } catch (Exception e) {
                            tvErrorPassport.setText(getResources().getString(R.string.cannot_connect_server));
                            tvErrorPassport.setTextColor(getResources().getColor(R.color.md_red_600));

                            Log.e(TAG, "Cannot extract info -> " + e);
                            ResultFragment2.this.resultJson = getResources().getString(R.string.error_ocr_alert);
                        }
                    } else if (SdkConfig.documentType.equals(SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue())) {
                        BaseResultResponse<DriverLicense> responeDriver;
                        String msg = null;
                        String warning = null;
                        try {
                            // Parsed with the DriverLicense model; the stored resultJson is logged
                            // right after.
                            responeDriver = gson.fromJson(resultJson, new TypeToken<BaseResultResponse<DriverLicense>>() {
                            }.getType());

                            Log.d(TAG, "RESULT" + ResultFragment2.this.resultJson);

                            if (responeDriver != null) {

                                try {
                                    msg = responeDriver.getMessage();
                                } catch (Exception ex) {
                                    Log.e(TAG, "Cannot extract msg -> " + ex);
                                }

                                try {
                                    if (responeDriver.getObject().getWarning_msg() != null) {
                                        warning = responeDriver.getObject().getWarning_msg().get(0);
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, "Cannot extract warning msg");
                                }

                                if (msg != null && (!msg.equals("IDG-00000000"))) {
                                    tvErrorDriver.setText(getString(R.string.str_errorCode));
                                    tvErrorDriver.setTextColor(getResources().getColor(R.color.md_red_600));
                                    try {
                                        if (responeDriver.getMessage().trim().equals("IDG-00000090")) {
                                            showHtmlDialog(getResources().getString(R.string.str_expert_token));
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (msg != null) {
                                    //OK
                                    try {
                                        if (warning != null && !warning.isEmpty()) {
                                            tvErrorDriver.setText(warning);
                                            tvErrorDriver.setTextColor(getResources().getColor(R.color.md_yellow_600));
                                        } else {
                                            tvErrorDriver.setText(getResources().getString(R.string.str_hop_le));
                                            tvErrorDriver.setTextColor(getResources().getColor(R.color.md_green_600));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    setFieldText(R.id.tv_id_driver, "id");
                                    setFieldText(R.id.tv_name_driver, "name");
                                    setFieldText(R.id.tv_gender_driver, "gender");
                                    setFieldText(R.id.tv_birth_day_driver, "birth_day");
                                    // The licence's birth-place view is filled from the
                                    // recent_location key, while applyDriverProbs reads
                                    // birth_place_prob for the matching icon.
                                    setFieldText(R.id.tv_birth_place_driver, "recent_location");
                                    setFieldText(R.id.tv_issue_date_driver, "issue_date");
                                    setFieldText(R.id.tv_valid_date_driver, "valid_date");
                                    setFieldText(R.id.tv_issue_place_driver, "issue_place");
                                    // The rank key is used only in the licence layout.
                                    setFieldText(R.id.tv_rank_driver, "rank");

                                    // Sets all licence icons; rank_prob is read last, so a missing
                                    // key earlier in the list leaves the rank icon unchanged.
                                    applyDriverProbs();
                                } else {
                                    tvErrorDriver.setText(getString(R.string.str_errorCode));
                                    tvErrorDriver.setTextColor(getResources().getColor(R.color.md_red_600));
                                }
                            } else {
                                tvErrorDriver.setText(getResources().getString(R.string.cannot_connect_server));
                                tvErrorDriver.setTextColor(getResources().getColor(R.color.md_red_600));

                                ResultFragment2.this.resultJson = getResources().getString(R.string.error_ocr_alert);
                            }
                        } catch (Exception e) {
                            tvErrorDriver.setText(getResources().getString(R.string.cannot_connect_server));
                            tvErrorDriver.setTextColor(getResources().getColor(R.color.md_red_600));

                            Log.e(TAG, "Cannot extract info -> " + e);
                            ResultFragment2.this.resultJson = getResources().getString(R.string.error_ocr_alert);
                        }

                    }
                }
            });
        }
    }

    /**
     * Parses a liveness response and writes the same message and colour into the liveness line of
     * all three layouts. The finally block always updates the views, so every path that gets
     * there, including a parse failure, ends with a visible outcome.
     */
    public void onLivenessResult(@NonNull String livenessJson) {
        if (getHostActivity() != null)
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stays false unless the message is the expected code and liveness equals
                    // "success"; any other path paints the lines red.
                    boolean passed = false;
                    // Starts as the raw JSON, so if the response parses but has no message, the
                    // raw response text is what gets shown.
                    String livenessMsg = livenessJson;
                    BaseResultResponse<LivenessResult> liveCheckResponse;
                    try {
                        liveCheckResponse = gson.fromJson(livenessJson, new TypeToken<BaseResultResponse<LivenessResult>>() {
                        }.getType());
                        if (liveCheckResponse != null) {
                            // getMessage is null-checked before equals. On this path a null object
                            // throws and reaches the outer catch, which shows
                            // cannot_connect_server.
                            if (liveCheckResponse.getMessage() != null && liveCheckResponse.getMessage().equals("IDG-00000000")) {
                                livenessMsg = liveCheckResponse.getObject().getLiveness_msg();
                                String liveness = liveCheckResponse.getObject().getLiveness();
                                if (liveness != null) {
                                    passed = liveness.equals("success");
                                }
                            } else {
                                // For an error code the server's liveness_msg is preferred; if the
                                // object is absent, the exception routes to
                                // IdgApiClient.getErrorMessage, which maps the code to text.
                                if (liveCheckResponse.getMessage() != null) {
                                    try {
                                        livenessMsg = liveCheckResponse.getObject().getLiveness_msg();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        livenessMsg = IdgApiClient.getErrorMessage(getHostActivity(), liveCheckResponse.getMessage());
                                    }
                                }
                            }
                        } else {
                            livenessMsg = getResources().getString(R.string.cannot_connect_server);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        livenessMsg = getResources().getString(R.string.cannot_connect_server);
                    } finally {
                        if (passed) {
                            tv_check_live_id.setTextColor(getResources().getColor(R.color.md_green_600));
                            tv_check_live_driver.setTextColor(getResources().getColor(R.color.md_green_600));
                            tv_check_live_passport.setTextColor(getResources().getColor(R.color.md_green_600));
                        } else {
                            tv_check_live_id.setTextColor(getResources().getColor(R.color.md_red_600));
                            tv_check_live_driver.setTextColor(getResources().getColor(R.color.md_red_600));
                            tv_check_live_passport.setTextColor(getResources().getColor(R.color.md_red_600));
                        }

                        tv_check_live_id.setText(livenessMsg);
                        tv_check_live_driver.setText(livenessMsg);
                        tv_check_live_passport.setText(livenessMsg);
                    }
                }
            });
    }

    /**
     * Marks liveness as failed in all three layouts with the liveness_fail_mark text. It posts to
     * the UI thread and does nothing without a host activity.
     */
    public void showLivenessFail() {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_check_live_id.setTextColor(getResources().getColor(R.color.md_red_600));
                    tv_check_live_driver.setTextColor(getResources().getColor(R.color.md_red_600));
                    tv_check_live_passport.setTextColor(getResources().getColor(R.color.md_red_600));

                    tv_check_live_id.setText(getResources().getString(R.string.liveness_fail_mark));
                    tv_check_live_driver.setText(getResources().getString(R.string.liveness_fail_mark));
                    tv_check_live_passport.setText(getResources().getString(R.string.liveness_fail_mark));
                }
            });
        }
    }

    /**
     * Marks add-face as failed in all three views. The rows are only visible if addFaceFlow
     * showed them in onCreateView.
     */
    public void showAddFaceFail() {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_add_face_id.setText(getResources().getString(R.string.ekyc_add_face_fail));
                    tv_add_face_id.setTextColor(getResources().getColor(R.color.md_red_600));

                    tv_add_face_passport.setText(getResources().getString(R.string.ekyc_add_face_fail));
                    tv_add_face_passport.setTextColor(getResources().getColor(R.color.md_red_600));

                    tv_add_face_driver.setText(getResources().getString(R.string.ekyc_add_face_fail));
                    tv_add_face_driver.setTextColor(getResources().getColor(R.color.md_red_600));

                }
            });
        }
    }


    /**
     * Writes one OCR field into the TextView with id tv. The value comes from resultJson's
     * "object" member under responseKey, and it falls back to unknownMsg when the key is missing
     * or empty or the JSON cannot be parsed. For the "id" key it also colours low-confidence
     * characters and sets img_id_prob. It runs on the UI thread from onOcrResult and needs
     * rootView and unknownMsg from onCreateView.
     */
    public void setFieldText(int tv, String responseKey) {
        String fieldText = unknownMsg;
        try {
            // Parses resultJson again on every call, so it always reflects the last value
            // onOcrResult stored, including the error_ocr_alert text, which fails here and yields
            // unknownMsg.
            JSONObject jsonObject = new JSONObject(resultJson);

            // getString throws JSONException when "object" or the key is missing; the catch below
            // turns that into unknownMsg.
            fieldText = jsonObject.getJSONObject("object").getString(responseKey);

            // id_probs holds one probability per id character. If it is missing, getString throws
            // and the whole field falls back to unknownMsg, even when the id itself was present.
            if (responseKey.equals("id")) {
                String idProbs = jsonObject.getJSONObject("object").getString("id_probs");
                // Strips the first and last characters, the brackets of the array's text form, and
                // splits on commas. For example "[0.99,0.42,0.97]" gives "0.99", "0.42" and
                // "0.97". Double.parseDouble trims spaces, so "[0.99, 0.42]" parses the same way.
                String[] arrId = idProbs.substring(1, idProbs.length() - 1).split(",");
                // Splitting on "" gives one string per character; on runtimes where the result
                // starts with an empty element, the next line drops it so index i lines up with
                // id_probs index i.
                String[] arrIdValue = fieldText.split("");
                if (arrIdValue[0].trim().equals(""))
                    arrIdValue = Arrays.copyOfRange(arrIdValue, 1, arrIdValue.length);
                ArrayList<String> arrListId = new ArrayList<>();
                // Resetting html here keeps characters from a previous id out of the new HTML.
                if (arrId.length > 0) {
                    html = "";
                    // highlight each id digit whose probability is below the threshold
                    for (int i = 0; i < arrIdValue.length; i++) {
                        // Pairs character i with probability i. If id_probs has fewer entries than
                        // the id has characters, arrId[i] throws and the outer catch shows
                        // unknownMsg.
                        arrListId.add(arrId[i]);
                        // A probability below matchThreshold wraps the character in a red font
                        // tag. Example with a threshold of 0.8: id "079" and probabilities 0.99,
                        // 0.42, 0.97 give html 0<font color="#ff3d00">7</font>9. A value equal to
                        // the threshold stays uncoloured.
                        if (Double.parseDouble(arrListId.get(i)) < SdkConfig.matchThreshold)
                            arrIdValue[i] = "<font color=\"#ff3d00\">" + arrIdValue[i] + "</font>";
                        html += arrIdValue[i];
                    }

                    // The icon starts as correct and flips to not-correct at the first probability
                    // below the threshold, so for the example above it ends as ic_not_correct.
                    // Parse errors here are caught on their own and do not reset the field text.
                    try {
                        this.img_id_prob.setImageResource(R.mipmap.ic_correct);
                        for (int i = 0; i < arrListId.size(); i++) {
                            if (Double.parseDouble(arrListId.get(i)) < SdkConfig.matchThreshold) {
                                this.img_id_prob.setImageResource(R.mipmap.ic_not_correct);
                                break;
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A key that is present with an empty value shows unknownMsg, the same as a missing
            // key.
            if (fieldText.equals("")) {
                fieldText = unknownMsg;
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot extract " + responseKey + " -> " + e);
            fieldText = unknownMsg;
        }

        // The plain text is always set first, so other views, and the identity id when colouring
        // is skipped, show the raw value or unknownMsg.
        try {
            ((TextView) rootView.findViewById(tv)).setText(fieldText);

            // The coloured id replaces the text only when the id was read; else unknownMsg stays.
            if (tv == R.id.tv_id && !fieldText.equals(unknownMsg)) {
                TextView idView = rootView.findViewById(tv);
                Spanned spanned;

                // From API 24 the flag-taking overload of Html.fromHtml is used; older versions
                // only offer the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(html,
                            Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_MODE_COMPACT);
                } else {
                    spanned = Html.fromHtml(html);
                }

                idView.setText(spanned);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the pass/fail icon for each identity field by comparing its probability with
     * SdkConfig.matchThreshold. A value equal to the threshold counts as correct. The first missing
     * key throws JSONException and stops the remaining icons from being set, so order matters.
     */
    public void applyIdentityProbs() {
        try {
            JSONObject jsonObject = new JSONObject(resultJson);

            if (jsonObject.getJSONObject("object") == null) return;

            double name_prob = jsonObject.getJSONObject("object").getDouble("name_prob");
            img_name_prob.setImageResource(name_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double issue_place_prob = jsonObject.getJSONObject("object").getDouble("issue_place_prob");
            img_origin_location.setImageResource(issue_place_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );

            // setIssueDateIcon catches its own exceptions, so a missing or bad issue_date_probs
            // never stops the recent-location and birth-day icons that follow.
            setIssueDateIcon(jsonObject, img_issue_date_prob);

            double recent_location_prob = jsonObject.getJSONObject("object").getDouble("recent_location_prob");
            img_recent_location.setImageResource(recent_location_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double birth_day_prob = jsonObject.getJSONObject("object").getDouble("birth_day_prob");
            img_birth_day_prob.setImageResource(birth_day_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the pass/fail icon for each passport field from resultJson. A probability at or above
     * matchThreshold counts as correct. The first missing key throws JSONException and leaves the
     * remaining icons unchanged, so the order of the reads matters.
     */
    public void applyPassportProbs() {
        try {
            JSONObject jsonObject = new JSONObject(resultJson);

            if (jsonObject.getJSONObject("object") == null) return;

            double id_prob = jsonObject.getJSONObject("object").getDouble("id_prob");
            img_id_passport_prob.setImageResource(id_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double name_prob = jsonObject.getJSONObject("object").getDouble("name_prob");
            img_name_passport_prob.setImageResource(name_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double gender_prob = jsonObject.getJSONObject("object").getDouble("gender_prob");
            img_gender_passport_prob.setImageResource(gender_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double birth_day_prob = jsonObject.getJSONObject("object").getDouble("birth_day_prob");
            img_birth_day_passport_prob.setImageResource(birth_day_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double birth_place_prob = jsonObject.getJSONObject("object").getDouble("birth_place_prob");
            img_birth_place_passport_prob.setImageResource(birth_place_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );

            // The issue date has a per-character probability array rather than one value, so it
            // uses the shared helper, which cannot abort this method.
            setIssueDateIcon(jsonObject, img_issue_date_passport_prob);

            double valid_date_prob = jsonObject.getJSONObject("object").getDouble("valid_date_prob");
            img_valid_date_passport_prob.setImageResource(valid_date_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double issue_place_prob = jsonObject.getJSONObject("object").getDouble("issue_place_prob");
            img_origin_location_passport_prob.setImageResource(issue_place_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Driver licence version of applyPassportProbs, with rank_prob added at the end. The same rule
     * applies: a missing key stops the icons after it.
     */
    public void applyDriverProbs() {
        try {
            JSONObject jsonObject = new JSONObject(resultJson);

            if (jsonObject.getJSONObject("object") == null) return;

            double id_prob = jsonObject.getJSONObject("object").getDouble("id_prob");
            img_id_driver_prob.setImageResource(id_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double name_prob = jsonObject.getJSONObject("object").getDouble("name_prob");
            img_name_driver_prob.setImageResource(name_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double gender_prob = jsonObject.getJSONObject("object").getDouble("gender_prob");
            img_gender_driver_prob.setImageResource(gender_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double birth_day_prob = jsonObject.getJSONObject("object").getDouble("birth_day_prob");
            img_birth_day_driver_prob.setImageResource(birth_day_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            // The issue date is checked in the middle of the list; because the helper swallows its
            // own errors, a bad issue_date_probs does not stop valid date, issue place, birth
            // place or rank.
            setIssueDateIcon(jsonObject, img_issue_date_driver_prob);

            double valid_date_prob = jsonObject.getJSONObject("object").getDouble("valid_date_prob");
            img_valid_date_driver_prob.setImageResource(valid_date_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double issue_place_prob = jsonObject.getJSONObject("object").getDouble("issue_place_prob");
            img_origin_location_driver_prob.setImageResource(issue_place_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double birth_place_prob = jsonObject.getJSONObject("object").getDouble("birth_place_prob");
            img_birth_place_driver_prob.setImageResource(birth_place_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );
            double rank_prob = jsonObject.getJSONObject("object").getDouble("rank_prob");
            img_rank_driver_prob.setImageResource(rank_prob >= SdkConfig.matchThreshold ? R.mipmap.ic_correct : R.mipmap.ic_not_correct );

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets imageView to correct only when every entry of issue_date_probs is at least
     * matchThreshold. An empty array counts as correct, and a missing key leaves the icon
     * untouched. Any exception is caught here, so callers always continue with their next field.
     */
    public final void setIssueDateIcon(JSONObject jsonObject, ImageView imageView) {
        try {
            if (jsonObject.getJSONObject("object").has("issue_date_probs")) {
                JSONArray jsonArray = jsonObject.getJSONObject("object").getJSONArray("issue_date_probs");

                // Starts true so that an array with no entries passes; the loop can only clear it.
                boolean result = true;

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry goes through its text form, so both numbers and numeric strings
                    // are accepted; a non-numeric entry throws and skips setting the icon.
                    double correctness = Double.parseDouble(String.valueOf(jsonArray.get(i)));

                    // With a threshold of 0.8, the array [0.95, 0.79, 0.99] stops at 0.79 and
                    // shows ic_not_correct; [0.8, 0.9] passes, because equality is not below the
                    // threshold.
                    if (correctness < SdkConfig.matchThreshold) {
                        result = false;
                        break;
                    }
                }
                imageView.setImageResource(result ? R.mipmap.ic_correct : R.mipmap.ic_not_correct);
                Log.d(TAG, "check issue date: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the compare, liveness and add-face rows in all three layouts, plus both portrait
     * thumbnails. It overrides the visibility that onCreateView set from the config flags, and
     * nothing in this class shows those rows again. It touches views directly, so it must run on
     * the UI thread after onCreateView.
     */
    public void hideAllResultViews() {
        llCompareId.setVisibility(View.GONE);
        llComparePassport.setVisibility(View.GONE);
        llCompareDriver.setVisibility(View.GONE);

        llLivenessId.setVisibility(View.GONE);
        llLivenessPassport.setVisibility(View.GONE);
        llLivenessDriver.setVisibility(View.GONE);

        llAddFaceId.setVisibility(View.GONE);
        llAddFacePassport.setVisibility(View.GONE);
        llAddFaceDriver.setVisibility(View.GONE);

        // Only the portrait thumbnails are hidden; imgPreviewPortrait in the review layout keeps
        // its state.
        imgPortraitReview.setVisibility(View.GONE);
        imgPortrait.setVisibility(View.GONE);
    }

    /**
     * Callback for the exit button; onClose is called before the host activity is finished.
     */
    public static interface OnCloseListener {
        void onClose();
    }
}
