/*
 * Drives the front capture activity end to end. Each test starts it with extras, which extras()
 * completes with the IdentityServer paths. It puts a solid-colour picture in CameraStandIn,
 * presses the capture button, pumps the main looper until the activity finishes, and reads the
 * JSON extras of the result intent. Expected values are recomputed in the test: the hash from the
 * SHA-256 of the saved front file, the id from hash bytes, and place codes from postcode-table.tsv
 * through code(). FixedAnswer replaces single service paths to give odd answers or to hold a call.
 */
package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.KeyIntentConstants;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import app.cache.ImageCache;
import stubs.camera.CameraStandIn;
import stubs.server.IdentityServer;

/** The front-only OCR job as a host app starts it, against the stand-in service (see its header for the measures). */
@RunWith(RobolectricTestRunner.class)
public class FrontJobTest {
    /**
     * Passed as GET_POST_CODE so every kind of place is asked for. The results then show which
     * places the job actually fills for each document type.
     */
    private static final ArrayList<String> ALL_PLACES = new ArrayList<>(Arrays.asList("issue_place", "origin_location", "recent_location", "birth_place"));
    private IdentityServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server is started for each test and stopped in tearDown.
        server = IdentityServer.start();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void identityCardFrontReturnsWhatTheServiceComputed() throws Exception {
        // neutral colour: an identity card to the stand-in
        Intent r = capture(start(new Intent().putExtra(KeyIntentConstants.DOCUMENT_TYPE, 1)), 136, 120, 104);
        // The hash is recomputed from the file cached under "front". HASH_FRONT must be the
        // lowercase hex SHA-256 of those bytes.
        byte[] hash = sha256(ImageCache.getPath("front"));
        assertEquals(hex(hash), r.getStringExtra("HASH_FRONT"));
        assertTrue(new File(r.getStringExtra("FRONT_IMAGE")).isFile());
        assertEquals("-1", field(r, "INFO_RESULT", "type_id"));
        StringBuilder id = new StringBuilder();
        // Builds the twelve-digit expected id: each of hash bytes 1 to 12, read unsigned, mod 10.
        // For example, a byte 0xAF is 175 and gives the digit 5.
        for (int i = 1; i <= 12; i++) id.append((hash[i] & 0xff) % 10);
        assertEquals(id.toString(), field(r, "INFO_RESULT", "id"));
        assertEquals("success", field(r, "LIVENESS_CARD_FRONT_RESULT", "liveness"));
        // recent place by mean red, origin by green, issue place by blue
        assertEquals(code(136), place(r, "RECENT_LOCATION_RESULT"));
        assertEquals(code(120), place(r, "ORIGIN_LOCATION_RESULT"));
        assertEquals(code(104), place(r, "ISSUE_PLACE_RESULT"));
        // An identity card gets no birth place. The extra is empty, so field() returns "".
        assertEquals("", place(r, "BIRTH_PLACE_RESULT"));
        assertEquals(1, r.getIntExtra("DOCUMENT_TYPE", 0));
        // A successful run sets no NETWORK_PROBLEM extra.
        assertNull(r.getStringExtra("NETWORK_PROBLEM"));
    }

    @Test
    public void otherTypesChosenOnSelectScreenKeepTheirOwnPlaces() throws Exception {
        // {type, select view, r, g, b, liveness check}: red passport, blue military card, green licence
        int[][] cases = {{2, R.id.llSelectPassport, 200, 88, 72, 1}, {3, R.id.llSelectMilitaryCard, 72, 104, 168, 1},
                {4, R.id.llSelectDriverLicense, 88, 184, 104, 0}};
        // Expected guide picture, indexed by document type. Indexes 0 and 1 are unused here.
        int[] guides = {0, 0, R.drawable.guide_hochieu_en, R.drawable.guide_military_en, R.drawable.guide_bang_lai_xe_en};
        for (int[] c : cases) {
            // SELECT_DOCUMENT opens the selection screen. The click that follows picks the type,
            // and the guide dialog then shows that type's English picture.
            VnptFrontActivity a = start(new Intent().putExtra(KeyIntentConstants.SELECT_DOCUMENT, true)
                    .putExtra(KeyIntentConstants.LANGUAGE, "en").putExtra(KeyIntentConstants.CHECK_LIVENESS_CARD, c[5] == 1));
            a.findViewById(c[1]).performClick();
            assertEquals(guides[c[0]], guide());
            Intent r = capture(a, c[2], c[3], c[4]);
            assertEquals(c[0], r.getIntExtra("DOCUMENT_TYPE", 0));
            // Expected type_id per type from an inline table: passport 5, military card 7, licence
            // 6.
            assertEquals("" + new int[]{0, 0, 5, 7, 6}[c[0]], field(r, "INFO_RESULT", "type_id"));
            // The licence case runs with card liveness off, so no liveness call is made and the
            // extra stays empty.
            assertEquals(c[5] == 1 ? "success" : "", field(r, "LIVENESS_CARD_FRONT_RESULT", "liveness"));
            // The passport's birth place is picked by luma. For red 200, 88, 72 it is 59.8 +
            // 51.656 + 8.208 = 119.664, so 119.664 / 16 gives row 7.
            double luma = 0.299 * c[2] + 0.587 * c[3] + 0.114 * c[4];
            assertEquals(c[0] == 2 ? code(luma) : "", place(r, "BIRTH_PLACE_RESULT"));
            // The recent location is expected for every type except the passport, picked by mean
            // red. For the licence, 88 / 16 gives row 5.
            assertEquals(c[0] != 2 ? code(c[2]) : "", place(r, "RECENT_LOCATION_RESULT"));
            // The origin location and issue place are expected only for the military card, picked
            // by green and blue.
            assertEquals(c[0] == 3 ? code(c[3]) : "", place(r, "ORIGIN_LOCATION_RESULT"));
            assertEquals(c[0] == 3 ? code(c[4]) : "", place(r, "ISSUE_PLACE_RESULT"));
        }
    }

