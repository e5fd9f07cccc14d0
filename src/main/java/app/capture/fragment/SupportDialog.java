package app.capture.fragment;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import app.cache.ImageCache;
import app.capture.util.DialogUtils;
import app.capture.util.SdkConfig;
import app.capture.util.SdkUtils;
import app.face.FaceModelHolder;

/**
 * Advanced portrait capture over the camera preview: liveness steps that ask the user to turn the
 * face to each side ("left", then "right" with three angles) and take that angle's picture, then the
 * portrait step ("straight") that takes the front picture. Every camera frame goes through
 * FaceModelHolder; the pictures go on through PortraitListener.onImagesCaptured(portrait, left,
 * right).
 */
public class SupportDialog extends BaseCaptureFragment {
    /** A face turned past this yaw counts as turned to that side; within it, as straight. */
    public static final float TURN_YAW = 0.3F;
    /** The straight face must fill at least this part of the frame width. */
    public static final float MIN_FACE_SIZE = 0.2F;
    public static final long FRAME_INTERVAL_MS = 200;

    public enum CaptureState {capturingState, capturedState}

    public enum ErrorCode {NONE, NO_FACE}

    public PortraitFragment.PortraitListener listener;
    public PortraitFragment.StateListener flowListener;
    /** Set by the activity when the camera is up while its opening guide video shows; frames wait until closing the video clears it. */
    public boolean waitingForGuide = false;
    /** True while the guide video opened from this screen shows; frames wait. */
    public boolean guideShown = false;
    /** Set once the pictures are handed on; a retry then restarts nothing. */
    public boolean picturesDelivered = false;
    public ErrorCode errorCode = ErrorCode.NONE;
    /** The latest camera frame, refreshed by the state refreshers. */
    public Bitmap faceData;
    public String[] actions;
    public int step = 0;
    public boolean portraitPhase = false;
    /** Pictures by angle: 0 straight (portrait), 1 left, 2 right. */
    public final Bitmap[] pictures = new Bitmap[3];

    public ProgressBar progressBar;
    public ImageView portraitView;
    public Bitmap portraitBitmap;
    public TextView actionView;
    public View retryButton;

    public final LivenessHolder livenessHolder = new LivenessHolder(this);
    public final PortraitHolder portraitHolder = new PortraitHolder(this);
    public final Refresher refresher = new Refresher();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean running = false;

    public final DialogUtils.VideoDialogListener dialogCallback = new DialogUtils.VideoDialogListener() {
        @Override
        public void onVideoClosed() {
            // The guide interrupted the steps, so they start over.
            guideShown = false;
            // Restarting clears the pictures already taken, so every angle is captured again.
            restartCapture();
        }
    };

    public final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                analyseFrame();
                // The loop re-posts itself every FRAME_INTERVAL_MS while running. onPause clears
                // running and removes the pending post, and onResume starts it again.
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public static SupportDialog newInstance() {
        return new SupportDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // "straight" is always the last action; finishLiveness relies on this when it shows
        // actions.length - 1. With two angles no right picture is taken, so pictures[2] stays
        // null.
        actions = SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()
                ? new String[]{"left", "straight"} : new String[]{"left", "right", "straight"};
        progressBar = view.findViewById(R.id.pb_face_steps);
        portraitView = view.findViewById(R.id.iv_face_portrait);
        actionView = view.findViewById(R.id.tv_face_action);
        retryButton = view.findViewById(R.id.btn_face_retry);
        retryButton.setOnClickListener(new RetryClickListener(this));
        view.findViewById(R.id.btn_face_guide).setOnClickListener(new NextStepClickListener(this));
        view.findViewById(R.id.btn_face_close).setOnClickListener(new ClearAndExitClickListener(this));
        restartCapture();
    }

    @Override
    public void onResume() {
        super.onResume();
        // PictureCallback routes the camera's shot by this value.
        currentFragmentState = SDKEnum.UIFragmentEnum.PORTRAIT.getValue();
        // Nothing to wait for when the opening guide is already closed (or never shown).
        if (DialogUtils.mDialog == null || !DialogUtils.mDialog.isShowing()) {
            // Without this, a guide closed while this screen was away would leave frames waiting
            // for good.
            waitingForGuide = false;
        }
        running = true;
        handler.post(frameTask);
    }

    @Override
    public void onPause() {
        running = false;
        handler.removeCallbacks(frameTask);
        super.onPause();
    }

