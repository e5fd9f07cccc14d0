package app.capture.fragment;

import android.view.View;

import app.capture.util.SdkUtils;

/**
 * On the back screen, disables the camera or document fragment depending on camera2 mode and has it
 * take the picture, after filtering double taps.
 */
public class ProceedClickListener implements View.OnClickListener {
    public final ResultFragment owner;

    public ProceedClickListener(ResultFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.isDoubleClick()) {
            return;
        }
        // Nothing is disabled when the fragment is detached from its activity.
        if (owner.getHostActivity() != null) {
            if (SdkUtils.isCamera2Mode()) {
                owner.getHostActivity().cameraFragment.setCaptureEnabled(false);
                owner.getHostActivity().cameraFragment.takePicture(false);
            } else {
                owner.getHostActivity().documentFragment.setCaptureEnabled(false);
                owner.getHostActivity().documentFragment.takePicture(false);
            }
        }
    }
}
