package app.face;

import android.graphics.Bitmap;

import stubs.face.FaceDetectorStandIn;

/**
 * Holds the one on-device face model and runs it over camera frames; the result goes to a Model
 * callback. Here the model is the stand-in in stubs/main (stubs.face.FaceDetectorStandIn).
 */
public class FaceModelHolder {
    /**
     * Null until the first detect call. It is public, so a test can set its own model before that
     * call.
     */
    public static FaceDetectorStandIn model;

    /** A detected face: size as a fraction of the frame's width, yaw from -1 (left) to +1 (right). */
    public static class Face {
        public final float size;
        public final float yaw;

        public Face(float size, float yaw) {
            this.size = size;
            this.yaw = yaw;
        }
    }

    /**
     * Receives the model's answer for one frame: the face, or null when the frame holds none.
     */
    public interface Model {
        void onFaceDetected(Face face);
    }

    /**
     * Loads the model on first use, then detects the face in the frame and calls back on the
     * calling thread.
     */
    public static void detect(Bitmap frame, Model callback) {
        if (model == null) {
            model = new FaceDetectorStandIn();
        }
        // The callback runs before detect returns. A null face from the model is passed on
        // unchanged.
        callback.onFaceDetected(model.detect(frame));
    }
}
