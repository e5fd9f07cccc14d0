/*
 * Checks that options given as intent extras reach the HTTP request. The OCR activity is started
 * with USE_DIFFERENT_SERVER on, an upload URL pointing at a local HttpServer, and three tokens.
 * Then IdgApiClient.uploadImageForHash is called directly, and the path and headers the server saw
 * are compared with the values that were set.
 */
package app.capture.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.utils.KeyIntentConstants;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.IdgApiClient;

/**
 * The server and token options, given as extras, reach the request that the library sends.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Before
    public void grant() {
        // Grants camera and storage permissions before each test, so the activity is set up with
        // them already held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Sets the target class on the given intent so its extras go along. setup() then runs the
     * activity through create, start and resume.
     */
    private static <T extends BaseDocumentActivity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void serverAndTokenOptionsReachTheRequest() throws Exception {
        final Map<String, String> seen = new HashMap<>();
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the path and three headers of whatever request arrives. getFirst gives null for
        // a header that was not sent, so that header's assertion fails.
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            for (String h : new String[]{"Authorization", "Token-id", "Token-key"}) {
                seen.put(h, exchange.getRequestHeaders().getFirst(h));
            }
            // Answers in the envelope shape with the success code. uploadImageForHash is expected
            // to return object.hash, which is "h1" here.
            byte[] body = "{\"message\":\"IDG-00000000\",\"object\":{\"hash\":\"h1\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Starting the activity is what applies these extras. USE_DIFFERENT_SERVER must be
            // true, or the URL_UPLOAD_IMAGE override is not used.
            start(VnptOcrActivity.class, new Intent()
                    .putExtra(KeyIntentConstants.USE_DIFFERENT_SERVER, true)
                    .putExtra(KeyIntentConstants.URL_UPLOAD_IMAGE, base + "/my/upload")
                    .putExtra(KeyIntentConstants.ACCESS_TOKEN, "access")
                    .putExtra(KeyIntentConstants.TOKEN_ID, "id")
                    .putExtra(KeyIntentConstants.TOKEN_KEY, "key"));
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            assertEquals("h1", IdgApiClient.uploadImageForHash(picture, "front"));
        } finally {
            // The server is stopped even when the call or its assertion fails.
            server.stop(0);
        }
        // The handler fills seen before it sends the body, so by the time the call has returned
        // the map is complete.
        assertEquals("/my/upload", seen.get("path"));
        assertEquals("access", seen.get("Authorization"));
        assertEquals("id", seen.get("Token-id"));
        assertEquals("key", seen.get("Token-key"));
    }
}