    @Test
    public void pictureOfWrongTypeReturnsServiceAnswerWithoutPlaces() throws Exception {
        // a passport is asked for; the neutral picture is an identity card to the stand-in
        Intent r = capture(start(new Intent().putExtra(KeyIntentConstants.DOCUMENT_TYPE, 2)), 136, 136, 136);
        JSONObject info = new JSONObject(r.getStringExtra("INFO_RESULT"));
        // The mismatch comes back as message IDG-00000422, and the whole answer is still returned.
        assertEquals("IDG-00000422", info.getString("message"));
        assertEquals(-1, info.getJSONObject("object").getInt("type_id"));
        // No birth place is looked up for a picture of the wrong type.
        assertEquals("", r.getStringExtra("BIRTH_PLACE_RESULT"));
        assertEquals(hex(sha256(ImageCache.getPath("front"))), r.getStringExtra("HASH_FRONT"));
    }

    @Test
    public void networkOffFinishesWithNoConnected() throws Exception {
        VnptFrontActivity a = start(new Intent().putExtra(KeyIntentConstants.DOCUMENT_TYPE, 1));
        // A null active network makes the device look offline. The server is also stopped, so no
        // call could succeed anyway.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop();
        Intent r = capture(a, 136, 120, 104);
        // The activity still finishes with RESULT_OK, which capture() checks, with "no_connected"
        // set and empty hash and info strings.
        assertEquals("no_connected", r.getStringExtra("NETWORK_PROBLEM"));
        assertEquals("", r.getStringExtra("HASH_FRONT"));
        assertEquals("", r.getStringExtra("INFO_RESULT"));
    }

    @Test
    public void guideDialogShowsEachTypesPictureInTheChosenLanguage() {
        // Expected pictures for types 1 to 4; column 0 is Vietnamese and column 1 is English.
        int[][] guides = {{R.drawable.guide_cmt, R.drawable.guide_cmt_en}, {R.drawable.guide_hochieu, R.drawable.guide_hochieu_en},
                {R.drawable.guide_military, R.drawable.guide_military_en}, {R.drawable.guide_bang_lai_xe, R.drawable.guide_bang_lai_xe_en}};
        for (int type = 1; type <= 4; type++) {
            for (int lang = 0; lang < 2; lang++) {
                // start() resets ShadowDialog first, so guide() sees only this activity's dialog.
                start(new Intent().putExtra(KeyIntentConstants.DOCUMENT_TYPE, type).putExtra(KeyIntentConstants.LANGUAGE, lang == 0 ? "vi" : "en"));
                assertEquals(guides[type - 1][lang], guide());
            }
        }
        // none in another language, nor when turned off
        start(new Intent().putExtra(KeyIntentConstants.DOCUMENT_TYPE, 1).putExtra(KeyIntentConstants.LANGUAGE, "fr"));
        assertEquals(0, guide());
        start(new Intent().putExtra(KeyIntentConstants.DOCUMENT_TYPE, 1).putExtra(KeyIntentConstants.SHOW_DIALOG_SUPPORT, false));
        assertEquals(0, guide());
    }

    @Test
    public void answersWithNoWarningsOrNotJsonStillFinish() throws Exception {
        // {path, answer, result extra}: the answer comes back as it came
        String[][] cases = {{KeyIntentConstants.URL_OCR_FRONT, "{\"message\":\"IDG-00000000\",\"object\":{\"warning_msg\":[],\"recent_location\":\"Quận 1, Hồ Chí Minh\"}}", "INFO_RESULT"},
                {KeyIntentConstants.URL_OCR_FRONT, "Bad Gateway", "INFO_RESULT"}, {KeyIntentConstants.URL_LIVENESS_CARD, "Bad Gateway", "LIVENESS_CARD_FRONT_RESULT"},
                {KeyIntentConstants.URL_LIVENESS_CARD, "{\"message\":\"IDG-00000000\"}", "LIVENESS_CARD_FRONT_RESULT"}};
        for (String[] c : cases) {
            // A new server is made for each case. Its URL overrides only path c[0], because
            // extras() puts the test's own extras back over the defaults.
            FixedAnswer answer = new FixedAnswer(c[1], false);
            Intent r = capture(start(new Intent().putExtra(KeyIntentConstants.DOCUMENT_TYPE, 1).putExtra(c[0], answer.url())), 136, 120, 104);
            answer.stop();
            // The raw answer text, including the non-JSON "Bad Gateway", is expected unchanged in
            // the result extra.
            assertEquals(c[1], r.getStringExtra(c[2]));
            if (c[1].contains("warning_msg")) {
                // an empty warning list still gives the places
                assertEquals("79", place(r, "RECENT_LOCATION_RESULT"));
            }
        }
    }

