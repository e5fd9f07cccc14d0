/*
 * Runnable that puts a PortraitFragment into its captured state and shows the frame it carries.
 * The fragment keeps only an immutable ARGB_8888 copy of that frame.
 */
package app.capture.fragment;

import android.graphics.Bitmap;

public class CaptureBitmapDisplayTask implements Runnable {
    public final PortraitFragment owner;
    public final Bitmap bitmap;

    public CaptureBitmapDisplayTask(PortraitFragment owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.setCaptureState(PortraitFragment.CaptureState.capturedState);
        owner.portraitBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        owner.portraitView.setImageBitmap(owner.portraitBitmap);
        // The source is recycled only after the copy exists, so the view never points at recycled
        // pixels.
        bitmap.recycle();
    }

}
