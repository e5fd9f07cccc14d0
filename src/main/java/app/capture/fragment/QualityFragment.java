package app.capture.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telviren.idg.sdk.R;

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
        errorCodeView = statusText;
        messageView = view.findViewById(R.id.tv_validation_messages);
        return view;
    }
}
