/*
 * Runnable that puts a SupportDialog into its captured state and shows the frame it carries. The
 * dialog keeps only an immutable ARGB_8888 copy of that frame.
 */
package app.capture.fragment;

import android.graphics.Bitmap;

public class PortraitBitmapDisplayTask implements Runnable {
    public final SupportDialog holder;
    public final Bitmap bitmap;

    public PortraitBitmapDisplayTask(SupportDialog holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        holder.setCaptureState(SupportDialog.CaptureState.capturedState);
        holder.portraitBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        holder.portraitView.setImageBitmap(holder.portraitBitmap);
        // The source is recycled only after the copy exists, so the view never points at recycled
        // pixels.
        bitmap.recycle();

    }

}
