/*
 * Shows the front-capture activity's loading spinner, creating it on the first run and storing it
 * in the activity's progressDialog field, where the dismiss runnable finds it.
 */
package app.capture.activity;

import android.app.ProgressDialog;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptFrontActivity;

public class ShowIdentityProgressRunnable implements Runnable {
    public final VnptFrontActivity activity;

    public ShowIdentityProgressRunnable(VnptFrontActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        } else {
            // Built once and then reused; it spins indeterminately and cannot be closed by a tap
            // outside.
            activity.progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setTitle("");
            activity.progressDialog.setMessage(activity.getString(R.string.str_loading));
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
        }
    }
}
