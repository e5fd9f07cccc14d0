/*
 * Drives the document OCR activity end to end under Robolectric, against a local IdentityServer
 * started fresh for each test, with flat-colour or striped bitmaps fed through CameraStandIn. Each
 * test builds a launch Intent, and extras() lays the test's own keys over the server's URLs.
 * capture() then sets the next camera picture and presses a capture button. await() pumps the main
 * looper while worker threads make the service calls. Finally result() waits for the activity to
 * finish and checks RESULT_OK. The expected hashes, ids and province codes are recomputed here
 * with hash(), id() and code(), from the uploaded files and the server's postcode table.
 */
package com.telviren.idg.sdk.activity;

import static com.telviren.idg.sdk.utils.KeyIntentConstants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import com.telviren.idg.sdk.R;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import app.cache.ImageCache;
import app.capture.fragment.CaptureUiFragment;
import app.capture.fragment.ResultFragment;
import app.capture.fragment.ResultFragment2;
import app.capture.fragment.ResultFragment3;
import app.capture.fragment.SelectDocumentFragment;
import stubs.camera.CameraStandIn;
import stubs.server.IdentityServer;

/**
 * The document OCR job (VnptOcrActivity) as a host app starts it, against the stand-in service;
 * pictures are made here and measured by the stand-in as its header describes.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrJobTest {
    /**
     * Replaced in every setUp and stopped in tearDown, so no server state carries from one test to
     * the next.
     */
    private IdentityServer server;

    @Before
    public void setUp() throws Exception {
        server = IdentityServer.start();
        // Granted up front so that start() reaches the capture screen without a permission prompt;
        // deniedCameraPermissionCloses revokes both again before it starts.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void identityCardFrontAndBackOnPhone() throws Exception {
        // Document type 1 with the result screen off, so the activity finishes as soon as both
        // sides are processed; three place keys are asked to be matched.
        VnptOcrActivity a = start(new Intent().putExtra(DOCUMENT_TYPE, 1).putExtra(SHOW_RESULT, false)
                .putStringArrayListExtra(GET_POST_CODE, places("issue_place", "origin_location", "recent_location")));
        assertNotNull(a.documentFragment);
        capture(a, R.id.btnCaptureFront, picture(136, 120, 104));
        // After the front side the container holds a ResultFragment, which is where the rear
        // capture button is pressed.
        assertTrue(screen(a) instanceof ResultFragment);
        capture(a, R.id.btnCaptureRear, picture(120, 120, 152));
        Intent r = result(a);

        // The hashes are taken from the files ImageCache holds under "front" and "rear", so they
        // must be read before another job overwrites those names.
        String front = hash("front");
        assertEquals(front, r.getStringExtra("HASH_FRONT"));
        assertEquals(hash("rear"), r.getStringExtra("HASH_REAR"));
        // FRONT_IMAGE is the camera's picture; the upload is its document band, cropped by DocumentFragment
        assertEquals(400, BitmapFactory.decodeFile(r.getStringExtra("FRONT_IMAGE")).getHeight());
        // The source picture is 640x400, so any crop of a band from it is shorter than 400 px.
        assertTrue(BitmapFactory.decodeFile(ImageCache.getPath("front")).getHeight() < 400);
        assertTrue(new File(r.getStringExtra("REAR_IMAGE")).isFile());
        // The id is rebuilt from the front upload's hash without a passport letter, giving twelve
        // digits.
        assertEquals(id(front, false), object(r, "INFO_RESULT").getString("id"));
        assertEquals("success", object(r, "LIVENESS_CARD_FRONT_RESULT").getString("liveness"));
        assertEquals("success", object(r, "LIVENESS_CARD_REAR_RESULT").getString("liveness"));
        // recent place by the front's red, origin by its green, issue place by the back's blue
        assertEquals(code(136), object(r, "RECENT_LOCATION_RESULT").getString("province_code"));
        assertEquals(code(120), object(r, "ORIGIN_LOCATION_RESULT").getString("province_code"));
        assertEquals(code(152), object(r, "ISSUE_PLACE_RESULT").getString("province_code"));
        // Birth place was not among the requested keys, and its extra comes back as an empty
        // string rather than missing.
        assertEquals("", r.getStringExtra("BIRTH_PLACE_RESULT"));
        assertEquals(1, r.getIntExtra("DOCUMENT_TYPE", 0));
        // On a successful run NETWORK_PROBLEM is not set at all.
        assertNull(r.getStringExtra("NETWORK_PROBLEM"));
    }

    /**
     * The sw600dp qualifier runs this test with a tablet-sized smallest width.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void passportChosenOnSelectScreenFrontOnlyOnTablet() throws Exception {
        VnptOcrActivity a = start(new Intent().putExtra(SELECT_DOCUMENT, true).putExtra(SHOW_RESULT, false)
                .putStringArrayListExtra(GET_POST_CODE, places("birth_place")));
        assertTrue(screen(a) instanceof SelectDocumentFragment);
        // Choosing the passport row moves the container from the selection screen to the capture
        // UI, and a camera fragment exists from then on.
        a.findViewById(R.id.llSelectPassport).performClick();
        assertTrue(screen(a) instanceof CaptureUiFragment);
        assertNotNull(a.cameraFragment);
        // red beats green and blue: a passport to the stand-in; mean luma 119.7 picks the birth place
        capture(a, R.id.btnCaptureFront, picture(200, 88, 72));
        Intent r = result(a);

        String front = hash("front");
        assertEquals(front, r.getStringExtra("HASH_FRONT"));
        assertEquals(id(front, true), object(r, "INFO_RESULT").getString("id"));
        // Mean luma 119.7 divided by 16 truncates to row 7 of the table, taken modulo the row
        // count.
        assertEquals(code(119.7), object(r, "BIRTH_PLACE_RESULT").getString("province_code"));
        // A passport run takes only the front, so both rear extras are absent and DOCUMENT_TYPE
        // reads 2.
        assertNull(r.getStringExtra("HASH_REAR"));
        assertNull(r.getStringExtra("REAR_IMAGE"));
        assertEquals(2, r.getIntExtra("DOCUMENT_TYPE", 0));
    }

    @Test
    public void resultScreenShowsCardLivenessFailureAndBackPressed() throws Exception {
        // With SHOW_VALIDATION false the result screen is ResultFragment2; the default run in the
        // validation test lands on ResultFragment3.
        VnptOcrActivity a = start(new Intent().putExtra(DOCUMENT_TYPE, 2).putExtra(SHOW_VALIDATION, false));
        // a dark red card: a passport, too dark to pass card liveness
        capture(a, R.id.btnCaptureFront, picture(64, 24, 24));
        // The container changes only after the worker thread's answers are posted back, hence the
        // polling wait.
        await(() -> screen(a) instanceof ResultFragment2);
        TextView error = a.findViewById(R.id.tvErrorPassport);
        assertEquals(a.getString(R.string.str_errorCode), error.getText().toString());
        // back on the result screen returns the result
        a.onBackPressed();
        Intent r = result(a);
        assertEquals("failure", object(r, "LIVENESS_CARD_FRONT_RESULT").getString("liveness"));
        // Only card liveness fails; the OCR answer is still returned with its own message.
        assertEquals("IDG-00000000", new JSONObject(r.getStringExtra("INFO_RESULT")).getString("message"));

        // back on the select screen of the next start asks, then leaves without a result
        VnptOcrActivity back = start(new Intent().putExtra(SELECT_DOCUMENT, true));
        back.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(back::isFinishing);
        // Leaving from the selection screen yields RESULT_CANCELED, so result() cannot be used
        // here because it requires RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void validationTabsForAGoodCardAndABadOneThenExit() throws Exception {
        // striped grey sides: sharp, live, legal, ids read surely, not expired, an identity card
        VnptOcrActivity a = start(new Intent());
        capture(a, R.id.btnCaptureFront, stripes(0xFF707070, 0xFFA0A0A0));
        capture(a, R.id.btnCaptureRear, stripes(0xFF707070, 0xFFA0A0A0));
        // The status row is filled only once the validation answer has arrived, so the wait needs
        // both the view and non-empty text.
        await(() -> a.findViewById(R.id.tv_validation_status) != null && text(a, R.id.tv_validation_status).length() > 0);
        assertTrue(screen(a) instanceof ResultFragment3);
        // the tabs belong to the result screen, and go with it
        assertSame(a.tabsFragment, a.infoFragment.getParentFragment());
        TabLayout tabs = a.findViewById(R.id.tabResult);
        // Tab index 1 is the validation tab.
        assertEquals(a.getString(R.string.ekyc_title_validation), tabs.getTabAt(1).getText().toString());
        assertEquals(id(hash("front"), false), text(a, R.id.tv_id));
        String good = a.getString(R.string.rs_quality_good);
        // Nine rows in the order rows() reads them; the last, the messages row, is empty for a
        // card with nothing to report.
        assertEquals(Arrays.asList(good, good, a.getString(R.string.ekyc_rs_no), a.getString(R.string.str_hop_le), a.getString(R.string.rs_card_real),
                a.getString(R.string.rs_con_han), a.getString(R.string.rs_yes_sametype), a.getString(R.string.str_hop_le), ""), rows(a));
        ((View) a.tabsFragment.exitButton).performClick();
        assertEquals(id(hash("front"), false), object(result(a), "INFO_RESULT").getString("id"));

        // flat dark grey sides: blurred, and the id digits read below the threshold
        VnptOcrActivity b = start(new Intent());
        capture(b, R.id.btnCaptureFront, picture(56, 56, 56));
        capture(b, R.id.btnCaptureRear, picture(56, 56, 56));
        await(() -> b.findViewById(R.id.tv_validation_status) != null && text(b, R.id.tv_validation_status).length() > 0);
        String blurred = b.getString(R.string.rs_quality_mo_nhoe);
        // The blurred sides flip both quality rows and both verdict rows to the error text, and
        // the messages row starts with a newline before the invalid-id text.
        assertEquals(Arrays.asList(blurred, blurred, b.getString(R.string.ekyc_rs_yes), b.getString(R.string.str_errorCode), b.getString(R.string.rs_card_real),
                b.getString(R.string.rs_con_han), b.getString(R.string.rs_yes_sametype), b.getString(R.string.str_errorCode), "\n" + b.getString(R.string.id_not_valid)), rows(b));
    }

    @Test
    public void wrongDocumentTypeAnsweredByService() throws Exception {
        VnptOcrActivity a = start(new Intent().putExtra(DOCUMENT_TYPE, 2).putExtra(SHOW_RESULT, false)
                .putStringArrayListExtra(GET_POST_CODE, places("birth_place")));
        // grey: an identity card to the stand-in, not the passport asked for
        capture(a, R.id.btnCaptureFront, picture(136, 136, 136));
        Intent r = result(a);
        JSONObject info = new JSONObject(r.getStringExtra("INFO_RESULT"));
        // The server's rejection message is passed through unchanged in INFO_RESULT.
        assertEquals("IDG-00000422", info.getString("message"));
        // When OCR is rejected no place is matched, so the requested birth place comes back as an
        // empty string, while the front is still uploaded and hashed.
        assertEquals("", r.getStringExtra("BIRTH_PLACE_RESULT"));
        assertEquals(hash("front"), r.getStringExtra("HASH_FRONT"));
    }

    @Test
    public void answersWithNoWarningsNoIdOrNotJsonStillFinish() throws Exception {
        // an empty warning list and no id: the result screen shows the id unknown, the place is still matched
        FixedAnswer ocr = new FixedAnswer("{\"message\":\"IDG-00000000\",\"object\":{\"warning_msg\":[],\"recent_location\":\"Quận 1, Hồ Chí Minh\"}}", false);
        // The fixed answer replaces only the OCR URL; extras() keeps it over the server's value,
        // and every other call still goes to the IdentityServer.
        VnptOcrActivity a = start(new Intent().putExtra(SHOW_VALIDATION, false).putExtra(URL_OCR, ocr.url()).putStringArrayListExtra(GET_POST_CODE, places("recent_location")));
        capture(a, R.id.btnCaptureFront, picture(136, 120, 104));
        capture(a, R.id.btnCaptureRear, picture(120, 120, 152));
        await(() -> screen(a) instanceof ResultFragment2);
        // With no id in the OCR object, the id view shows the unknown text instead of failing.
        assertEquals(a.getString(R.string.unknown_msg), text(a, R.id.tv_id));
        a.onBackPressed();
        // The place is matched from the recent_location text alone, even though the answer has no
        // id or warnings.
        assertEquals("79", object(result(a), "RECENT_LOCATION_RESULT").getString("province_code"));
        ocr.stop();
        // answers that are not JSON, or a card liveness success without its object, come back as they came
        String[][] cases = {{URL_OCR, "Bad Gateway", "INFO_RESULT"}, {URL_LIVENESS_CARD, "Bad Gateway", "LIVENESS_CARD_FRONT_RESULT"},
                {URL_LIVENESS_CARD, "{\"message\":\"IDG-00000000\"}", "LIVENESS_CARD_REAR_RESULT"}};
        // Each case points one service URL at a fixed body; the matching extra must equal that
        // body character for character.
        for (String[] c : cases) {
            FixedAnswer answer = new FixedAnswer(c[1], false);
            VnptOcrActivity b = start(new Intent().putExtra(SHOW_RESULT, false).putExtra(c[0], answer.url()));
            capture(b, R.id.btnCaptureFront, picture(136, 120, 104));
            capture(b, R.id.btnCaptureRear, picture(120, 120, 152));
            assertEquals(c[1], result(b).getStringExtra(c[2]));
            answer.stop();
        }
    }

    @Test
    public void leavingDuringAServiceCallDoesNotWaitForIt() throws Exception {
        FixedAnswer upload = new FixedAnswer("{}", true);
        // A controller is kept, unlike in start(), so that the lifecycle can be driven to destroy
        // by hand.
        ActivityController<VnptOcrActivity> c = Robolectric.buildActivity(VnptOcrActivity.class, extras(new Intent().putExtra(URL_UPLOAD_IMAGE, upload.url()))).setup();
        capture(c.get(), R.id.btnCaptureFront, picture(136, 120, 104));
        // The latch trips once the upload request reaches the fixed answer, so the activity is
        // destroyed while that call is in flight.
        assertTrue(upload.arrived.await(10, TimeUnit.SECONDS));
        long t = System.nanoTime();
        c.pause().stop().destroy();
        // Pause, stop and destroy together must return within two seconds of wall time, rather
        // than block on the pending call.
        assertTrue(System.nanoTime() - t < TimeUnit.SECONDS.toNanos(2));
        upload.stop();
    }

    @Test
    public void networkOffFinishesWithNoConnected() throws Exception {
        VnptOcrActivity a = start(new Intent().putExtra(DOCUMENT_TYPE, 2).putExtra(SHOW_RESULT, false));
        // The network is removed after setup but before the capture, so the job fails at its first
        // service call rather than at start.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        capture(a, R.id.btnCaptureFront, picture(200, 88, 72));
        assertEquals("no_connected", result(a).getStringExtra("NETWORK_PROBLEM"));
    }

    @Test
    public void deniedCameraPermissionCloses() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VnptOcrActivity a = start(new Intent().putExtra(SHOW_DIALOG_SUPPORT, false));
        // With the permissions denied, the activity asked for them during setup.
        assertNotNull(shadowOf(a).getLastRequestedPermission());
        // The denial is delivered by hand with the activity's own permission array and one denied
        // result per requested permission.
        a.onRequestPermissionsResult(20190, a.permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(a::isFinishing);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private VnptOcrActivity start(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the activity's first
        // screen is in place on return.
        return Robolectric.buildActivity(VnptOcrActivity.class, extras(intent)).setup().get();
    }

    /** The stand-in's paths, but for those the test set already. */
    private Intent extras(Intent intent) {
        Bundle own = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        server.addServerExtras(intent.setClass(app(), VnptOcrActivity.class));
        return intent.putExtras(own);
    }

    private static Fragment screen(VnptOcrActivity a) {
        // Reads whichever fragment currently fills uiContainer, which is how each test tells the
        // selection, capture and result screens apart.
        return a.getSupportFragmentManager().findFragmentById(R.id.uiContainer);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The validation tab's rows, top to bottom after the verdict: quality, authenticity, expiry, same type, messages. */
    private static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<>();
        for (int id : new int[]{R.id.tv_quality_id, R.id.tv_quality_issue_date, R.id.tv_quality_corner, R.id.tv_quality_result, R.id.tv_card_real,
                R.id.tv_expiry, R.id.tv_same_type, R.id.tv_validation_status, R.id.tv_validation_messages}) {
            rows.add(text(a, id));
        }
        return rows;
    }

    /** Vertical stripes of two colours, each a tenth of the width. */
    private static Bitmap stripes(int one, int two) {
        int w = 640, h = 400;
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = (i % w) / 64 % 2 == 0 ? one : two;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static ArrayList<String> places(String... keys) {
        return new ArrayList<>(Arrays.asList(keys));
    }

    /**
     * A 640x400 ARGB bitmap of one colour, the same size as stripes() makes.
     */
    private static Bitmap picture(int r, int g, int b) {
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(r, g, b));
        return bitmap;
    }

    /** The camera's next picture, then the screen's capture button as a user presses it. */
    private static void capture(VnptOcrActivity a, int button, Bitmap picture) throws InterruptedException {
        CameraStandIn.setPicture(picture);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        a.findViewById(button).performClick();
        // A condition that is already true makes await() skip its loop and just idle the main
        // looper once, running what the click posted.
        await(() -> true);
    }

    /** Runs the main looper while the worker thread does the service calls. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs anything posted in the round that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Requires RESULT_OK, so a cancelled run fails here instead of returning an empty intent.
     */
    private static Intent result(VnptOcrActivity a) throws InterruptedException {
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    /**
     * Throws if the extra is not JSON or has no "object" member, which is why raw-body checks read
     * the string instead.
     */
    private static JSONObject object(Intent r, String extra) throws Exception {
        return new JSONObject(r.getStringExtra(extra)).getJSONObject("object");
    }

    /** The stand-in's id: hash byte i+1 mod 10 per digit, a passport's led by a letter from byte 0. */
    private static String id(String hash, boolean passport) {
        StringBuilder id = new StringBuilder(passport ? String.valueOf((char) ('A' + hashByte(hash, 0) % 26)) : "");
        for (int i = 0; i < (passport ? 7 : 12); i++) {
            id.append(hashByte(hash, 1 + i) % 10);
        }
        return id.toString();
    }

    /**
     * Reads two hex characters at position 2i as one unsigned byte from 0 to 255.
     */
    private static int hashByte(String hash, int i) {
        return Integer.parseInt(hash.substring(2 * i, 2 * i + 2), 16);
    }

    /** Province code of the stand-in table's row that a colour mean picks: (int) (mean / 16) mod rows. */
    private static String code(double mean) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File("stubs/run/stubs/server/postcode-table.tsv").toPath())) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows.get(((int) (mean / 16)) % rows.size())[0];
    }

    /** SHA-256 (hex) of the file that IdgApiClient uploaded under that name. */
    private static String hash(String name) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(new File(ImageCache.getPath(name)).toPath()))) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
