/*
 * Click handler for the exit button on the document selection screen; it finishes the host
 * activity.
 */
package app.capture.fragment;

import android.view.View;

public class CloseFragmentClickListener implements View.OnClickListener {
    public final SelectDocumentFragment owner;

    public CloseFragmentClickListener(SelectDocumentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A detached fragment has no activity, and then the click does nothing.
        if (owner.getActivity() != null) {
            owner.getActivity().finish();
        }
    }
}
