/*
 * Builds the validation tab's content from one OCR answer and any number of card liveness answers.
 * showValidation first derives every row's input off the views: the parsed "object", whether the
 * valid date has passed, the name of the configured document type and a combined validity flag. It
 * then runs the rows in order on the UI thread and picks the verdict from how many of them passed.
 * The pass count lives in the shared static SdkConfig.passedChecks, so only one such run should
 * fill it at a time.
 */
package app.capture.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.capture.util.SdkConfig;
import app.capture.util.SdkUtils;

/**
 * Validation tab of the tabbed result (ResultFragment3): picture quality, card authenticity,
 * expiry, same type and the overall verdict, written by QualityResultTask, ErrorCodeDisplayTask,
 * ValidationResultRunnable, ErrorMessagesRunnable and the *ResultUpdater classes.
 */
public class QualityFragment extends BaseCaptureFragment {

    public enum QualityLevel {
        NOT_CHECKED, GOOD, BAD
    }

    public TextView firstResultText, secondResultText, thirdResultText, resultText;
    public TextView authenticityView, expiryView, sameTypeView;
    public TextView statusText, errorCodeView, messageView;

    public static QualityFragment newInstance() {
        Bundle args = new Bundle();
        QualityFragment fragment = new QualityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_validation, container, false);
        firstResultText = view.findViewById(R.id.tv_quality_id);
        secondResultText = view.findViewById(R.id.tv_quality_issue_date);
        thirdResultText = view.findViewById(R.id.tv_quality_corner);
        resultText = view.findViewById(R.id.tv_quality_result);
        authenticityView = view.findViewById(R.id.tv_card_real);
        expiryView = view.findViewById(R.id.tv_expiry);
        sameTypeView = view.findViewById(R.id.tv_same_type);
        statusText = view.findViewById(R.id.tv_validation_status);
        // The status text and the error code share one TextView, so whichever writer runs last
        // decides what it shows.
        errorCodeView = statusText;
        messageView = view.findViewById(R.id.tv_validation_messages);
        return view;
    }

    /**
     * Fills the rows from the OCR answer and the card liveness answers (whose tampering, if any,
     * is at their top level). The rows count their passes in SdkConfig.passedChecks: four from
     * QualityResultTask, then authenticity, expiry and same type, so seven means every row passed.
     */
    public void showValidation(String ocrResult, String... cardLivenessResults) {
        JSONObject object;
        try {
            object = new JSONObject(ocrResult).getJSONObject("object");
        } catch (JSONException e) {
            // If the answer is not JSON or has no "object", an empty object is used instead, so
            // every later optString returns an empty string and the checks still run.
            object = new JSONObject();
        }
        boolean expired = false;
        try {
            // A missing or unreadable valid_date throws ParseException and leaves expired false.
            // The pattern is day/month/year, and the date counts as expired only when it falls
            // strictly before the current moment.
            expired = new SimpleDateFormat("dd/MM/yyyy").parse(object.optString("valid_date")).before(new Date());
        } catch (ParseException e) {
            // no valid date read: nothing says that the document has expired
        }
        String askedType = "";
        // Finds the enum name whose value equals the configured document type. The loop does not
        // stop at a match, so the last matching constant wins, and with no match askedType stays
        // empty.
        for (SDKEnum.DocumentTypeEnum type : SDKEnum.DocumentTypeEnum.values()) {
            if (type.getValue() == SdkConfig.documentType) {
                askedType = type.name();
            }
        }
        boolean notValid = SdkUtils.hasInvalidIdWarning(ocrResult)
                || !SdkUtils.allAboveMinimum(SdkUtils.parseFloatList(object.optString("id_probs")));
        for (String livenessResult : cardLivenessResults) {
            // The flag is OR-ed with each liveness answer, so one background warning in any of
            // them is enough to set it.
            notValid |= SdkUtils.hasInvalidBackgroundWarning(livenessResult);
        }
        // All row values are computed here, before posting, so the UI-thread block below only runs
        // the rows. QualityResultTask goes first, as the pass count expects.
        final Runnable[] rows = {
                new QualityResultTask(this, ocrResult),
                new CardAuthenticityResultUpdater(this, SdkUtils.isTamperingLegal(ocrResult)),
                new ExpiryResultUpdater(this, expired),
                new SameTypeResultUpdater(this, askedType.equals(object.optString("card_type"))),
                new ErrorMessagesRunnable(this, SdkUtils.hasDobMismatchWarning(ocrResult), SdkUtils.hasGenderMismatchWarning(ocrResult),
                        SdkUtils.hasPostCodeMismatchWarning(ocrResult), SdkUtils.hasInvalidDobWarning(ocrResult),
                        SdkUtils.hasEditedIdWarning(ocrResult), notValid)};
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is reset just before the rows run, so passes left from an earlier call
                // are not added to this one.
                SdkConfig.passedChecks = 0;
                for (Runnable row : rows) {
                    row.run();
                }
                // Exactly seven passes gives the positive verdict. For example, six passes with an
                // expired card go to ErrorCodeDisplayTask instead.
                if (SdkConfig.passedChecks == 7) {
                    new ValidationResultRunnable(QualityFragment.this, true).run();
                } else {
                    new ErrorCodeDisplayTask(QualityFragment.this).run();
                }
            }
        });
    }
}
