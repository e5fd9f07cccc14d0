/*
 * Runnable that stores the document fragment's current preview bitmap as faceData on the liveness
 * holder's fragment. It does nothing when the host activity or its document fragment is missing.
 */
package app.capture.fragment;

public class LivenessStateRefresher implements Runnable {
    public final SupportDialog.LivenessHolder livenessHolder;
    public LivenessStateRefresher(SupportDialog.LivenessHolder livenessHolder) {
        this.livenessHolder = livenessHolder;
    }
    @Override
    public void run() {
        if ((livenessHolder.fragment.getHostActivity() != null) && (livenessHolder.fragment.getHostActivity().documentFragment != null)) {
            livenessHolder.fragment.faceData = livenessHolder.fragment.getHostActivity().documentFragment.getPreviewBitmap();
        }
    }
}
