/*
 * Answers the portrait activity's permission dialog: agreeing asks the system for
 * activity.permissions, and the answer reaches the activity's permission result callback under
 * request code 20190; declining finishes the activity.
 */
package app.capture.activity;

import androidx.core.app.ActivityCompat;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import app.capture.util.DialogUtils;

public class PortraitPermissionListener implements DialogUtils.ConfirmDialogListener {
    public final VnptPortraitActivity activity;

    public PortraitPermissionListener(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick() {
        ActivityCompat.requestPermissions(activity, activity.permissions, 20190);
    }

    @Override
    public void onNegativeClick() {
        activity.finish();
    }
}
