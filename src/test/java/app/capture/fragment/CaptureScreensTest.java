/*
 * Checks that pressing the front capture button when the camera has no picture delivers nothing
 * and shows the cannot-capture toast. start() launches the OCR activity for document type 1 with a
 * grey picture available and advances the main looper one second. It then replaces the front
 * fragment's listener with record(), so any delivered picture lands in got instead of starting an
 * upload.
 */
package app.capture.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.utils.KeyIntentConstants;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.camera.CameraStandIn;

/**
 * The front screen's capture button, hosted by VnptOcrActivity as the program does, when the camera
 * has no frame (the activity's listener is swapped for a recorder, so no upload starts).
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreensTest {
    /**
     * got[0] holds the cropped picture and got[1] the original. Both stay null unless the listener
     * is called.
     */
    private final Bitmap[] got = new Bitmap[2];

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void captureWithoutAFrameDeliversNothing() {
        VnptOcrActivity a = start();
        // The picture is cleared only after start(), so only the button press meets an empty
        // camera.
        CameraStandIn.setPicture(null);
        a.findViewById(R.id.btnCaptureFront).performClick();
        // A null original means the listener never ran.
        assertNull(got[1]);
        assertEquals(a.getString(R.string.cannot_capture_image), ShadowToast.getTextOfLatestToast());
    }

    private VnptOcrActivity start() {
        CameraStandIn.setPicture(picture(Color.GRAY));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VnptOcrActivity.class).putExtra(KeyIntentConstants.DOCUMENT_TYPE, 1);
        VnptOcrActivity a = Robolectric.buildActivity(VnptOcrActivity.class, intent).setup().get();
        // past the capture button's double-tap window (1000 ms from the clock's start)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.frontFragment.listener = (cropped, original) -> record(cropped, original);
        return a;
    }

    private void record(Bitmap cropped, Bitmap original) {
        got[0] = cropped;
        got[1] = original;
    }

    private static Bitmap picture(int color) {
        // A 240 by 320 picture filled with one colour, enough to give the camera a frame.
        Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }
}
