package app.capture.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.utils.KeyIntentConstants;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSystemClock;

import app.cache.ImageCache;
import app.capture.fragment.Camera2Fragment;
import app.capture.fragment.CaptureUiFragment;
import app.capture.fragment.SelectDocumentFragment;
import app.capture.util.SdkUtils;
import app.network.IdgApiClient;

/**
 * Options given as extras take effect in what the activity does; absent options fall back to the
 * defaults; the double-click rule; ImageCache files.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Before
    public void grant() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static <T extends BaseDocumentActivity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Fragment screen(BaseDocumentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.uiContainer);
    }

    @Test
    public void selectDocumentOptionAndItsDefault() {
        VnptOcrActivity asked = start(VnptOcrActivity.class, new Intent().putExtra(KeyIntentConstants.SELECT_DOCUMENT, true));
        assertTrue(screen(asked) instanceof SelectDocumentFragment);
        asked.finish();
        // Started again without the option, the default (front capture screen first) comes back.
        VnptOcrActivity plain = start(VnptOcrActivity.class, new Intent());
        assertTrue(screen(plain) instanceof CaptureUiFragment);
        // A phone makes a DocumentFragment, so the screens drive documentFragment.
        assertTrue(plain.documentFragment != null && plain.cameraFragment == null);
        assertFalse(SdkUtils.isFaceMode());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletMakesCamera2FragmentAndFaceMode() {
        VnptOcrActivity activity = start(VnptOcrActivity.class, new Intent());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.cameraContainer) instanceof Camera2Fragment);
        assertTrue(SdkUtils.isFaceMode());
    }

    @Test
    public void camera2OnlyWithANonLegacyCamera() {
        SdkUtils.appContext = RuntimeEnvironment.getApplication();
        assertFalse(SdkUtils.isCamera2Supported());
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", characteristics);
        assertTrue(SdkUtils.isCamera2Supported());
    }

    @Test
    public void serverAndTokenOptionsReachTheRequest() throws Exception {
        final Map<String, String> seen = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            for (String h : new String[]{"Authorization", "Token-id", "Token-key"}) {
                seen.put(h, exchange.getRequestHeaders().getFirst(h));
            }
            byte[] body = "{\"message\":\"IDG-00000000\",\"object\":{\"hash\":\"h1\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            start(VnptOcrActivity.class, new Intent()
                    .putExtra(KeyIntentConstants.USE_DIFFERENT_SERVER, true)
                    .putExtra(KeyIntentConstants.URL_UPLOAD_IMAGE, base + "/my/upload")
                    .putExtra(KeyIntentConstants.ACCESS_TOKEN, "access")
                    .putExtra(KeyIntentConstants.TOKEN_ID, "id")
                    .putExtra(KeyIntentConstants.TOKEN_KEY, "key"));
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            assertEquals("h1", IdgApiClient.uploadImageForHash(picture, "front"));
        } finally {
            server.stop(0);
        }
        assertEquals("/my/upload", seen.get("path"));
        assertEquals("access", seen.get("Authorization"));
        assertEquals("id", seen.get("Token-id"));
        assertEquals("key", seen.get("Token-key"));
    }

    @Test
    public void doubleClickWithinOneSecond() {
        VnptOcrActivity activity = start(VnptOcrActivity.class, new Intent());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertFalse(activity.isDoubleClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertTrue(activity.isDoubleClick());
        // The time moves only on accepted clicks: 1100 ms after the first one is accepted.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertFalse(activity.isDoubleClick());
    }

    @Test
    public void imageCacheRoundTrip() {
        ImageCache.dir = RuntimeEnvironment.getApplication().getFilesDir();
        Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ImageCache.save(picture, "front_preview");
        String path = ImageCache.getPath("front_preview");
        assertTrue(path.startsWith(ImageCache.dir.getAbsolutePath()));
        Bitmap read = BitmapFactory.decodeFile(path);
        assertEquals(20, read.getWidth());
        assertEquals(10, read.getHeight());
        assertTrue(Color.blue(read.getPixel(5, 5)) > 240 && Color.red(read.getPixel(5, 5)) < 15);
    }
}
