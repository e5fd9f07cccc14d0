/*
 * Stand-in for the on-device face model (the face detection / head pose library that a device build
 * loads behind app.face.FaceModelHolder). It is not that model: it measures the frame it is given and
 * reports a face from those measures, never a fixed answer.
 *
 * Frame conventions (tests and the start make matching frames at run time):
 * - Skin pixel: red > 95, green > 40, blue > 20, red > green + 15, red > blue (e.g. 0xFFE0A080).
 *   The face is the box around all skin pixels; no skin pixel, or fewer than 2% of the frame, is no face.
 * - Feature pixel: a dark pixel (red, green and blue all < 70, e.g. 0xFF202020) inside the face box
 *   (eyes, nose, mouth). The head's turn (yaw) is where the features lie across the face box:
 *   -1 at its left edge, 0 in its middle, +1 at its right edge (0 when the face has no features).
 *   So a skin block with a dark band in its left third reads as turned left, in its middle third as
 *   straight, in its right third as turned right.
 * - Size: the face box width as a fraction of the frame width. Everything else (background) is any
 *   other colour.
 */
package stubs.face;

import android.graphics.Bitmap;

import app.face.FaceModelHolder.Face;

public class FaceDetectorStandIn {

    /** Returns the face in the frame, or null when the frame holds none. */
    public Face detect(Bitmap frame) {
        if (frame == null || frame.isRecycled()) {
            return null;
        }
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] px = new int[w * h];
        frame.getPixels(px, 0, w, 0, 0, w, h);
        int left = w, right = -1, top = h, bottom = -1, skin = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (isSkin(px[y * w + x])) {
                    skin++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (skin == 0 || skin < 0.02f * w * h) {
            return null;
        }
        long sumX = 0;
        int dark = 0;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                if (isDark(px[y * w + x])) {
                    sumX += x;
                    dark++;
                }
            }
        }
        float boxCenter = (left + right) / 2f;
        float halfWidth = Math.max(1f, (right - left) / 2f);
        float yaw = dark == 0 ? 0f : ((float) sumX / dark - boxCenter) / halfWidth;
        return new Face((right - left + 1f) / w, yaw);
    }

    static boolean isSkin(int c) {
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        return r > 95 && g > 40 && b > 20 && r > g + 15 && r > b;
    }

    static boolean isDark(int c) {
        return ((c >> 16) & 0xFF) < 70 && ((c >> 8) & 0xFF) < 70 && (c & 0xFF) < 70;
    }
}
