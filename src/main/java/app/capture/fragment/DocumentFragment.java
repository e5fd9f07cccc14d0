/*
 * Runs the old Camera API behind a TextureView to preview and capture a document. onResume opens
 * the camera once the texture surface exists, either directly or through surfaceListener, while
 * onPause and configuration changes release it. openCamera handles the camera permission flow with
 * request code 1 before choosing preview and picture sizes. takePicture grabs the visible frame
 * and writes crop bounds into the static BaseDocumentActivity.cropBounds array through
 * calculateCropBounds. It then keeps an uncropped copy plus a cropped strip and asks the camera
 * for a full picture, and while previewing every frame notifies previewListener.
 */
package app.capture.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import java.util.List;

import app.capture.activity.BaseDocumentActivity;
import app.capture.util.SdkConfig;

/**
 * Deprecation warnings are silenced because the class is built on android.hardware.Camera
 * throughout.
 */
@SuppressWarnings("deprecation")
public class DocumentFragment extends BaseCaptureFragment {

    /**
     * Preview surface, set in onViewCreated, so methods that read it must run after the view
     * exists.
     */
    public TextureView textureView;
    /**
     * The open camera, or null when released; openCamera opens a new one only while this is null.
     */
    public Camera camera;
    /**
     * Which lens openCamera looks for; switchCamera flips it.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Notified on every preview frame; openCamera casts it to VnptPortraitActivity, so only that
     * type may be set here.
     */
    public FlowListener previewListener;
    /**
     * Strip of the last frame between the crop top and bottom; recycled on the next takePicture.
     */
    public Bitmap croppedBitmap;
    /**
     * Full uncropped copy of the last frame, also recycled when the next picture is taken.
     */
    public Bitmap previousBitmap;
    /**
     * Off from a capture tap until a capture screen or a cancel gives capture back.
     */
    public boolean captureEnabled = true;

    public void setCaptureEnabled(boolean enabled) {
        captureEnabled = enabled;
    }

    /**
     * True while the camera is open and free to take a picture (read by the portrait capture task).
     */
    public boolean isCameraReady() {
        return camera != null && captureEnabled;
    }

    public void setPreviewEnabled(boolean enabled) {
        // A no-op when no camera is open, for example after releaseCamera.
        if (camera != null) {
            if (enabled) {
                camera.startPreview();
            } else {
                camera.stopPreview();
            }
        }
    }

    /**
     * Holds the preview on the last frame, e.g. while a taken picture is being checked.
     */
    public void pause() {
        setPreviewEnabled(false);
    }

