package app.capture.fragment;

import android.view.View;

/**
 * Closes the hosting activity. getActivity() is not checked for null before finish.
 */
public class ExitFragmentClickListener implements View.OnClickListener {
    public final DocumentCaptureFragment owner;

    public ExitFragmentClickListener(DocumentCaptureFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
