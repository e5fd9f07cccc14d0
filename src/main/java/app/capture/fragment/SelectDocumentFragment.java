/*
 * Screen where the user picks a document type. It inflates the select layout, applies optional
 * title, subtitle and trademark settings from SdkConfig, and sets one click listener per document
 * type plus one for the exit button. Each document listener reports its type value through the
 * public listener field, which the host sets. The exit listener finishes the host activity.
 */
package app.capture.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import app.capture.util.SdkUtils;
import app.capture.util.SdkConfig;

public class SelectDocumentFragment extends BaseCaptureFragment {
    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout identityCardLayout;
    public LinearLayout passportLayout;
    public LinearLayout militaryCardLayout;
    public LinearLayout driverLicenseLayout;
    public ImageView exitButton;
    public View rootView;
    /**
     * Set by the host. The document click listeners check it for null at click time and ignore
     * taps while it is unset.
     */
    public SelectDocumentListener listener;
    public ImageView trademarkImage;
    /**
     * Receives the getValue result of the chosen SDKEnum.DocumentTypeEnum constant.
     */
    public interface SelectDocumentListener {
        void onDocumentSelected(int documentType);
    }
    /**
     * Factory that attaches an empty arguments Bundle before returning the new fragment.
     */
    public static SelectDocumentFragment createInstance() {
        Bundle arguments = new Bundle();
        SelectDocumentFragment instance = new SelectDocumentFragment();
        instance.setArguments(arguments);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_ekyc_select, container, false);
        currentFragmentState = SDKEnum.UIFragmentEnum.INIT.getValue();
        RelativeLayout layout = rootView.findViewById(R.id.rlSelectDocument);
        titleView = rootView.findViewById(R.id.txtTitleSelect);
        subtitleView = rootView.findViewById(R.id.txtSubTitleSelect);
        identityCardLayout = rootView.findViewById(R.id.llSelectIdentityCard);
        passportLayout = rootView.findViewById(R.id.llSelectPassport);
        militaryCardLayout = rootView.findViewById(R.id.llSelectMilitaryCard);
        driverLicenseLayout = rootView.findViewById(R.id.llSelectDriverLicense);
        trademarkImage = rootView.findViewById(R.id.imgTradeMark);
        exitButton = rootView.findViewById(R.id.btnExitSelectDocument);
        // An empty selectSubtitle keeps the layout's own text; otherwise the setting is parsed as
        // HTML so it can carry markup. The field must not be null, since isEmpty is called on it
        // directly.
        if (!SdkConfig.selectSubtitle.isEmpty()) {
            // From API 24 (N) the overload with flags is used in compact mode; older versions
            // offer only the one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                subtitleView.setText(Html.fromHtml(SdkConfig.selectSubtitle, Html.FROM_HTML_MODE_COMPACT));
            } else {
                subtitleView.setText(Html.fromHtml(SdkConfig.selectSubtitle));
            }
        }

        // Unlike the subtitle, the title is trimmed before parsing. A title made only of spaces
        // passes isEmpty and ends up as empty text.
        if (!SdkConfig.selectTitle.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleView.setText(Html.fromHtml(SdkConfig.selectTitle.trim(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                titleView.setText(Html.fromHtml(SdkConfig.selectTitle.trim()));
            }
        }

        // The trademark shows only when hideTradeMark is off; otherwise it stays INVISIBLE and keeps its
        // space in the layout.
        if (!SdkConfig.hideTradeMark) {
            trademarkImage.setVisibility(View.VISIBLE);
            // A custom image and size apply only with changeTheme set and a non-empty logoPath;
            // otherwise the layout's image and size stay.
            if (SdkConfig.changeTheme && !SdkUtils.isBlank(SdkConfig.logoPath)) {
                SdkUtils.loadImage(trademarkImage, getActivity(), SdkConfig.logoPath);
                // The sizes are written straight into the existing LayoutParams. No requestLayout
                // is needed because inside onCreateView the view has not been laid out yet.
                trademarkImage.getLayoutParams().width = SdkUtils.dpToPixels(SdkConfig.logoWidth);
                trademarkImage.getLayoutParams().height = SdkUtils.dpToPixels(SdkConfig.logoHeight);
            }
        } else {
            trademarkImage.setVisibility(View.INVISIBLE);
        }

        // Each listener keeps a reference to this fragment and reads listener only when clicked,
        // so the host can set listener after onCreateView.
        identityCardLayout.setOnClickListener(new IdentityCardClickListener(this));

        passportLayout.setOnClickListener(new PassportClickListener(this));

        militaryCardLayout.setOnClickListener(new MilitaryCardClickListener(this));

        driverLicenseLayout.setOnClickListener(new DriverLicenseClickListener(this));

        // Exit finishes the whole host activity, not only this fragment.
        exitButton.setOnClickListener(new CloseFragmentClickListener(this));

        return rootView;
    }
}
