/*
 * Runs the advanced portrait activity for two and three angles under Robolectric, feeding
 * CameraStandIn with synthetic frames in which a dark band's position sets the head turn. One
 * IdentityServer serves the whole class. start() launches with the camera showing no face, and
 * each test closes the opening guide video. show() then swaps the frame and advances the looper so
 * that SupportDialog's steps react. Assertions read the dialog's action text, progress, error code
 * and captured pictures, and finish() waits for the RESULT_OK intent.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.KeyIntentConstants;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.ImageCache;
import app.capture.fragment.SupportDialog;
import app.capture.util.DialogUtils;
import app.face.FaceModelHolder;
import stubs.camera.CameraStandIn;
import stubs.server.IdentityServer;

/**
 * The advanced portrait job (two and three angles) started as a host app starts it, against the
 * stand-in service; the order of the angle steps and the retry after a failed step.
 */
@RunWith(RobolectricTestRunner.class)
public class PortraitAdvancedJobTest {
    /**
     * Static and started once for the class, so all three tests share its state.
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

    /** A frame as FaceDetectorStandIn reads it: a skin block with a dark band in the third of the angle; null: no face. */
    static Bitmap frame(String angle) {
        // The band starts at x=30 for left, 70 for right and 50 for straight; any other string is
        // treated as straight, and null draws no skin block at all.
        int w = 120, h = 160, band = angle == null ? 0 : angle.equals("left") ? 30 : angle.equals("right") ? 70 : 50;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The skin block covers x 30 to 89 and y 30 to 129; the dark band lies within rows
                // 60 to 74 and is 20 px wide.
                boolean face = angle != null && x >= 30 && x < 90 && y >= 30 && y < 130;
                px[y * w + x] = !face ? 0xFF808080 : (y >= 60 && y < 75 && x >= band && x < band + 20) ? 0xFF202020 : 0xFFE0A080;
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** camera2Level: the camera2 hardware level (FULL: camera2 is used), or null for the old camera. */
    static VnptPortraitActivity start(int angles, Integer camera2Level) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VnptPortraitActivity.class);
        intent.putExtra(KeyIntentConstants.VERSION_SDK, SDKEnum.VersionSDKEnum.ADVANCED.getValue());
        intent.putExtra(KeyIntentConstants.VERSION_MULTI_FACE, angles);
        intent.putExtra(KeyIntentConstants.LANGUAGE, "vi");
        server.addServerExtras(intent);
        if (camera2Level == null) {
            CameraStandIn.setPicture(frame(null));
        } else {
            // The level overload makes CameraStandIn report that camera2 hardware level.
            CameraStandIn.setPicture(frame(null), camera2Level);
        }
        VnptPortraitActivity activity = Robolectric.buildActivity(VnptPortraitActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by the given time and runs every task due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Shows the camera one angle and lets the steps run over it. */
    static void show(String angle) {
        // One second of looper time per frame is what lets a step accept or ignore that frame.
        CameraStandIn.setPicture(frame(angle));
        idle(1000);
    }

    static String action(SupportDialog dialog) {
        return dialog.actionView.getText().toString();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void closeGuide(String video) {
        assertTrue(DialogUtils.mDialog.isShowing());
        VideoView videoView = DialogUtils.mDialog.findViewById(R.id.videoView);
        // Checks that the guide plays the named raw video before closing it.
        assertTrue(shadowOf(videoView).getVideoURIString().endsWith("/raw/" + video));
        DialogUtils.mDialog.findViewById(R.id.btnClose).performClick();
        assertFalse(DialogUtils.mDialog.isShowing());
    }

    static Intent finish(VnptPortraitActivity activity) throws InterruptedException {
        // Up to 200 rounds, each sleeping 50 ms of wall time for the worker and idling 50 ms of
        // looper time.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    static String sha256(String path) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(Paths.get(path)))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static float yaw(Bitmap picture) {
        // The array lets the callback write the result; yaw stays 0 if the callback has not run by
        // the time detect returns.
        final float[] yaw = new float[1];
        FaceModelHolder.detect(picture, face -> yaw[0] = face.yaw);
        return yaw[0];
    }

    @Test
    public void twoAndThreeAnglesFinishWithTheResults() throws Exception {
        String[][] runs = {{"left", "straight"}, {"left", "right", "straight"}};
        String[] videos = {"support_capture_2face", "support_capture_3face"};
        for (int run = 0; run < 2; run++) {
            // two angles on the old camera API, three on camera2
            VnptPortraitActivity activity = run == 0 ? start(SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue(), null)
                    : start(SDKEnum.MultiFaceAuthenEnum.THREE_ANGLES.getValue(), CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
            // Only the camera2 run creates cameraFragment.
            assertEquals(run == 1, activity.cameraFragment != null);
            closeGuide(videos[run]);
            // The dialog is taken before the steps run because its pictures are read after the
            // activity has finished.
            SupportDialog dialog = activity.dialogFragment;
            for (String angle : runs[run]) {
                show(angle);
            }
            Intent result = finish(activity);
            // the portrait is the straight picture, saved and uploaded as the library does
            ImageCache.save(frame("straight"), "straight");
            assertEquals(sha256(ImageCache.getPath("straight")), result.getStringExtra("HASH_PORTRAIT"));
            assertTrue(result.getStringExtra("LIVENESS_RESULT").contains("\"success\""));
            assertTrue(result.getStringExtra("REGISTER_RESULT").contains("IDG-00000000"));
            // No mask check was asked, so its extra is an empty string.
            assertTrue(result.getStringExtra("MASKED_FACE_RESULT").isEmpty());
            assertTrue(result.hasExtra("PORTRAIT_IMAGE"));
            // each side angle's picture is the frame the camera showed at that step
            assertTrue(yaw(dialog.pictures[1]) < -SupportDialog.TURN_YAW);
            if (run == 0) {
                assertNull(dialog.pictures[2]);
            } else {
                assertTrue(yaw(dialog.pictures[2]) > SupportDialog.TURN_YAW);
            }
        }
    }

    @Test
    public void stepsGoInOrderAndWaitForTheGuide() {
        VnptPortraitActivity activity = start(SDKEnum.MultiFaceAuthenEnum.THREE_ANGLES.getValue(), null);
        SupportDialog dialog = activity.dialogFragment;
        // nothing is taken while the opening guide shows
        show("left");
        assertEquals(text(R.string.face_action_left), action(dialog));
        closeGuide("support_capture_3face");
        // a turn that is not the asked one does not move the steps on
        show("right");
        assertEquals(text(R.string.face_action_left), action(dialog));
        assertEquals(0, dialog.progressBar.getProgress());
        show("left");
        assertEquals(text(R.string.face_action_right), action(dialog));
        // One of three steps done shows 33, by integer percent; two steps show 66.
        assertEquals(33, dialog.progressBar.getProgress());
        show("straight");
        // Straight is the last step, so showing it before right changes nothing.
        assertEquals(text(R.string.face_action_right), action(dialog));
        show("right");
        assertEquals(text(R.string.face_action_straight), action(dialog));
        assertEquals(66, dialog.progressBar.getProgress());
        // the screen's guide button opens the video: frames wait, and closing it starts over
        activity.findViewById(R.id.btn_face_guide).performClick();
        show("straight");
        closeGuide("support_capture_3face");
        assertEquals(text(R.string.face_action_left), action(dialog));
        assertEquals(0, dialog.progressBar.getProgress());
        // two guides at once: each close button closes its own
        DialogUtils.showVideoDialog(activity, "support_capture_3face", activity);
        // DialogUtils.mDialog then points at the newest dialog, so the first one is kept here to
        // close it separately.
        android.app.AlertDialog first = DialogUtils.mDialog;
        DialogUtils.showVideoDialog(activity, "support_capture_3face", activity);
        closeGuide("support_capture_3face");
        first.findViewById(R.id.btnClose).performClick();
        assertFalse(first.isShowing());
    }

    @Test
    public void retryAfterALostFaceStartsTheCaptureAgain() throws Exception {
        VnptPortraitActivity activity = start(SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue(), null);
        closeGuide("support_capture_2face");
        SupportDialog dialog = activity.dialogFragment;
        show("left");
        // Losing the face midway sets NO_FACE and replaces the action text.
        show(null);
        assertEquals(SupportDialog.ErrorCode.NO_FACE, dialog.errorCode);
        assertEquals(text(R.string.face_lost), action(dialog));
        View retry = activity.findViewById(R.id.btn_face_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // still no face: the retry stays offered and nothing restarts
        retry.performClick();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(text(R.string.face_lost), action(dialog));
        // face back: the capture starts again from the first angle
        CameraStandIn.setPicture(frame("straight"));
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(text(R.string.face_action_left), action(dialog));
        assertEquals(0, dialog.progressBar.getProgress());
        // Restarting clears the left picture taken before the face was lost.
        assertNull(dialog.pictures[1]);
        show("left");
        // With two angles, left then straight completes the job.
        show("straight");
        assertFalse(finish(activity).getStringExtra("HASH_PORTRAIT").isEmpty());
    }
}
