/*
 * Closes the OCR activity's progress dialog when run, and is a no-op if no dialog has been created
 * yet.
 */
package app.capture.activity;

import com.telviren.idg.sdk.activity.VnptOcrActivity;

public class DismissOcrProgressRunnable implements Runnable {
    public final VnptOcrActivity activity;

    public DismissOcrProgressRunnable(VnptOcrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
