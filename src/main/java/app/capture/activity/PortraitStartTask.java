package app.capture.activity;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

/**
 * Posted when encodeFace (the verify call) ends: hides the spinner and returns the result.
 */
public class PortraitStartTask implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitStartTask(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The spinner is dismissed before finishing, so the dialog does not outlive the activity's
        // window.
        VnptPortraitActivity.dismissProgress(activity);
        VnptPortraitActivity.finishWithResult(activity);
    }
}
