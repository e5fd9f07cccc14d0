package app.capture.fragment;

/**
 * Copies the document fragment's customer info state into the fragment that owns the task.
 */
public class UpdateStateRunnable implements Runnable {
    public final CaptureFragment.CustomerInfoTask owner;

    public UpdateStateRunnable(CaptureFragment.CustomerInfoTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Skips the copy when the activity or documentFragment is missing, leaving the previous
        // state unchanged.
        if (owner.fragment.getBaseActivity() != null && owner.fragment.getBaseActivity().documentFragment != null) {
            owner.fragment.customerInfoState = owner.fragment.getBaseActivity().documentFragment.getCustomerInfoState();
        }
    }
}
