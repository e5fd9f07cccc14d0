package app.capture.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.cache.ImageCache;
import stubs.camera.CameraStandIn;

/**
 * The capture buttons of the front and back screens, hosted by VnptOcrActivity as the program
 * does, take the camera's picture and hand it to the screens' listeners (the activity's own
 * listeners are swapped for recorders, so no upload starts).
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreensTest {
    private final Bitmap[] got = new Bitmap[2];

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void phoneScreensTakePicturesThroughDocumentFragment() {
        VnptOcrActivity a = start();
        assertNotNull(a.documentFragment);
        bothScreensDeliver(a);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletScreensTakePicturesThroughCamera2Fragment() {
        VnptOcrActivity a = start();
        assertNotNull(a.cameraFragment);
        bothScreensDeliver(a);
    }

    @Test
    public void captureWithoutAFrameDeliversNothing() {
        VnptOcrActivity a = start();
        CameraStandIn.setPicture(null);
        a.findViewById(R.id.btnCaptureFront).performClick();
        assertNull(got[1]);
        assertEquals(a.getString(R.string.cannot_capture_image), ShadowToast.getTextOfLatestToast());
    }

    private VnptOcrActivity start() {
        CameraStandIn.setPicture(picture(Color.GRAY));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VnptOcrActivity.class).putExtra(KeyIntentConstants.DOCUMENT_TYPE, 1);
        VnptOcrActivity a = Robolectric.buildActivity(VnptOcrActivity.class, intent).setup().get();
        // past the capture button's double-tap window (1000 ms from the clock's start)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.faceFragment.listener = (cropped, original) -> record(cropped, original);
        a.resultFragment.listener = (cropped, original) -> record(cropped, original);
        return a;
    }

    private void bothScreensDeliver(VnptOcrActivity a) {
        int front = Color.rgb(200, 90, 40);
        CameraStandIn.setPicture(picture(front));
        a.findViewById(R.id.btnCaptureFront).performClick();
        delivered(front, "front_preview");

        a.showFragment(a.resultFragment);
        int rear = Color.rgb(30, 60, 220);
        CameraStandIn.setPicture(picture(rear));
        a.findViewById(R.id.btnCaptureRear).performClick();
        delivered(rear, "rear_preview");
    }

    private void delivered(int color, String cacheName) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(color, got[1].getPixel(20, 150));
        // the crop is the document band of the picture
        assertEquals(color, got[0].getPixel(20, 10));
        assertTrue(got[0].getHeight() < got[1].getHeight());
        Bitmap cached = BitmapFactory.decodeFile(ImageCache.getPath(cacheName));
        assertEquals(Color.red(color), Color.red(cached.getPixel(10, 10)), 3);
    }

    private void record(Bitmap cropped, Bitmap original) {
        got[0] = cropped;
        got[1] = original;
    }

    private static Bitmap picture(int color) {
        Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }
}