    /**
     * Runs the active step's callback over the latest frame, unless a guide shows or the step is
     * busy.
     */
    public void analyseFrame() {
        if (waitingForGuide || guideShown) {
            return;
        }
        if (!portraitPhase) {
            readFrame(new LivenessStateRefresher(livenessHolder));
            // processing stays true from a matched turn until restart or notifyDone clears it.
            // Frames that arrive meanwhile start no second detection, so only one picture is taken
            // per step.
            if (livenessHolder.resultCallback != null && !livenessHolder.processing) {
                FaceModelHolder.detect(faceData, livenessHolder.resultCallback);
            }
        } else {
            readFrame(new PortraitStateRefresher(portraitHolder));
            if (portraitHolder.resultCallback != null && !portraitHolder.processing) {
                FaceModelHolder.detect(faceData, portraitHolder.resultCallback);
            }
        }
    }

    /**
     * Puts the latest camera frame in faceData: the state refresher reads a DocumentFragment's,
     * a Camera2Fragment's comes from its preview view.
     */
    public void readFrame(Runnable stateRefresher) {
        stateRefresher.run();
        // In Camera2 mode the preview bitmap replaces whatever the refresher put in faceData.
        if (SdkUtils.isCamera2Mode() && getHostActivity() != null && getHostActivity().cameraFragment != null) {
            faceData = getHostActivity().cameraFragment.textureView.getBitmap();
        }
    }

    /**
     * Clears the pictures and errors and starts again at the first liveness step.
     */
    public void restartCapture() {
        errorCode = ErrorCode.NONE;
        picturesDelivered = false;
        portraitPhase = false;
        for (int i = 0; i < pictures.length; i++) {
            pictures[i] = null;
        }
        // The views read here are bound in onViewCreated before its call to this method.
        progressBar.setProgress(0);
        setCaptureState(CaptureState.capturingState);
        setRetryVisible(this, false);
        // Both holders lose their processing flag. The portrait callback is dropped so that only
        // step 0 of the liveness reacts to frames.
        LivenessHolder.notifyDone(livenessHolder, false);
        PortraitHolder.notifyDone(portraitHolder, false);
        portraitHolder.resultCallback = null;
        showAction(this, 0);
        livenessHolder.resultCallback = livenessHolder.step(0);
    }

    public void setCaptureState(CaptureState state) {
        portraitView.setVisibility(state == CaptureState.capturedState ? View.VISIBLE : View.GONE);
    }

