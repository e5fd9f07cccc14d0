/*
 * Passes the touch position, given in the touched view's own coordinates, to the host camera
 * fragment's focus call for the result fragment that owns this listener.
 */
package app.capture.fragment;

import android.view.MotionEvent;
import android.view.View;

import app.capture.util.SdkUtils;

/**
 * Tap-to-focus on the back screen, acting on ACTION_DOWN only and only in camera2 mode.
 */
public class FaceTouchListener implements View.OnTouchListener {
    public final ResultFragment owner;

    public FaceTouchListener(ResultFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            // Other actions return false and are left to the view's own handling.
            return false;
        }
        try {
            if (owner.getHostActivity() != null && SdkUtils.isCamera2Mode()) {
                owner.getHostActivity().cameraFragment.focusAt(event.getX(), event.getY());
            }
        } catch (Exception e) {
            // An exception from focusing is printed and swallowed, and the down event is still
            // reported as consumed.
            e.printStackTrace();
        }
        return true;
    }
}
