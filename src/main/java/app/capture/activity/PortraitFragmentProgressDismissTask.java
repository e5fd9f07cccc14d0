package app.capture.activity;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

/**
 * Hides the portrait spinner; does nothing if it was never shown.
 */
public class PortraitFragmentProgressDismissTask implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitFragmentProgressDismissTask(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // progressDialog is built lazily by PortraitProgressShowTask, so it stays null until the
        // first show.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
