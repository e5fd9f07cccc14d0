package app.capture.fragment;

import android.view.View;

import app.capture.util.SdkUtils;

/**
 * Disables the active capture fragment, chosen by camera2 mode, to block further input after a
 * capture tap, and has it take the picture.
 */
public class CaptureClickListener implements View.OnClickListener {
    public final CaptureUiFragment owner;

    public CaptureClickListener(CaptureUiFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Repeated quick taps are ignored, so the target fragment is disabled only once.
        if (owner.isDoubleClick()) {
            return;
        }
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
