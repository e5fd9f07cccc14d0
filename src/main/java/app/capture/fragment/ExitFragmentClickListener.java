/*
 * Finishes the activity that hosts the capture fragment when the exit view is clicked.
 */
package app.capture.fragment;

import android.view.View;

public class ExitFragmentClickListener implements View.OnClickListener {
    public final CaptureUiFragment owner;

    public ExitFragmentClickListener(CaptureUiFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
