package app.capture.fragment;

import com.telviren.idg.sdk.R;

import app.capture.util.SdkConfig;

/**
 * Shows the expiry result; success=true is displayed as expired, in red.
 */
public class ExpiryResultUpdater implements Runnable {
    public final QualityFragment fragment;
    public final boolean success;

    public ExpiryResultUpdater(QualityFragment fragment, boolean success) {
        this.fragment = fragment;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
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
