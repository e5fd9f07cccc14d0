/*
 * Checks the SDK's upload-and-hash call and its add-customer call against a local identity server
 * started on a free port before each test. The setup writes that server's URLs into static SDK
 * fields, and the teardown stops the server and clears those fields again. The first test chains
 * the two calls: the hash that comes back from the upload is the key that the add call sends. The
 * second test stops the server first, so both calls fail to connect and return empty strings.
 */
package com.telviren.idg.sdk.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import app.cache.ImageCache;
import app.capture.util.ApiEndpoints;
import app.capture.util.SdkConfig;

import com.telviren.idg.sdk.model.CustomerInformation;
import com.telviren.idg.sdk.utils.KeyIntentConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import stubs.server.IdentityServer;

/** The two library calls, as a host app makes them, against the stand-in identity service. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    private IdentityServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtStandIn() throws Exception {
        server = IdentityServer.start();
        // These are static fields, so they outlive the test. The start above must come first,
        // because url() needs the server's port.
        SdkConfig.useDifferentServer = true;
        ApiEndpoints.addFile = server.url(KeyIntentConstants.URL_UPLOAD_IMAGE);
        ApiEndpoints.faceAdd = server.url(KeyIntentConstants.URL_ADD_FACE);
    }

    @After
    public void stopStandIn() {
        server.stop();
        SdkConfig.useDifferentServer = false;
        ApiEndpoints.addFile = "";
        ApiEndpoints.faceAdd = "";
    }

    private static Bitmap picture(int colour) {
        // A flat 0xFF888888 frame decodes as a picture on the server. A body that does not decode
        // is answered 400 and gets no hash.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static String sha256OfFile(String path) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(Paths.get(path)))) {
            // Lowercase two-digit hex matches how the server formats its hash, so the strings
            // compare equal.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void hashesAPictureAndAddsACustomerWithIt() throws Exception {
        String hash = SDKServiceUtils.getHashImage(context, picture(0xFF888888), "token", "token-id", "token-key");
        // The stand-in answers the SHA-256 of the bytes it was sent: the file the call saved.
        assertEquals(sha256OfFile(ImageCache.getPath("img_temp")), hash);

        CustomerInformation customer = new CustomerInformation();
        customer.setCard_id("001099012345");
        // The server's add step needs the hash to be stored already. That store belongs to this
        // server instance, so the upload above must run first in the same test.
        JSONObject answer = new JSONObject(SDKServiceUtils.callAddFace(context, customer, hash, "token", "token-id", "token-key"));
        assertEquals("IDG-00000000", answer.getString("message"));
        JSONObject face = answer.getJSONObject("object");
        assertEquals(hash, face.getString("ipfs"));
        assertEquals("001099012345", face.getString("card_id"));
    }

    @Test
    public void unreachableServiceGivesEmptyAnswers() {
        // Stopping twice is harmless, because the stop() in the teardown does nothing on an
        // already stopped server.
        server.stop();
        assertEquals("", SDKServiceUtils.getHashImage(context, picture(0xFF888888), "token", "token-id", "token-key"));
        assertEquals("", SDKServiceUtils.callAddFace(context, new CustomerInformation(), "x", "token", "token-id", "token-key"));
    }
}
