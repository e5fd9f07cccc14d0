/*
 * Shows a dark spinner dialog on the portrait activity, building it on the first run only and
 * storing it on the activity, so later runs and PortraitFragmentProgressDismissTask reuse that
 * same dialog.
 */
package app.capture.activity;

import android.app.ProgressDialog;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

/**
 * Shows the portrait spinner while the captured face is checked, building it on first use.
 */
public class PortraitProgressShowTask implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitProgressShowTask(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A dialog built on an earlier run is shown again without being configured a second time.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setTitle("");
            activity.progressDialog.setMessage(activity.getString(R.string.str_loading));
            activity.progressDialog.setIndeterminate(true);
            // A tap outside the dialog does not dismiss it, so the user cannot clear it while the
            // face is being checked.
            activity.progressDialog.setCanceledOnTouchOutside(false);
        }
        activity.progressDialog.show();
    }
}
