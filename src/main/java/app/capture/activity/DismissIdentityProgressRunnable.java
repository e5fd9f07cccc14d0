/*
 * Closes the front-capture activity's shared progress dialog when run, and does nothing if that
 * dialog was never created.
 */
package app.capture.activity;

import com.telviren.idg.sdk.activity.VnptFrontActivity;

public class DismissIdentityProgressRunnable implements Runnable {
    public final VnptFrontActivity activity;

    public DismissIdentityProgressRunnable(VnptFrontActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
