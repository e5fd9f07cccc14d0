package app.capture.fragment;

import android.view.View;

/**
 * Closes the hosting activity from the face step. getActivity() is not checked for null here.
 */
public class ExitActivityClickListener implements View.OnClickListener {
    public final FaceStepFragment owner;

    public ExitActivityClickListener(FaceStepFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