    public static void setRetryVisible(SupportDialog owner, boolean visible) {
        owner.retryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes the action at actionIndex the current step and shows its instruction.
     */
    public static void showAction(SupportDialog fragment, int actionIndex) {
        fragment.step = actionIndex;
        String action = fragment.actions[actionIndex];
        int text = action.equals("left") ? R.string.face_action_left
                : action.equals("right") ? R.string.face_action_right : R.string.face_action_straight;
        fragment.actionView.setText(text);
    }

    public static boolean matches(FaceModelHolder.Face face, String action) {
        if (action.equals("left")) {
            return face.yaw < -TURN_YAW;
        } else if (action.equals("right")) {
            return face.yaw > TURN_YAW;
        }
        // Worked numbers with TURN_YAW 0.3: a yaw of -0.4 is left and 0.4 is right. Yaw 0.1 counts
        // as straight only if the face is at least 0.2 of the frame width, so size 0.25 passes and
        // 0.15 does not.
        return Math.abs(face.yaw) <= TURN_YAW && face.size >= MIN_FACE_SIZE;
    }

    /**
     * Takes the current angle's picture with whichever camera the activity made.
     */
    public void takePicture() {
        if (getHostActivity() != null) {
            if (SdkUtils.isCamera2Mode()) {
                getHostActivity().cameraFragment.takePicture(true);
            } else {
                getHostActivity().documentFragment.takePicture(true);
            }
        }
    }

    /**
     * Keeps the picture for the current step's angle, then plays the step's progress; the
     * animation listener moves on to the next step.
     */
    public void onImageCaptured(Bitmap bitmap) {
        String action = actions[step];
        // Index by angle, not by step: left 1, right 2, anything else 0.
        pictures[action.equals("left") ? 1 : action.equals("right") ? 2 : 0] = bitmap;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // step is read when the handler runs this, not when the picture arrived.
                int next = step + 1;
                // The target is integer percent of the steps done. With three actions it is 33,
                // 66, then 100; with two actions it is 50, then 100.
                ValueAnimator animator = ValueAnimator.ofInt(progressBar.getProgress(), next * 100 / actions.length);
                animator.setDuration(300);
                if (portraitPhase) {
                    animator.addUpdateListener(new PortraitProgressListener(portraitHolder));
                    animator.addListener(new PortraitAnimationListener(portraitHolder, new String[]{"straight"}, next, null));
                } else {
                    animator.addUpdateListener(new LivenessProgressListener(livenessHolder));
                    animator.addListener(new LivenessAnimationListener(livenessHolder, new String[]{actions[next]}, next, livenessHolder.step(next)));
                }
                animator.start();
            }
        });
    }

    /**
     * Ends the steps with an error and offers a retry.
     */
    public void fail(ErrorCode code) {
        errorCode = code;
        // With both callbacks cleared, analyseFrame detects nothing until a restart sets a new
        // one.
        livenessHolder.resultCallback = null;
        portraitHolder.resultCallback = null;
        actionView.setText(R.string.face_lost);
        setRetryVisible(this, true);
    }

    /**
     * Re-reads the camera frame and sets the error from it; the retry control shows again while
     * there is still no face.
     */
    public class Refresher {
        public void refresh() {
            readFrame(new LivenessStateRefresher(livenessHolder));
            FaceModelHolder.detect(faceData, new FaceModelHolder.Model() {
                @Override
                public void onFaceDetected(FaceModelHolder.Face face) {
                    errorCode = face == null ? ErrorCode.NO_FACE : ErrorCode.NONE;
                }
            });
            // The retry shows whenever errorCode is not NONE after the detection call.
            setRetryVisible(SupportDialog.this, errorCode != ErrorCode.NONE);
        }
    }

    /**
     * The liveness steps: the face turned to each side in turn, each side's picture taken.
     */
    public static class LivenessHolder {
        public final SupportDialog fragment;
        public FaceModelHolder.Model resultCallback;
        public boolean processing = false;

        public LivenessHolder(SupportDialog fragment) {
            this.fragment = fragment;
        }

        /**
         * The callback for the step at index: waits for the asked turn, then takes the picture.
         * A face lost after the first step fails the liveness.
         */
        public FaceModelHolder.Model step(final int index) {
            return new FaceModelHolder.Model() {
                @Override
                public void onFaceDetected(FaceModelHolder.Face face) {
                    if (face == null) {
                        // No face on the first step just keeps waiting for the user. From the
                        // second step on, losing the face fails the liveness.
                        if (index > 0) {
                            finishLiveness(LivenessHolder.this, false);
                        }
                    } else if (matches(face, fragment.actions[index])) {
                        // The callback is cleared before the picture, so later frames cannot match
                        // the same turn again.
                        resultCallback = null;
                        notifyDone(LivenessHolder.this, true);
                        fragment.takePicture();
                    }
                }
            };
        }

        /**
         * Passed: goes on to the portrait step. Failed: ends with NO_FACE.
         */
        public static void finishLiveness(LivenessHolder holder, boolean passed) {
            SupportDialog fragment = holder.fragment;
            if (passed) {
                fragment.portraitPhase = true;
                // Shows the straight instruction; step now points at the last action.
                showAction(fragment, fragment.actions.length - 1);
                fragment.portraitHolder.resultCallback = fragment.portraitHolder.step();
            } else {
                fragment.fail(ErrorCode.NO_FACE);
            }
        }

        public static void notifyDone(LivenessHolder holder, boolean processing) {
            holder.processing = processing;
        }
    }

    /**
     * The portrait step: a straight face large enough in the frame, then the front picture.
     */
    public static class PortraitHolder {
        public final SupportDialog fragment;
        public FaceModelHolder.Model resultCallback;
        public boolean processing = false;

        public PortraitHolder(SupportDialog fragment) {
            this.fragment = fragment;
        }

        public FaceModelHolder.Model step() {
            return new FaceModelHolder.Model() {
                @Override
                public void onFaceDetected(FaceModelHolder.Face face) {
                    if (face == null) {
                        // Unlike the liveness steps, the portrait step fails on the first frame
                        // without a face.
                        finishPortrait(PortraitHolder.this, false);
                    } else if (matches(face, "straight")) {
                        resultCallback = null;
                        notifyDone(PortraitHolder.this, true);
                        fragment.takePicture();
                    }
                }
            };
        }

        /**
         * Passed: hands the pictures on. Failed: ends with NO_FACE.
         */
        public static void finishPortrait(PortraitHolder holder, boolean passed) {
            SupportDialog fragment = holder.fragment;
            if (passed) {
                fragment.picturesDelivered = true;
                // Stops the frame loop, so no detection runs after the pictures are handed on.
                fragment.running = false;
                // Kept like the standard screen's picture: the activity returns it as PORTRAIT_IMAGE.
                ImageCache.save(fragment.pictures[0], "portrait_preview");
                if (fragment.flowListener != null) {
                    fragment.flowListener.onPauseCamera();
                }
                if (fragment.listener != null) {
                    // With TWO_ANGLES the right picture is null.
                    fragment.listener.onImagesCaptured(fragment.pictures[0], fragment.pictures[1], fragment.pictures[2]);
                }
            } else {
                fragment.fail(ErrorCode.NO_FACE);
            }
        }

        public static void notifyDone(PortraitHolder holder, boolean processing) {
            holder.processing = processing;
        }
    }
}
