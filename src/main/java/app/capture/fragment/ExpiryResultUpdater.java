package app.capture.fragment;

import com.telviren.idg.sdk.R;

import app.capture.util.SdkConfig;

/**
 * Shows the expiry result; an expired document is shown in red.
 */
public class ExpiryResultUpdater implements Runnable {
    public final QualityFragment fragment;
    public final boolean expired;

    public ExpiryResultUpdater(QualityFragment fragment, boolean expired) {
        this.fragment = fragment;
        this.expired = expired;
    }

    @Override
    public void run() {
        if (expired) {
            fragment.expiryView.setText(R.string.rs_het_han);
            fragment.expiryView.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        } else {
            // Only the not-expired path increments the shared passedChecks counter.
            SdkConfig.passedChecks++;
            fragment.expiryView.setText(R.string.rs_con_han);
            fragment.expiryView.setTextColor(fragment.getResources().getColor(R.color.md_green_600));
        }

    }
}
