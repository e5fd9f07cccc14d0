/*
 * Turns a touch on the capture screen into a focus request at the touch point, which goes to the
 * host's camera fragment only in camera2 mode and only when there is a host.
 */
package app.capture.fragment;

import android.view.MotionEvent;
import android.view.View;

import app.capture.util.SdkUtils;

public class CameraTouchListener implements View.OnTouchListener {
    public final CaptureUiFragment owner;

    public CameraTouchListener(CaptureUiFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            // Other actions return false, so the view can still handle moves and lifts itself.
            return false;
        }
        try {
            if (owner.getHostActivity() != null && SdkUtils.isCamera2Mode()) {
                owner.getHostActivity().cameraFragment.focusAt(event.getX(), event.getY());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The down event counts as consumed even when no focus was requested or the focus call
        // threw.
        return true;
    }
}
