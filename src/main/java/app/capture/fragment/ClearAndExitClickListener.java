/*
 * Clears the preview listener on the active capture fragment, chosen by camera2 mode, then
 * finishes the activity.
 */
package app.capture.fragment;

import android.view.View;

import app.capture.util.SdkUtils;

public class ClearAndExitClickListener implements View.OnClickListener {
    public final SupportDialog owner;

    public ClearAndExitClickListener(SupportDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.getHostActivity() != null) {
            if (SdkUtils.isCamera2Mode()) {
                owner.getHostActivity().cameraFragment.previewListener = null;
            } else {
                owner.getHostActivity().documentFragment.previewListener = null;
            }
        }
        // This runs even with no host activity, so the screen closes whether or not a listener was
        // cleared.
        owner.getActivity().finish();
    }
}
