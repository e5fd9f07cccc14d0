package app.capture.fragment;

import android.view.View;

import app.capture.util.SdkUtils;

/**
 * Drops the capture listener on the active fragment before closing, so no callback reaches the
 * finished screen.
 */
public class ClearAndExitClickListener implements View.OnClickListener {
    public final FaceResultFragment owner;

    public ClearAndExitClickListener(FaceResultFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.getBaseActivity() != null) {
            if (SdkUtils.isFaceMode()) {
                owner.getBaseActivity().cameraFragment.captureListener = null;
            } else {
                owner.getBaseActivity().documentFragment.captureListener = null;
            }
        }
        // Finish runs even when the base activity is missing.
        owner.getActivity().finish();
    }
}
