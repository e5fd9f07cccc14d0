package app.capture.fragment;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.telviren.idg.sdk.utils.SDKEnum;

import app.capture.util.SdkConfig;

/**
 * Routes a finished camera shot to the fragment that matches currentFragmentState, then restarts
 * the preview.
 */
public class PictureCallback implements Camera.PictureCallback {
    public final DocumentFragment owner;

    public PictureCallback(DocumentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The JPEG bytes in data are ignored. The bitmaps come from copies of the holder's preview
        // and overlay frames.
        // Copies are immutable ARGB_8888 bitmaps, so later changes to the holder's bitmaps do not
        // affect what is handed on.
        Bitmap capturedBitmap = owner.previousBitmap.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap capturedBitmapBorder = owner.croppedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // With no activity nothing is delivered and the preview is not restarted.
        if (owner.getHostActivity() != null) {
            if (owner.currentFragmentState == SDKEnum.UIFragmentEnum.FRONT.getValue()) {
                owner.getHostActivity().frontFragment.onImageCaptured(capturedBitmap, capturedBitmapBorder);
                owner.camera.startPreview();
            } else if (owner.currentFragmentState == SDKEnum.UIFragmentEnum.REAR.getValue()) {
                owner.getHostActivity().rearFragment.onImageCaptured(capturedBitmap, capturedBitmapBorder);
                owner.camera.startPreview();
            } else if (owner.currentFragmentState == SDKEnum.UIFragmentEnum.PORTRAIT.getValue()) {
                // Portrait shots go to portraitFragment in STANDARD mode and to dialogFragment in
                // ADVANCED mode. Any other version type leaves the preview stopped.
                if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                    PortraitFragment captureFragment = owner.getHostActivity().portraitFragment;
                    if (captureFragment.getActivity() != null) {
                        // The overlay bitmap is shown on the UI thread, but onImageCaptured runs
                        // on the callback's own thread.
                        captureFragment.getActivity().runOnUiThread(new CaptureBitmapDisplayTask(captureFragment, capturedBitmapBorder));
                    }
                    owner.getHostActivity().portraitFragment.onImageCaptured(capturedBitmap);
                    owner.camera.startPreview();
                } else if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                    SupportDialog dialogFragment = owner.getHostActivity().dialogFragment;
                    if (dialogFragment.getActivity() != null) {
                        dialogFragment.getActivity().runOnUiThread(new PortraitBitmapDisplayTask(dialogFragment, capturedBitmapBorder));
                    }
                    owner.getHostActivity().dialogFragment.onImageCaptured(capturedBitmap);
                    owner.camera.startPreview();
                }
            }
        }
    }
}
