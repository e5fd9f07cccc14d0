/*
 * Runnable that stores the document fragment's current preview bitmap as faceData on the portrait
 * holder's fragment. It does nothing when the host activity or its document fragment is missing.
 */
package app.capture.fragment;

public class PortraitStateRefresher implements Runnable {
    public final SupportDialog.PortraitHolder portraitHolder;
    public PortraitStateRefresher(SupportDialog.PortraitHolder portraitHolder) {
        this.portraitHolder = portraitHolder;
    }
    @Override
    public void run() {
        if (portraitHolder.fragment.getHostActivity() != null && portraitHolder.fragment.getHostActivity().documentFragment != null) {
            portraitHolder.fragment.faceData = portraitHolder.fragment.getHostActivity().documentFragment.getPreviewBitmap();
        }
    }
}
