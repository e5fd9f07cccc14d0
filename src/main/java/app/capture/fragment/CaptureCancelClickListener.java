/*
 * Click handler that stops an unfinished portrait CaptureTask and turns capture back on in the
 * host activity's camera or document fragment.
 */
package app.capture.fragment;

import android.os.AsyncTask;
import android.view.View;

import app.capture.util.SdkUtils;

public class CaptureCancelClickListener implements View.OnClickListener {
    public final PortraitFragment owner;

    public CaptureCancelClickListener(PortraitFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // While the owner is busy, extra taps return at once. The busy flag set next also blocks
        // any later tap through this listener.
        if (owner.isBusy()) {
            return;
        }

        PortraitFragment.setBusy(owner, true);
        // Only a task that is still pending or running is cancelled, with thread interruption
        // allowed.
        if (owner.captureTask != null && owner.captureTask.getStatus() != AsyncTask.Status.FINISHED)
            owner.captureTask.cancel(true);

        if (owner.getHostActivity() != null) {
            // Camera2 mode re-enables cameraFragment; otherwise documentFragment, which must be
            // non-null here.
            if (SdkUtils.isCamera2Mode()) {
                owner.getHostActivity().cameraFragment.setCaptureEnabled(true);
            } else {
                owner.getHostActivity().documentFragment.setCaptureEnabled(true);
            }
        }
    }

}
