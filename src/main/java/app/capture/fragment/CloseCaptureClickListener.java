/*
 * Click handler that closes the capture screen by finishing the activity that hosts the given
 * PortraitFragment.
 */
package app.capture.fragment;

import android.view.View;

public class CloseCaptureClickListener implements View.OnClickListener {
    public final PortraitFragment owner;

    public CloseCaptureClickListener(PortraitFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }

}
