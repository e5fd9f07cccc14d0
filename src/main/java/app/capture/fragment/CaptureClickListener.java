package app.capture.fragment;

import android.view.View;

import app.capture.util.SdkUtils;

/**
 * Disables the active capture fragment, chosen by face mode, to block further input after a
 * capture tap.
 */
public class CaptureClickListener implements View.OnClickListener {
    public final DocumentCaptureFragment owner;

    public CaptureClickListener(DocumentCaptureFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Repeated quick taps are ignored, so the target fragment is disabled only once.
        if (owner.isDoubleClick()) {
            return;
        }
        if (owner.getBaseActivity() != null) {
            if (SdkUtils.isFaceMode()) {
                owner.getBaseActivity().cameraFragment.setEnabled(false);
            } else {
                owner.getBaseActivity().documentFragment.setEnabled(false);
            }
        }
    }
}