    public void switchCamera() {
        // Releasing first frees the old lens and nulls camera, which openCamera needs before it
        // will open the other lens.
        releaseCamera();
        // Toggles between the back and the front camera.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 1 is the camera request made by openCamera or CameraPermissionDialog; a denial
        // shows a message whose OK button closes the activity.
        if (requestCode == 1) {
            // Counts as denied unless exactly one result came back and that result is a grant.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                String requestCamera = getString(R.string.request_permission);
                MessageDialog frag = new MessageDialog();
                Bundle bundle = new Bundle();
                bundle.putString("message", requestCamera);
                frag.setArguments(bundle);
                frag.show(getChildFragmentManager(), "dialog");
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Plain message dialog; it needs a "message" argument, and its OK button finishes the host
     * activity.
     */
    public static class MessageDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    })
                    .create();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the surface already exists, as on a resume, the camera opens now; otherwise
        // surfaceListener opens it once the surface becomes available.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceListener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ekyc_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looked up here so that onResume, which runs later, can use it.
        textureView = view.findViewById(R.id.texture);
    }

    @Override
    public void onPause() {
        // The camera is freed on pause so it is not held while the fragment is in the background.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reopening reruns openCamera's size choice against the view's current width and height.
        releaseCamera();
        openCamera();
    }

    public void takePicture(boolean isCapture) {
        // Takes the frame currently shown in the view, so the crop matches what the user saw.
        Bitmap bitmap = textureView.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            // The old bitmaps are recycled before being replaced, so their pixel memory is freed
            // at once.
            if (previousBitmap != null && !previousBitmap.isRecycled()) {
                previousBitmap.recycle();
            }
            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
            }
            // Must run before cropBounds is read below, since it fills in the width, top and
            // bottom. With bounds {1080, 1800, 280, 1060}, the strip is 1080 wide and 780 high,
            // starting 280 px down.
            calculateCropBounds(isCapture);
            previousBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            int[] bounds = BaseDocumentActivity.cropBounds;
            croppedBitmap = Bitmap.createBitmap(bitmap, 0, bounds[2], bounds[0], bounds[3] - bounds[2]);
            // Clearing the frame callback stops onCameraReady calls while the picture is taken.
            camera.setPreviewCallback(null);
            // The full-resolution shot arrives later in PictureCallback, which holds this
            // fragment.
            camera.takePicture(null, null, new PictureCallback(this));
        } else {
            showToast(getString(R.string.cannot_capture_image));
        }
    }

    /**
     * Writes cropBounds as {width, height, top, bottom} for the visible frame area.
     */
    public void calculateCropBounds(boolean isCapture) {
        Bitmap image = textureView.getBitmap();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        // Screen height; stays 0 if the fragment is detached, because the metrics are then never
        // filled.
        int surfHeight = displayMetrics.heightPixels;
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        // Half the gap between screen and image height, used to shift screen fractions into image
        // rows; the division is on ints, so an odd gap of 201 gives 100.
        float offset = (surfHeight - imgHeight) / 2;
        // Preview mode takes 19%–58% of the screen height and capture mode 0%–70%. With screen
        // 2000, image 1800 and offset 100, preview gives top 380−100 = 280 and bottom 1160−100 =
        // 1060. Capture gives top −100, clamped to 0, and bottom 1300.
        int top = (int) ((isCapture ? 0F : 0.19F) * surfHeight - offset);
        int bottom = (int) (isCapture ? 0.70F * surfHeight - offset : 0.58F * surfHeight - offset);
        // Clamped so the crop stays inside the image rows.
        top = top < 0 ? 0 : top;
        bottom = bottom > imgHeight ? imgHeight : bottom;
        int[] cropBounds = BaseDocumentActivity.cropBounds;
        cropBounds[0] = imgWidth;
        cropBounds[1] = imgHeight;
        cropBounds[2] = top;
        cropBounds[3] = bottom;
        // In preview mode with cropping on, this also stores the top and bottom margins as
        // fractions of image height, rounded up to hundredths: 280/1800 = 0.156 gives 0.16, and 1
        // − 1060/1800 = 0.411 gives 0.42.
        if (!isCapture && SdkConfig.cropEnabled) {
            double topFraction = Math.ceil(((double) top / imgHeight) * 100.0) / 100;
            double bottomFraction = Math.ceil((1 - ((double) bottom / imgHeight)) * 100.0) / 100;
            BaseDocumentActivity.cropParams[0] = topFraction;
            BaseDocumentActivity.cropParams[1] = bottomFraction;
            Log.d("IDG_Camera1Fragment", BaseDocumentActivity.cropParams[0] + " " + BaseDocumentActivity.cropParams[1]);
        }
    }

    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Maps the view's corners so top-left lands at bottom-left and top-right at top-left:
            // a quarter turn counterclockwise, stretched to fill the view's width and height.
            Matrix matrix = new Matrix();
            int viewWidth = textureView.getWidth();
            int viewHeight = textureView.getHeight();
            float[] src = new float[]{
                    0.F, 0.F, // top left
                    viewWidth, 0.f, // top right
                    0.f, viewHeight, // bottom left
                    viewWidth, viewHeight // bottom right
            };
            float[] dst = new float[]{
                    0.f, viewHeight, // top left
                    0.f, 0.f, // top right
                    viewWidth, viewHeight, // bottom left
                    viewWidth, 0.f // bottom right
            };
            matrix.setPolyToPoly(src, 0, dst, 0, 4);
            textureView.setTransform(matrix);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the surface itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public Bitmap getPreviewBitmap() {
        if (textureView != null) {
            // Gives null when no view has been created yet.
            return textureView.getBitmap();
        }
        return null;
    }

    public final void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before release so no further frame reaches previewListener;
            // nulling camera lets openCamera open one again.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns the index of the first camera facing the given way, or -1 when there is none, such
     * as when a device has no front camera.
     */
    public final int findCameraId(int facing) {
        int n = Camera.getNumberOfCameras();
        for (int i = 0; i < n; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public final void openCamera() {
        // Without the camera permission nothing is opened: an explanation dialog or a direct
        // request (code 1) is shown, and the answer comes back to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                new CameraPermissionDialog().show(getChildFragmentManager(), "dialog");
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
            return;
        }
        // Opens only when nothing is open, so the calls from onResume and from the surface
        // callback do not open the camera twice.
        if (camera == null) {
            int cameraID = findCameraId(cameraFacing);
            if (cameraID == -1) {
                // No lens faces the wanted way, so a notice is shown, and its button ends the
                // process.
                showHtmlDialog(getResources().getString(R.string.notice_camera_broken));
            } else {
                camera = Camera.open(findCameraId(cameraFacing));
                // Turns the preview a quarter turn for portrait display.
                camera.setDisplayOrientation(90);
                Camera.Parameters params = camera.getParameters();
                List<String> FocusModes = params.getSupportedFocusModes();
                // Continuous picture focus is set only where the camera lists it as supported.
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                // largest preview size that does not exceed the view area
                Camera.Size previewSize = null;
                int maxAreaPreview = 0;
                // Picks the largest preview whose pixel count fits the view. For a 1080×1920 view
                // (2,073,600 px), 1920×1080 fits exactly and beats 1280×720, while 2560×1440 is
                // too big.
                int bufLength = textureView.getWidth() * textureView.getHeight();
                List<Camera.Size> sizesP = params.getSupportedPreviewSizes();
                for (int i = 0; i < sizesP.size(); i++) {
                    int area = sizesP.get(i).width * sizesP.get(i).height;
                    if ((area <= bufLength) && (area > maxAreaPreview)) {
                        maxAreaPreview = area;
                        previewSize = sizesP.get(i);
                    }
                }
                params.setPreviewSize(previewSize.width, previewSize.height);

                // largest picture size that does not exceed 1920x1080
                Camera.Size pictureSize = null;
                int maxAreaPicture = 0;
                // The same rule applies to the saved picture, capped at 1920×1080 = 2,073,600
                // pixels, so a 4032×3024 size is skipped in favour of the largest one under the
                // cap.
                int bufLen = 1920 * 1080;
                List<Camera.Size> sizesPic = params.getSupportedPictureSizes();
                for (int i = 0; i < sizesPic.size(); i++) {
                    int area = sizesPic.get(i).width * sizesPic.get(i).height;
                    if ((area <= bufLen) && (area > maxAreaPicture)) {
                        maxAreaPicture = area;
                        pictureSize = sizesPic.get(i);
                    }
                }
                params.setPictureSize(pictureSize.width, pictureSize.height);
                // Sizes and focus take effect only once the parameters are set back on the camera.
                camera.setParameters(params);
                // The preview starts only now, so its size is never changed while it runs.
                if (textureView.getSurfaceTexture() != null) {
                    try {
                        // Stops any running preview before the texture is attached; a failure here
                        // is ignored.
                        camera.stopPreview();
                    } catch (Exception ignore) {
                    }
                    //start preview
                    try {
                        camera.setPreviewTexture(textureView.getSurfaceTexture());
                        camera.startPreview();
                    } catch (Exception e) {
                        Log.d("IDG_Camera1Fragment", "Error starting camera preview: " + e.getMessage());
                    }
                }
                // Fires on every preview frame and tells previewListener the camera is delivering
                // images.
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        if (previewListener != null) ((VnptPortraitActivity) previewListener).onCameraReady();
                    }
                });
            }
        }
    }

    /**
     * Explains why the camera is needed. It is shown in the fragment's child manager, so its
     * parent is the DocumentFragment: OK repeats the code-1 request through that fragment, and
     * Cancel closes its activity.
     */
    public static class CameraPermissionDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Fragment parent = getParentFragment();
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.request_permission)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            parent.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Activity activity = parent.getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    })
                    .create();
        }
    }
}
