package stubs.camera;

// STAND-IN for the device camera. Under Robolectric the camera shadows open a camera and call the
// picture callbacks, but no frame ever reaches the code: TextureView has no surface and
// getBitmap() gives nothing, and camera2 sessions report no captures. This class holds the picture
// that the camera sees (made at run time by the caller with setPicture) and gives the emulated
// device a back camera (id 0) and a front camera (id 1) on both camera APIs, from the first
// setPicture or the first preview surface on, whichever comes first. The shadows beside it
// (registered in src/test/resources/robolectric.properties) hand that picture to the code:
// ShadowStandInTextureView as the TextureView's frame (DocumentFragment and Camera2Fragment read
// their pictures with getBitmap), ShadowStandInCamera as the old API's preview frames (NV21).

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.util.Arrays;

public final class CameraStandIn {
    private static Bitmap picture;

    private CameraStandIn() {
    }

    /**
     * The camera sees this picture from now on. The camera2 devices are LEGACY level (camera2 only
     * wraps the old API), so SdkUtils.isCamera2Supported() is false; see the other overload.
     */
    public static void setPicture(Bitmap b) {
        picture = b;
        addCameras(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY, false);
    }

    /**
     * As setPicture(Bitmap), with camera2 devices of the given INFO_SUPPORTED_HARDWARE_LEVEL
     * (e.g. FULL makes SdkUtils.isCamera2Supported() true).
     */
    public static void setPicture(Bitmap b, int camera2HardwareLevel) {
        picture = b;
        addCameras(camera2HardwareLevel, true);
    }

    /**
     * What the camera sees now, as a new bitmap of the picture's own size; null without a picture.
     */
    static Bitmap frame() {
        return picture == null ? null : picture.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Adds the two cameras unless the device has some already (replace: with this camera2 level).
     */
    static void addCameras(int level, boolean replace) {
        if (replace || Camera.getNumberOfCameras() == 0) {
            for (int facing = 0; facing < 2; facing++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                info.facing = facing;
                // Fixed at 90 for both cameras. Device cameras report their own mounting
                // orientation.
                info.orientation = 90;
                ShadowCamera.addCameraInfo(facing, info);
            }
        }
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        ShadowCameraManager cameras = shadowOf(manager);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length > 0 && !replace) {
                return;
            }
            for (String id : ids) {
                cameras.removeCamera(id);
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        for (int facing : Arrays.asList(CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT)) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = shadowOf(characteristics);
            shadow.set(CameraCharacteristics.LENS_FACING, facing);
            shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, level);
            // A fixed 4000x3000 sensor for both cameras. Devices report their own.
            shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
            cameras.addCamera(facing == CameraCharacteristics.LENS_FACING_BACK ? "0" : "1", characteristics);
        }
    }

    /**
     * The picture as an NV21 preview frame: a luma plane, then V and U for each 2x2 block.
     */
    static byte[] previewFrame() {
        if (picture == null) {
            return null;
        }
        // Frames take the picture's size, cut to even. A device sends frames at the preview size
        // set in its parameters.
        int w = picture.getWidth() & ~1;
        int h = picture.getHeight() & ~1;
        int[] px = new int[w * h];
        picture.getPixels(px, 0, w, 0, 0, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                nv21[y * w + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int i = w * h + (y / 2) * w + x;
                    nv21[i] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                    nv21[i + 1] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                }
            }
        }
        return nv21;
    }
}
