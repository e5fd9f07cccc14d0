package stubs.camera;

// STAND-IN for the camera frames on a TextureView (see CameraStandIn). On a device the
// TextureView's SurfaceTexture comes into being after the view is laid out and getBitmap() copies
// the frame the camera last drew into it. Robolectric has no such surface, so this shadow makes a
// SurfaceTexture once the view has a size (calling the SurfaceTextureListener as a device does)
// and answers getBitmap() with what the stand-in camera sees.

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.view.TextureView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class ShadowStandInTextureView extends ShadowTextureView {
    @RealObject
    private TextureView view;
    private SurfaceTexture surface;
    private TextureView.SurfaceTextureListener listener;
    private boolean watching;

    @Implementation
    protected boolean isAvailable() {
        return surface != null;
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        return surface;
    }

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener l) {
        listener = l;
        if (!watching) {
            watching = true;
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    makeSurface();
                }
            });
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    makeSurface();
                }
            });
        }
    }

    private void makeSurface() {
        if (surface == null && view.getWidth() > 0 && view.getHeight() > 0) {
            // The device's cameras exist even if no picture was set yet.
            CameraStandIn.addCameras(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY, false);
            surface = new SurfaceTexture(false);
            if (listener != null) {
                listener.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }
    }

    /**
     * The picture the stand-in camera sees, at the picture's own size; null before the surface
     * exists, as on a device.
     */
    @Implementation
    protected Bitmap getBitmap() {
        // Sized as the picture, unlike TextureView.getBitmap(), which gives a bitmap the size of
        // the view.
        return surface == null ? null : CameraStandIn.frame();
    }
}
