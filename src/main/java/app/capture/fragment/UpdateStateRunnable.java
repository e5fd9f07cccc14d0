package app.capture.fragment;

/**
 * Copies the document fragment's camera-ready state into the fragment that owns the task.
 */
public class UpdateStateRunnable implements Runnable {
    public final PortraitFragment.CaptureTask owner;

    public UpdateStateRunnable(PortraitFragment.CaptureTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Skips the copy when the activity or documentFragment is missing, leaving the previous
        // state unchanged.
        if (owner.fragment.getHostActivity() != null && owner.fragment.getHostActivity().documentFragment != null) {
            owner.fragment.cameraReady = owner.fragment.getHostActivity().documentFragment.isCameraReady();
        }
    }
}
