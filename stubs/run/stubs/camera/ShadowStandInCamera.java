package stubs.camera;

// STAND-IN for the old camera API's preview frames (see CameraStandIn). Robolectric's ShadowCamera
// opens cameras and calls the picture callbacks, but sends no preview frame unless a test calls
// invokePreviewCallback. A device sends frames while the preview runs; this shadow sends the
// stand-in picture as an NV21 frame (posted to the main looper) whenever a preview callback is
// set on a previewing camera or the preview starts with one set.

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowStandInCamera extends ShadowCamera {
    private Camera.PreviewCallback callback;

    @Override
    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        callback = cb;
        sendFrame();
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        sendFrame();
    }

    /**
     * Sends one frame per call. A device camera keeps sending frames while the preview runs.
     */
    private void sendFrame() {
        if (callback == null || !isPreviewing()) {
            return;
        }
        final Camera.PreviewCallback target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                byte[] frame = CameraStandIn.previewFrame();
                if (target == callback && isPreviewing() && !isReleased() && frame != null) {
                    invokePreviewCallback(frame);
                }
            }
        });
    }
}