    @Test
    public void leavingDuringAServiceCallDoesNotWaitForIt() throws Exception {
        // The upload answer is held, so the call stays in flight until release.
        FixedAnswer upload = new FixedAnswer("{}", true);
        Intent intent = new Intent().putExtra(KeyIntentConstants.DOCUMENT_TYPE, 1).putExtra(KeyIntentConstants.URL_UPLOAD_IMAGE, upload.url());
        ActivityController<VnptFrontActivity> c = Robolectric.buildActivity(VnptFrontActivity.class, extras(intent)).setup();
        CameraStandIn.setPicture(Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888));
        // Moves the clock two seconds ahead so the press falls outside the button's double-tap
        // window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        c.get().findViewById(R.id.btnCaptureFront).performClick();
        // Waits until the upload request has really reached the server.
        assertTrue(upload.arrived.await(10, TimeUnit.SECONDS));
        long t = System.nanoTime();
        c.pause().stop().destroy();
        // Pausing, stopping and destroying must finish within two seconds, even though the held
        // answer could take up to ten.
        assertTrue(System.nanoTime() - t < TimeUnit.SECONDS.toNanos(2));
        upload.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private VnptFrontActivity start(Intent intent) {
        // Clears earlier dialogs so getLatestDialog refers only to this start.
        ShadowDialog.reset();
        return Robolectric.buildActivity(VnptFrontActivity.class, extras(intent)).setup().get();
    }

    /** The stand-in's paths, but for those the test set already. */
    private Intent extras(Intent intent) {
        // The test's own extras are saved first. addServerExtras fills in every server path, then
        // putExtras(own) writes the saved values back over them, so a URL the test set wins.
        Bundle own = intent.getExtras();
        server.addServerExtras(intent.setClass(app(), VnptFrontActivity.class).putStringArrayListExtra(KeyIntentConstants.GET_POST_CODE, ALL_PLACES));
        return intent.putExtras(own);
    }

    /** The guide dialog's picture, 0 without one. */
    private static int guide() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns 0 when no dialog was shown or it was dismissed.
        if (d == null || !d.isShowing()) return 0;
        // Returns the resource id that the help image's drawable was created from.
        return shadowOf(((ImageView) d.findViewById(R.id.bgHelp)).getDrawable()).getCreatedFromResId();
    }

    /** The camera's next picture, the capture button pressed, then the result. */
    private static Intent capture(VnptFrontActivity a, int r, int g, int b) throws InterruptedException {
        // A solid picture, so the mean of each channel equals r, g and b exactly.
        Bitmap picture = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(r, g, b));
        CameraStandIn.setPicture(picture);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        a.findViewById(R.id.btnCaptureFront).performClick();
        // Up to 6000 rounds of 10 ms, about 60 seconds. Each round runs main-looper work posted by
        // background calls, until the activity is finishing.
        for (int i = 0; i < 6000 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    private static String place(Intent r, String extra) throws Exception {
        return field(r, extra, "province_code");
    }

    /** A field of the answer's object, "" when the call was not made. */
    private static String field(Intent r, String extra, String key) throws Exception {
        String s = r.getStringExtra(extra);
        // An empty extra means the call was not made. Otherwise getString reads object.key and
        // throws if the key is missing.
        return s.isEmpty() ? "" : new JSONObject(s).getJSONObject("object").getString(key);
    }

    /** Province code of the table row that a colour mean picks: (int) (mean / 16) mod rows. */
    private static String code(double mean) throws Exception {
        List<String[]> rows = new ArrayList<>();
        // The path is relative to the working directory. Blank lines and lines starting with "#"
        // are skipped, and column 0 holds the code.
        for (String line : Files.readAllLines(new File("stubs/run/stubs/server/postcode-table.tsv").toPath())) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
        }
        // For example, a mean of 136 gives 136 / 16 = 8.5, truncated to 8, then taken mod the row
        // count.
        return rows.get(((int) (mean / 16)) % rows.size())[0];
    }

    private static byte[] sha256(String path) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(new File(path).toPath()));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        // For a byte argument, %02x prints the unsigned value, so each byte gives exactly two
        // lowercase digits; -1 prints as ff.
        for (byte x : bytes) s.append(String.format("%02x", x));
        return s.toString();
    }
}
