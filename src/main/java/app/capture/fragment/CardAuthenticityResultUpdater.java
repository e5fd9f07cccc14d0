/*
 * Runnable that shows the card authenticity verdict in QualityFragment's authenticityView. It
 * shows rs_card_fake in red when the check failed and rs_card_real in green when it passed.
 */
package app.capture.fragment;

import com.telviren.idg.sdk.R;

import app.capture.util.SdkConfig;

public class CardAuthenticityResultUpdater implements Runnable {
    public final QualityFragment fragment;
    public final boolean success;

    public CardAuthenticityResultUpdater(QualityFragment fragment, boolean success) {
        this.fragment = fragment;
        this.success = success;
    }

    @Override
    public void run() {
        // The branch depends only on the success flag fixed at construction, so one task always
        // shows the same verdict however late it runs.
        if (!success) {
            fragment.authenticityView.setText(R.string.rs_card_fake);
            fragment.authenticityView.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        } else {
            // Only the real-card path increments the shared passedChecks counter.
            SdkConfig.passedChecks++;
            fragment.authenticityView.setText(R.string.rs_card_real);
            fragment.authenticityView.setTextColor(fragment.getResources().getColor(R.color.md_green_600));

        }

    }
}
