/*
 * Runs a camera2 preview on a TextureView and turns the frame on screen into a picture. onResume
 * opens the camera at once if the texture surface exists; otherwise surfaceListener opens it once
 * the surface appears. openCamera picks the first camera whose lens matches cameraFacing.
 * deviceCallback then builds a repeating preview request aimed at that surface, and
 * sessionCallback starts it and tells a waiting portrait activity. onPause closes the session and
 * then the device, so the next onResume reopens them. takePicture reads the preview frame, crops
 * it and passes both images to the capture screen chosen by currentFragmentState.
 */
package app.capture.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.util.Collections;

import app.capture.activity.BaseDocumentActivity;
import app.capture.util.SdkConfig;

/**
 * Preview through the android.hardware.camera2 API drawn on a TextureView (tablets, and the
 * portrait activity where camera2 is supported). A picture is the preview frame at the tap, with a crop
 * of it, handed to the capture screen that matches currentFragmentState as DocumentFragment does.
 */
public class Camera2Fragment extends BaseCaptureFragment {

    /**
     * Preview target; its current frame is what takePicture captures.
     */
    public TextureView textureView;
    /**
     * Non-null while a camera is open; openCamera returns early while it is set, so one fragment
     * never opens two devices.
     */
    public CameraDevice cameraDevice;
    /**
     * Stays null until onConfigured, and setPreviewEnabled does nothing while it is null.
     */
    public CameraCaptureSession captureSession;
    /**
     * The single request builder for both preview and focus; once focusAt switches it to auto
     * focus, later preview requests keep that mode.
     */
    public CaptureRequest.Builder previewBuilder;
    /**
     * Characteristics of the opened camera; focusAt reads the sensor's active array size from
     * here.
     */
    public CameraCharacteristics characteristics;
    /**
     * Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT, as in DocumentFragment.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Must be a VnptPortraitActivity when set, because onConfigured casts it to that class to call
     * onCameraReady.
     */
    public FlowListener previewListener;
    /**
     * Off from a capture tap until a capture screen or a cancel gives capture back.
     */
    public boolean captureEnabled = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_camera, container, false);
        textureView = view.findViewById(R.id.texture);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the surface already exists, for example on a resume after a pause, the listener
        // would not fire again, so the camera is opened directly.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceListener);
        }
    }

    @Override
    public void onPause() {
        // The camera is released while the fragment is paused; cameraDevice is reset to null, so
        // the next openCamera goes ahead.
        closeCamera();
        super.onPause();
    }

    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    };

    /**
     * Opens the camera facing cameraFacing. Without the permission it waits: the activity asks for
     * it, and onResume comes again once the user has answered.
     */
    public void openCamera() {
        if (cameraDevice != null || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CameraManager manager = (CameraManager) requireActivity().getSystemService(Context.CAMERA_SERVICE);
        // Converts the Camera1 facing constant into the camera2 LENS_FACING value that is compared
        // against each camera's characteristics.
        int lensFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics info = manager.getCameraCharacteristics(id);
                Integer facing = info.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == lensFacing) {
                    characteristics = info;
                    // Callbacks run on the main looper, so the camera fields are only written on
                    // the UI thread.
                    manager.openCamera(id, deviceCallback, new Handler(Looper.getMainLooper()));
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // Reached when no camera has the wanted lens or when camera access failed.
        showHtmlDialog(getResources().getString(R.string.notice_camera_broken));
    }

    public final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            try {
                Surface surface = new Surface(textureView.getSurfaceTexture());
                previewBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewBuilder.addTarget(surface);
                // Focus runs continuously until a tap calls focusAt.
                previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                // The session's only output is the preview surface, which is why takePicture
                // copies the TextureView's bitmap instead of taking a separate still capture.
                camera.createCaptureSession(Collections.singletonList(surface), sessionCallback, new Handler(Looper.getMainLooper()));
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Clearing the field lets a later openCamera open the camera again.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    public final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            captureSession = session;
            setPreviewEnabled(true);
            if (previewListener != null) ((VnptPortraitActivity) previewListener).onCameraReady();
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            showToast(getString(R.string.notice_camera_broken));
        }
    };

    public void closeCamera() {
        // The session is closed before its device.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    public void setPreviewEnabled(boolean enabled) {
        if (captureSession == null) {
            return;
        }
        try {
            if (enabled) {
                // Repeats the preview request on every frame; stopRepeating below leaves the last
                // frame on screen.
                captureSession.setRepeatingRequest(previewBuilder.build(), null, null);
            } else {
                captureSession.stopRepeating();
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the preview on the last frame, e.g. while a taken picture is being checked.
     */
    public void pause() {
        setPreviewEnabled(false);
    }

    public void setCaptureEnabled(boolean enabled) {
        captureEnabled = enabled;
    }

    /**
     * Starts an auto focus on the sensor area under the touched view point.
     */
    public void focusAt(float x, float y) throws CameraAccessException {
        Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Maps the view point onto the sensor. Example: a view 1080 px wide, a sensor 4000 px wide
        // and a touch at x = 540 give centerX = 2000; half is then 200, so the area spans 1800 to
        // 2200. A touch at x = 10 gives centerX = 37, so the left edge is clamped to 0.
        int centerX = (int) (x / textureView.getWidth() * sensor.width());
        int centerY = (int) (y / textureView.getHeight() * sensor.height());
        // A square of a tenth of the sensor width around the point, kept inside the sensor.
        int half = sensor.width() / 20;
        Rect area = new Rect(Math.max(centerX - half, 0), Math.max(centerY - half, 0),
                Math.min(centerX + half, sensor.width()), Math.min(centerY + half, sensor.height()));
        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{new MeteringRectangle(area, MeteringRectangle.METERING_WEIGHT_MAX)});
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        // The start trigger is sent once; the repeating request that follows goes back to idle, so
        // the trigger is not sent again on every frame.
        captureSession.capture(previewBuilder.build(), null, null);
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        captureSession.setRepeatingRequest(previewBuilder.build(), null, null);
    }

    /**
     * Takes the preview frame and its crop (rows 0% to 70% for a capture, else 19% to 58%, as
     * DocumentFragment.calculateCropBounds) and hands both to the screen shown now.
     */
    public void takePicture(boolean isCapture) {
        // Null or recycled when no frame is available, and then nothing is routed.
        Bitmap bitmap = textureView.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            showToast(getString(R.string.cannot_capture_image));
            return;
        }
        int height = bitmap.getHeight();
        // Example: height 720 and isCapture false give top = 136 and bottom = 417, so the crop is
        // 281 rows high.
        int top = (int) ((isCapture ? 0F : 0.19F) * height);
        int bottom = (int) ((isCapture ? 0.70F : 0.58F) * height);
        Bitmap cropped = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bottom - top);
        if (!isCapture && SdkConfig.cropEnabled) {
            // Fractions are rounded up to two decimals: 136/720 = 0.189 gives 0.19, and 1 -
            // 417/720 = 0.421 gives 0.43. A full-frame capture, or cropping turned off, leaves
            // cropParams as they were.
            BaseDocumentActivity.cropParams[0] = Math.ceil(((double) top / height) * 100.0) / 100;
            BaseDocumentActivity.cropParams[1] = Math.ceil((1 - ((double) bottom / height)) * 100.0) / 100;
        }
        // When the fragment is detached, the crop values may already be set but no screen receives
        // the picture.
        BaseDocumentActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        // Same routing as PictureCallback.
        if (currentFragmentState == SDKEnum.UIFragmentEnum.FRONT.getValue()) {
            // Front and rear screens receive both the full frame and the crop.
            activity.frontFragment.onImageCaptured(bitmap, cropped);
        } else if (currentFragmentState == SDKEnum.UIFragmentEnum.REAR.getValue()) {
            activity.rearFragment.onImageCaptured(bitmap, cropped);
        } else if (currentFragmentState == SDKEnum.UIFragmentEnum.PORTRAIT.getValue()) {
            if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                // In the standard version the crop is shown on the UI thread and the portrait
                // fragment checks the full frame; any other version value or fragment state routes
                // nothing.
                activity.runOnUiThread(new CaptureBitmapDisplayTask(activity.portraitFragment, cropped));
                activity.portraitFragment.onImageCaptured(bitmap);
            } else if (SdkConfig.sdkVersionType == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                // In the advanced version the support dialog shows the crop and receives the full
                // frame.
                activity.runOnUiThread(new PortraitBitmapDisplayTask(activity.dialogFragment, cropped));
                activity.dialogFragment.onImageCaptured(bitmap);
            }
        }
    }
}
