import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.idg.sdk.model.CustomerInformation;
import com.telviren.idg.sdk.service.SDKServiceUtils;
import com.telviren.idg.sdk.utils.KeyIntentConstants;

import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import app.capture.util.ApiEndpoints;
import app.capture.util.SdkConfig;
import stubs.camera.CameraStandIn;
import stubs.server.IdentityServer;

/**
 * The start: does a host app's part for each job of the library, with Robolectric as the host and
 * the stand-in identity service (stubs/) as the server. It starts each activity with the options of
 * example/start.properties as Intent extras, shows the camera stand-in pictures made here, presses
 * what a user presses and prints the result extras; then it makes the two library calls.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppStart {
    private final Properties options = new Properties();
    private IdentityServer server;

    @Test
    public void run() throws Exception {
        // The options file is named by the start.options system property, else
        // example/start.properties; if it cannot be opened, FileReader throws before the server
        // starts.
        try (FileReader reader = new FileReader(System.getProperty("start.options", "example/start.properties"))) {
            options.load(reader);
        }
        server = IdentityServer.start();
        // Granted before any activity starts, so permission checks such as
        // Camera2Fragment.openCamera's pass instead of returning.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            VnptOcrActivity ocr = start(VnptOcrActivity.class, "ocr");
            capture(ocr, R.id.btnCaptureFront, document(options.getProperty("ocr.front")));
            // The rear side is captured only when its button is on screen after the front capture.
            if (shown(ocr.getWindow().getDecorView(), R.id.btnCaptureRear) != null) {
                capture(ocr, R.id.btnCaptureRear, document(options.getProperty("ocr.back")));
            }
            print("VnptOcrActivity", ocr);

            VnptFrontActivity front = start(VnptFrontActivity.class, "front");
            capture(front, R.id.btnCaptureFront, document(options.getProperty("front.picture")));
            print("VnptFrontActivity", front);

            int background = Color.parseColor(options.getProperty("portrait.background"));
            // The camera already shows a straight face when the activity starts and takes its
            // first frames.
            CameraStandIn.setPicture(face(background, 50));
            VnptPortraitActivity portrait = start(VnptPortraitActivity.class, "portrait");
            capture(portrait, R.id.btnCapturePortrait, face(background, 50));
            print("VnptPortraitActivity (standard)", portrait);

            // The advanced run starts on a plain background with no face. getLatestDialog is null
            // when no dialog was shown, and the close click then throws.
            CameraStandIn.setPicture(face(background, -1));
            VnptPortraitActivity advanced = start(VnptPortraitActivity.class, "advanced");
            ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
            // The steps ask for the left side, the right side (three angles), then a straight face.
            for (int band : new int[]{30, 70, 50}) {
                CameraStandIn.setPicture(face(background, band));
                // Each pose stays the camera's picture while the main looper runs one simulated
                // second.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            print("VnptPortraitActivity (advanced)", advanced);

            library();
        } finally {
            // Stopped in finally, so a failing step still shuts the server down.
            server.stop();
        }
    }

    /** The two library calls; they take the same server override as the activities. */
    private void library() {
        // No Intent passes through readOptions here, so the override flag and the two URLs are set
        // on the fields directly.
        SdkConfig.useDifferentServer = true;
        ApiEndpoints.addFile = server.url(KeyIntentConstants.URL_UPLOAD_IMAGE);
        ApiEndpoints.faceAdd = server.url(KeyIntentConstants.URL_ADD_FACE);
        String first = null;
        // Pictures are separated by '|', which is escaped because split takes a regex. Each piece
        // is a document() colour spec. An absent library.pictures throws NullPointerException.
        for (String colour : options.getProperty("library.pictures").split("\\|")) {
            String hash = SDKServiceUtils.getHashImage(RuntimeEnvironment.getApplication(), document(colour), "token", "token-id", "token-key");
            System.out.println("SDKServiceUtils.getHashImage(" + colour + ") = " + hash);
            // Only the first hash is kept, and that is the one callAddFace receives.
            first = first == null ? hash : first;
        }
        CustomerInformation customer = new Gson().fromJson(options.getProperty("library.customer"), CustomerInformation.class);
        System.out.println("SDKServiceUtils.callAddFace = " + SDKServiceUtils.callAddFace(RuntimeEnvironment.getApplication(), customer, first, "token", "token-id", "token-key"));
    }

    private <T extends Activity> T start(Class<T> type, String job) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are "key=value" pairs joined by ';'. An absent option gives "", whose single
        // empty piece is skipped like any entry without '='.
        for (String option : options.getProperty(job + ".extras", "").split(";")) {
            // A limit of 2 keeps any further '=' inside the value.
            String[] kv = option.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            // Types are tried in this order, so "true" becomes a boolean and "12" an int, never a
            // String. A number outside int range makes parseInt throw.
            if (kv[1].equals("true") || kv[1].equals("false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else if (kv[1].matches("-?\\d+")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else if (kv[1].startsWith("[") && kv[1].endsWith("]")) {
                // "[a,b]" becomes a String list. "[]" gives a list holding one empty string, and
                // items keep their spaces.
                intent.putStringArrayListExtra(kv[0], new ArrayList<>(Arrays.asList(kv[1].substring(1, kv[1].length() - 1).split(","))));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        server.addServerExtras(intent);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets work the activity posted with up to half a second's delay run before anything is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /** The camera's next picture, then the capture button as a user presses it. */
    private static void capture(Activity activity, int button, Bitmap picture) throws InterruptedException {
        CameraStandIn.setPicture(picture);
        // Two seconds exceed the 1000 ms window of BaseDocumentActivity.isDoubleClick, so the
        // press counts even right after the previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(button).performClick();
        // With a condition that is already true, await runs no passes and idles the main looper
        // just once.
        await(() -> true);
    }

    /** Runs the main looper while the activity's worker thread calls the service. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 3000 passes of 10 ms, about 30 s of real time; after that it goes on without any
        // signal.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the activity to finish (pressing a result screen's exit button, after printing the
     * validation tab's rows where it has one) and prints its result.
     */
    private static void print(String name, Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        await(() -> activity.isFinishing() || shown(root, R.id.btnExit) != null);
        if (!activity.isFinishing()) {
            if (activity.findViewById(R.id.tabResult) != null) {
                // The status text is filled after the service answers, so an empty one means the
                // rows are not ready yet.
                await(() -> activity.findViewById(R.id.tv_validation_status) != null && ((TextView) activity.findViewById(R.id.tv_validation_status)).length() > 0);
                System.out.println("== " + name + " validation tab");
                for (int id : new int[]{R.id.tv_validation_status, R.id.tv_validation_messages, R.id.tv_quality_id, R.id.tv_quality_issue_date,
                        R.id.tv_quality_corner, R.id.tv_quality_result, R.id.tv_card_real, R.id.tv_expiry, R.id.tv_same_type}) {
                    // Newlines become " / " so that each row prints on one line.
                    String row = ((TextView) activity.findViewById(id)).getText().toString().trim().replace("\n", " / ");
                    System.out.println("   " + activity.getResources().getResourceEntryName(id) + " = " + row);
                }
            }
            shown(root, R.id.btnExit).performClick();
            await(activity::isFinishing);
        }
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("== " + name + " finished, result code " + shadowOf(activity).getResultCode());
        if (result != null && result.getExtras() != null) {
            // Keys are sorted so they print in the same order on every run.
            for (String key : new java.util.TreeSet<>(result.getExtras().keySet())) {
                System.out.println("   " + key + " = " + result.getExtras().get(key));
            }
        }
    }

    /** The view with this id that is on screen (a hidden part of a tab may hold another); null if none. */
    private static View shown(View view, int id) {
        // Hidden views with the same id are passed over. The search is depth-first and returns the
        // first shown match in child order.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** One colour ("#RRGGBB"), or vertical stripes of two ("#RRGGBB/#RRGGBB"), each a tenth of the width. */
    private static Bitmap document(String colours) {
        String[] c = colours.split("/");
        int w = 640, h = 400;
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            // x/64 picks the stripe (0 to 9) and the modulo alternates the colours. With
            // "#FFFFFF/#000000", x 0-63 is white, 64-127 black, and so on; a single colour fills
            // the whole picture.
            px[i] = Color.parseColor(c[(i % w) / 64 % c.length]);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** A skin-coloured face on the background, dark features at x = band (left 30, middle 50, right 70); -1: no face. */
    private static Bitmap face(int background, int band) {
        int w = 120, h = 160;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Skin covers x 30-89 and y 30-129. With band -1 every pixel is background.
                boolean skin = band >= 0 && x >= 30 && x < 90 && y >= 30 && y < 130;
                // Features cover rows 60-74 and x band to band+19. Band 30 gives x 30-49; band 70
                // gives x 70-89, the right edge of the skin.
                px[y * w + x] = !skin ? background : (y >= 60 && y < 75 && x >= band && x < band + 20) ? 0xFF202020 : 0xFFE0A080;
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
