/*
 * Runnable that shows in QualityFragment's sameTypeView whether the document matches the expected
 * type. It shows rs_no_sametype in red on failure and rs_yes_sametype in green on success.
 */
package app.capture.fragment;

import com.telviren.idg.sdk.R;

import app.capture.util.SdkConfig;

public class SameTypeResultUpdater implements Runnable {
    public final QualityFragment fragment;
    public final boolean success;

    public SameTypeResultUpdater(QualityFragment fragment, boolean success) {
        this.fragment = fragment;
        this.success = success;
    }

    @Override
    public void run() {
        // The flag is fixed at construction, so one task always shows one verdict however late it
        // runs.
        if (!success) {
            fragment.sameTypeView.setText(R.string.rs_no_sametype);
            fragment.sameTypeView.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        } else {
            // Only the matching path increments the shared passedChecks counter.
            SdkConfig.passedChecks++;
            fragment.sameTypeView.setText(R.string.rs_yes_sametype);
            fragment.sameTypeView.setTextColor(fragment.getResources().getColor(R.color.md_green_600));

        }

    }
}
