/*
 * Runs the standard portrait activity end to end under Robolectric against one IdentityServer
 * shared by the class, with face bitmaps drawn here and fed through CameraStandIn. run() is the
 * common path. It fills the intent, builds the activity, optionally drops the network, checks the
 * guide dialog and the camera facing, presses capture, and pumps the looper until a RESULT_OK
 * finish. The tests chain runs: a first capture's hash feeds a later compare, and a registered
 * card id feeds a later verify. The same path also covers masks, liveness, leaving early and
 * camera2 devices.
 */
package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.KeyIntentConstants;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import app.capture.util.SdkUtils;

import stubs.camera.CameraStandIn;
import stubs.server.IdentityServer;

/**
 * The standard portrait job (VnptPortraitActivity with PortraitFragment) as a host app starts it,
 * against the stand-in service; pictures are made here and measured as the stand-in's header says.
 */
@RunWith(RobolectricTestRunner.class)
public class PortraitJobTest {
    /**
     * Static and shared, so faces registered in one test stay registered for later runs in this
     * class.
     */
    static IdentityServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = IdentityServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A face: a skin block on a background; lower: the colour of the bottom third (a mask), centre: of the middle. */
    static Bitmap face(int background, int lower, int centre) {
        // Skin covers x 24 to 71 and y 20 to 107; the middle covers x 28 to 67 and y 40 to 87.
        int w = 96, h = 128;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean skin = x >= 24 && x < 72 && y >= 20 && y < 108;
                boolean middle = x >= 28 && x < 68 && y >= 40 && y < 88;
                // A non-zero lower colour paints every row from y 85 (128*2/3) across the full
                // width, background included; it wins over centre, and centre wins over skin. Zero
                // turns either option off.
                px[y * w + x] = y >= h * 2 / 3 && lower != 0 ? lower : middle && centre != 0 ? centre : skin ? 0xFFD0A080 : background;
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    static Intent options() {
        return new Intent().putExtra(KeyIntentConstants.ACCESS_TOKEN, "bearer-test").putExtra(KeyIntentConstants.TOKEN_ID, "id-test")
                .putExtra(KeyIntentConstants.TOKEN_KEY, "key-test");
    }

    /** Starts the job, shows the camera the picture and presses capture; answers the result extras. */
    static Intent run(Intent intent, Bitmap picture, boolean networkOff) throws InterruptedException {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        intent.setClass(RuntimeEnvironment.getApplication(), VnptPortraitActivity.class);
        intent.putExtra(KeyIntentConstants.VERSION_SDK, SDKEnum.VersionSDKEnum.STANDARD.getValue());
        // The server's URLs are added after the test's own extras here, unlike in OcrJobTest.
        server.addServerExtras(intent);
        CameraStandIn.setPicture(picture);
        VnptPortraitActivity a = Robolectric.buildActivity(VnptPortraitActivity.class, intent).setup().get();
        if (networkOff) {
            // The network is dropped after setup, before the capture.
            shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // The clock jump and idle deliver the camera's first frame before the checks below.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
        // the guide shows over the camera; the portrait screen came with the camera's first frame
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The facing defaults to front when the intent does not set it; front is expected as 1 and
        // back as 0, read from whichever camera fragment exists.
        int facing = intent.getIntExtra(KeyIntentConstants.CAMERA_FOR_PORTRAIT, SDKEnum.CameraTypeEnum.FRONT.getValue());
        assertEquals(facing == SDKEnum.CameraTypeEnum.FRONT.getValue() ? 1 : 0,
                a.cameraFragment != null ? a.cameraFragment.cameraFacing : a.documentFragment.cameraFacing);
        a.portraitFragment.getView().findViewById(R.id.btnCapturePortrait).performClick();
        // The same wait as OcrJobTest's await(): up to 2000 rounds of idle and a 10 ms sleep.
        for (int i = 0; i < 2000 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    static JSONObject object(Intent r, String extra) throws Exception {
        return new JSONObject(r.getStringExtra(extra)).getJSONObject("object");
    }

    @Test
    public void twoFacesComparedWithOneStoredPicture() throws Exception {
        // the stored picture: a first capture, its hash as the host app keeps it
        Intent first = run(options().putExtra(KeyIntentConstants.ADD_FACE_FLOW, false).putExtra(KeyIntentConstants.CHECK_MASKED_FACE, true)
                .putExtra(KeyIntentConstants.LIVENESS_STANDARD, true), face(0xFF787878, 0, 0), false);
        String stored = first.getStringExtra("HASH_PORTRAIT");
        // A SHA-256 hash in hex, 64 characters.
        assertEquals(64, stored.length());
        assertTrue(new File(first.getStringExtra("PORTRAIT_IMAGE")).isFile());
        assertEquals("no", object(first, "MASKED_FACE_RESULT").getString("masked"));
        assertEquals("success", object(first, "LIVENESS_RESULT").getString("liveness"));
        assertEquals(1, first.getIntExtra("DOCUMENT_TYPE", 0));
        // No compare was asked, so the extra is absent rather than empty.
        assertNull(first.getStringExtra("COMPARE_RESULT"));
        assertNull(first.getStringExtra("NETWORK_PROBLEM"));

        // nearly the same picture (background a little lighter) matches; another face does not
        Intent compare = options().putExtra(KeyIntentConstants.ADD_FACE_FLOW, false).putExtra(KeyIntentConstants.COMPARE_FLOW, true)
                .putExtra(KeyIntentConstants.HASH_IMAGE_COMPARE, stored).putExtra(KeyIntentConstants.CAMERA_FOR_PORTRAIT, SDKEnum.CameraTypeEnum.BACK.getValue());
        // Each run gets its own copy of the compare intent, because run() writes into the intent
        // it receives.
        JSONObject same = object(run(new Intent(compare), face(0xFF808080, 0, 0), false), "COMPARE_RESULT");
        JSONObject other = object(run(new Intent(compare), face(0xFF2858C8, 0, 0), false), "COMPARE_RESULT");
        assertEquals("MATCH", same.getString("msg"));
        assertEquals("NOMATCH", other.getString("msg"));
        // A higher probability for the near-identical face than for the other one.
        assertTrue(same.getDouble("prob") > other.getDouble("prob"));
        // the portrait screen showed the compare outcome before the result went back
        assertEquals(other.getString("result"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addFaceThenVerifyFace() throws Exception {
        // A card id built from nanoTime, so that repeated runs against the shared server register
        // a new card each time.
        String card = "0" + System.nanoTime() % 100000000000L;
        Intent added = run(options().putExtra(KeyIntentConstants.CUSTOMER_INFO, "{\"card_id\":\"" + card + "\"}"), face(0xFF787878, 0, 0), false);
        JSONObject register = object(added, "REGISTER_RESULT");
        // The register answer's ipfs field equals the portrait's upload hash.
        assertEquals(added.getStringExtra("HASH_PORTRAIT"), register.getString("ipfs"));
        assertEquals(1, register.getInt("face_count"));
        // The verify answer is present only in verify runs, and the register answer only in add
        // runs.
        assertNull(added.getStringExtra("ENCODE_RESULT"));

        Intent verified = run(options().putExtra(KeyIntentConstants.ADD_FACE_FLOW, false).putExtra(KeyIntentConstants.VERIFY_FACE_FLOW, true)
                .putExtra(KeyIntentConstants.VERIFY_ID, card), face(0xFF808080, 0, 0), false);
        JSONObject verify = object(verified, "ENCODE_RESULT");
        assertEquals("MATCH", verify.getString("msg"));
        // Verify finds the face_id that registration returned for the same card.
        assertEquals(register.getString("face_id"), verify.getString("face_id"));
        assertNull(verified.getStringExtra("REGISTER_RESULT"));
    }

    @Test
    public void maskedFaceOrFailedLivenessAddsNoFace() throws Exception {
        Intent checks = options().putExtra(KeyIntentConstants.CHECK_MASKED_FACE, true).putExtra(KeyIntentConstants.LIVENESS_STANDARD, true)
                .putExtra(KeyIntentConstants.CUSTOMER_INFO, "{\"card_id\":\"1\"}");
        // a light mask over the bottom third
        Intent masked = run(new Intent(checks), face(0xFF404040, 0xFFF8F8F8, 0), false);
        assertEquals("yes", object(masked, "MASKED_FACE_RESULT").getString("masked"));
        // Once the mask check says yes, no face is added and REGISTER_RESULT comes back as an
        // empty string.
        assertEquals("", masked.getStringExtra("REGISTER_RESULT"));
        // a dark centre fails liveness
        Intent dark = run(new Intent(checks), face(0xFF787878, 0, 0xFF101010), false);
        assertEquals("no", object(dark, "MASKED_FACE_RESULT").getString("masked"));
        // A dark centre passes the mask check but fails liveness, and again nothing is registered.
        assertEquals("failure", object(dark, "LIVENESS_RESULT").getString("liveness"));
        assertEquals("", dark.getStringExtra("REGISTER_RESULT"));
    }

    @Test
    public void leavingDuringAServiceCallDoesNotWaitForIt() throws Exception {
        FixedAnswer upload = new FixedAnswer("{}", true);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = options().setClass(RuntimeEnvironment.getApplication(), VnptPortraitActivity.class);
        server.addServerExtras(intent);
        // The fixed answer's URL is put after the server's extras, so it is the last value written
        // for that key.
        intent.putExtra(KeyIntentConstants.URL_UPLOAD_IMAGE, upload.url());
        CameraStandIn.setPicture(face(0xFF787878, 0, 0));
        ActivityController<VnptPortraitActivity> c = Robolectric.buildActivity(VnptPortraitActivity.class, intent).setup();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
        c.get().portraitFragment.getView().findViewById(R.id.btnCapturePortrait).performClick();
        // The latch trips once the upload request arrives, so the activity is destroyed while that
        // call is pending.
        assertTrue(upload.arrived.await(10, TimeUnit.SECONDS));
        long t = System.nanoTime();
        c.pause().stop().destroy();
        assertTrue(System.nanoTime() - t < TimeUnit.SECONDS.toNanos(2));
        upload.stop();
    }

    @Test
    public void networkOffFinishesWithNoConnectedOnCamera2() throws Exception {
        // a camera2 device (above LEGACY): the capture goes through Camera2Fragment
        CameraStandIn.setPicture(face(0xFF787878, 0, 0), CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        Intent r = run(options().putExtra(KeyIntentConstants.ADD_FACE_FLOW, false), face(0xFF787878, 0, 0), true);
        assertEquals("no_connected", r.getStringExtra("NETWORK_PROBLEM"));
        // On a network failure the register extra is missing altogether, not empty.
        assertFalse(r.hasExtra("REGISTER_RESULT"));
        assertTrue(SdkUtils.isCamera2Mode());
    }
}
