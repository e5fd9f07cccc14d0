/*
 * Shows one quality check result on screen: a passing check increments the shared
 * SdkConfig.passedChecks counter and turns the status text green, while a failing one changes
 * nothing.
 */
package app.capture.fragment;

import com.telviren.idg.sdk.R;

import app.capture.util.SdkConfig;

public class ValidationResultRunnable implements Runnable {

    public final QualityFragment fragment;
    public final boolean valid;

    public ValidationResultRunnable(QualityFragment fragment, boolean valid) {
        this.fragment = fragment;
        this.valid = valid;
    }

    @Override
    public void run() {
        if (valid) {
            SdkConfig.passedChecks++;
            fragment.statusText.setText(R.string.str_hop_le);
            fragment.statusText.setTextColor(fragment.getResources().getColor(R.color.md_green_600));
        }
    }
}
