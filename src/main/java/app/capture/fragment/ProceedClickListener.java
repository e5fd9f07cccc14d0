package app.capture.fragment;

import android.view.View;

import app.capture.util.SdkUtils;

/**
 * On the face step, disables the camera or document fragment depending on face mode, after
 * filtering double taps.
 */
public class ProceedClickListener implements View.OnClickListener {
    public final FaceStepFragment owner;

    public ProceedClickListener(FaceStepFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.isDoubleClick()) {
            return;
        }
        // Nothing is disabled when the fragment is detached from its activity.
        if (owner.getBaseActivity() != null) {
            if (SdkUtils.isFaceMode()) {
                owner.getBaseActivity().cameraFragment.setEnabled(false);
            } else {
                owner.getBaseActivity().documentFragment.setEnabled(false);
            }
        }
    }
}
