/*
 * Static helpers for the capture screens: device checks (tablet, camera2 level, emulator, network,
 * API level), asset pictures set on views on the UI thread, small string, bitmap, float-list and
 * timestamp helpers, and parsers for a JSON response body. Most warning checks read the string
 * array at object.tampering.warning and return true only when one element equals a fixed code.
 * hasInvalidBackgroundWarning reads tampering.warning at the top level instead, and
 * isTamperingLegal reads object.tampering.is_legal. Every parser returns false when the body is
 * not JSON or a key is missing. isCamera2Supported takes no Context and reads the shared
 * appContext, so it answers false until that field is set.
 */
package app.capture.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {

    public static long lastTimestamp = 0L;
    /**
     * The application context, set by BaseDocumentActivity.onCreate, for the checks below that
     * take no Context.
     */
    public static Context appContext;

    /**
     * Smallest screen width of 600 dp or more, as in the sw600dp resource qualifier.
     */
    public static boolean isTablet() {
        // Resources.getSystem() needs no Context, so this works even before appContext is set.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True when the device has a camera that camera2 drives above the LEGACY level (LEGACY
     * devices only wrap the old camera API). False without a context or any camera.
     */
    public static boolean isCamera2Supported() {
        if (appContext == null) {
            return false;
        }
        CameraManager manager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Every camera must pass. A single camera at LEGACY level or with no reported level
            // makes the whole answer false.
            String[] ids = manager.getCameraIdList();
            for (String id : ids) {
                Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level == null || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
            }
            // With no cameras the loop never runs, so an empty id list gives false here, not true.
            return ids.length > 0;
        } catch (CameraAccessException e) {
            // A camera access failure only logs and counts as not supported.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the running activity made a Camera2Fragment (so the capture screens drive
     * cameraFragment), false when it made a DocumentFragment (documentFragment).
     * BaseDocumentActivity.onCreate records this in SdkConfig.cameraMode after setupViews.
     */
    public static boolean isCamera2Mode() {
        return SdkConfig.cameraMode == SDKEnum.CameraEnum.CAMERA2.getValue();
    }

    /**
     * Like setBackgroundFromAssets, but sets the asset picture as the ImageView's image.
     */
    public static void loadImage(final ImageView view, final Context context, final String filePath) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the UI thread, where view calls are allowed. The cast above needs an
                    // Activity context, or it throws ClassCastException in the caller's thread
                    // before anything is posted.
                    InputStream ims = context.getResources().getAssets().open(filePath);
                    view.setImageDrawable(Drawable.createFromStream(ims, null));
                    ims.close();
                } catch (IOException ex) {
                    // A missing asset only logs, and the view keeps its previous image.
                    ex.printStackTrace();
                }
            }
        });
    }

    public static String formatTimestamp(Date timestamp) {
        // Formats as 24-hour hours, minutes and seconds, then day/month/four-digit year, in the
        // default time zone. A new SimpleDateFormat per call keeps that non-thread-safe class
        // unshared, and a null timestamp throws NullPointerException.
        return new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(timestamp.getTime());
    }

    public static boolean isNetworkConnected(Context context) {
        // A missing ConnectivityManager counts as offline. Otherwise the active network must exist
        // and report connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            return ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isConnected()));
        }
        return false;


    }

    public static boolean isBitmapEmpty(Bitmap bitmap) {
        // A recycled bitmap counts as empty because its pixels can no longer be drawn.
        return (bitmap == null || bitmap.isRecycled());
    }

    /**
     * Whitespace-only text counts as blank: null, "" and "  " all give true, while " a " gives
     * false.
     */
    public static boolean isBlank(String string) {
        if (string == null) {
            return true;
        } else {
            return string.trim().isEmpty();
        }
    }

    public static boolean isAndroidLollipopOrLater() {
        // LOLLIPOP is API level 21, the first with the camera2 API.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public static void setBackgroundFromAssets(final View view, final Context context, final String filePath) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The context must be an Activity for the cast above. The asset is opened, decoded
                // and applied on the UI thread.
                try {
                    // get input stream
                    InputStream ims = context.getResources().getAssets().open(filePath);
                    // load image as Drawable
                    Drawable d = Drawable.createFromStream(ims, null);
                    // The stream can be closed right after decoding because the Drawable already
                    // holds the decoded picture.
                    ims.close();
                    // set image as the view's background
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // setBackground exists from JELLY_BEAN (API 16). On older releases no
                        // background is set.
                        view.setBackground(d);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    public static void printError(Exception ex) {
        // Logs only the stack trace. The exception is not rethrown.
        ex.printStackTrace();
    }

    public static int dpToPixels(int dp) {
        // Multiplies by the screen density and truncates: 24 dp at density 2.0 gives 48, and 25 dp
        // at density 1.5 gives 37 (37.5 cut down).
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isEmulator() {
        // True when any one of these Build field heuristics matches; a single field, such as a
        // fingerprint starting with generic, is enough.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || "QC_Reference_Phone".equals(Build.BOARD)
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HOST.startsWith("Build")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }


    /**
     * A missing object, tampering or warning key makes getJSONObject or getJSONArray throw
     * JSONException, which is logged, so the result is false. A body that is not JSON also gives
     * false. Elements are compared with equals, so only a String element equal to id_sua_xoa
     * matches.
     */
    public static boolean hasEditedIdWarning(String responseBody) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);

            if (
                    jsonObject.getJSONObject("object") != null
                            && jsonObject.getJSONObject("object").getJSONObject("tampering") != null
            ) {
                if (jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") != null) {

                    JSONArray jsonArray = jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Scans the elements in order and stops at the first match. An empty array
                        // gives false.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.get(i).equals("id_sua_xoa")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException err) {
            err.printStackTrace();
        } catch (Throwable ignored) {
            // any other failure is treated as no warning
        }

        return false;
    }

    /**
     * Same lookup and failure handling as hasEditedIdWarning, matching the code id_ko_hop_le.
     */
    public static boolean hasInvalidIdWarning(String responseBody) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);
            if (
                    jsonObject.getJSONObject("object") != null
                            && jsonObject.getJSONObject("object").getJSONObject("tampering") != null
            ) {
                if (jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") != null) {

                    JSONArray jsonArray = jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.get(i).equals("id_ko_hop_le")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException err) {
            err.printStackTrace();
        } catch (Throwable ignored) {
            // any other failure is treated as no warning
        }
        return false;
    }

    /**
     * Same lookup and failure handling as hasEditedIdWarning, matching the code id_dob_ko_khop.
     */
    public static boolean hasDobMismatchWarning(String responseBody) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);

            if (
                    jsonObject.getJSONObject("object") != null
                            && jsonObject.getJSONObject("object").getJSONObject("tampering") != null
            ) {
                if (jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") != null) {

                    JSONArray jsonArray = jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.get(i).equals("id_dob_ko_khop")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException err) {
            err.printStackTrace();
        } catch (Throwable ignored) {
            // any other failure is treated as no warning
        }

        return false;
    }

    /**
     * Same lookup and failure handling as hasEditedIdWarning, matching the code id_gender_ko_khop.
     */
    public static boolean hasGenderMismatchWarning(String responseBody) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);

            if (
                    jsonObject.getJSONObject("object") != null
                            && jsonObject.getJSONObject("object").getJSONObject("tampering") != null
            ) {
                if (jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") != null) {

                    JSONArray jsonArray = jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.get(i).equals("id_gender_ko_khop")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException err) {
            err.printStackTrace();
        } catch (Throwable ignored) {
            // any other failure is treated as no warning
        }
        return false;
    }

    /**
     * Same lookup and failure handling as hasEditedIdWarning, matching the code
     * id_post_code_ko_khop.
     */
    public static boolean hasPostCodeMismatchWarning(String responseBody) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);

            if (
                    jsonObject.getJSONObject("object") != null
                            && jsonObject.getJSONObject("object").getJSONObject("tampering") != null
            ) {
                if (jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") != null) {

                    JSONArray jsonArray = jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.get(i).equals("id_post_code_ko_khop")) {
                                return true;
                            }
                        }
                    }
                }
            }
            // Reached when no element matches, and it gives the same result as the fall-through
            // below.
            return false;
        } catch (JSONException err) {
            err.printStackTrace();
        } catch (Throwable ignored) {
            // any other failure is treated as no warning
        }

        return false;
    }

    /**
     * Same lookup and failure handling as hasEditedIdWarning, matching the code invalid_dob.
     */
    public static boolean hasInvalidDobWarning(String responseBody) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);

            if (
                    jsonObject.getJSONObject("object") != null
                            && jsonObject.getJSONObject("object").getJSONObject("tampering") != null
            ) {
                if (jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning") != null) {

                    JSONArray jsonArray = jsonObject.getJSONObject("object").getJSONObject("tampering").getJSONArray("warning");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.get(i).equals("invalid_dob")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException err) {
            err.printStackTrace();
        } catch (Throwable ignored) {
            // any other failure is treated as no warning
        }

        return false;
    }

    /**
     * Expects one bracket character at each end. For example, "[0.5, 0.9]" becomes "0.5, 0.9" and
     * then [0.5, 0.9], because Float.parseFloat trims the spaces around each value. Any failure is
     * logged and the values parsed so far are returned, so "[0.5,x,0.9]" gives [0.5]. "[]" leaves
     * one empty piece that fails to parse and gives an empty list, and so does null or a string
     * shorter than two characters.
     */
    public static List<Float> parseFloatList(String str_list) {
        List<Float> myList = new ArrayList<Float>();
        try {
            //Remove [ and ] characters
            String noBrackets = str_list.substring(1, str_list.length() - 1);
            //Split values into String[]
            String[] values = noBrackets.split(",");
            //For each entry, add to list
            for (int i = 0; i < values.length; i++) {
                myList.add(Float.parseFloat(values[i]));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return myList;
    }

    /**
     * An empty list returns true. A value equal to SdkConfig.matchThresholdFloat passes, and only a
     * strictly smaller one fails. A null element throws NullPointerException on unboxing.
     */
    public static boolean allAboveMinimum(List<Float> values) {
        for (float value : values) {
            if (value < SdkConfig.matchThresholdFloat) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike the other warning checks, this reads tampering at the top level of the body, not
     * under object. It matches den_trang_ko_hop_le and gives false on any missing key or parse
     * error.
     */
    public static boolean hasInvalidBackgroundWarning(String responseBody) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);

            if (
                    jsonObject.getJSONObject("tampering") != null
            ) {
                if (jsonObject.getJSONObject("tampering").getJSONArray("warning") != null) {

                    JSONArray jsonArray = jsonObject.getJSONObject("tampering").getJSONArray("warning");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.get(i).equals("den_trang_ko_hop_le")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException err) {
            err.printStackTrace();
        } catch (Throwable ignored) {
            // any other failure is treated as no warning
        }

        return false;
    }

    /**
     * True only when object.tampering.is_legal equals the string yes exactly and case-sensitively,
     * so "Yes" gives false. A missing key or invalid JSON also gives false.
     */
    public static boolean isTamperingLegal(String responseBody) {
        try {
            JSONObject jsonObject = null;

            jsonObject = new JSONObject(responseBody);

            if (
                    jsonObject.getJSONObject("object") != null
                            && jsonObject.getJSONObject("object").getJSONObject("tampering") != null
            ) {
                if (jsonObject.getJSONObject("object").getJSONObject("tampering").getString("is_legal") != null) {
                    return jsonObject.getJSONObject("object").getJSONObject("tampering").getString("is_legal").equals("yes");
                }
            }
            return false;
        } catch (JSONException err) {

            err.printStackTrace();
        } catch (Throwable ignored) {
            // any other failure is treated as not legal
        }

        return false;
    }
}
