package app.capture.fragment;

import android.view.View;

/**
 * Closes the hosting activity from the back screen. getActivity() is not checked for null here.
 */
public class ExitActivityClickListener implements View.OnClickListener {
    public final ResultFragment owner;

    public ExitActivityClickListener(ResultFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
