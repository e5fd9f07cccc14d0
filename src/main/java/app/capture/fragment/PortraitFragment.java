package app.capture.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import app.cache.ImageCache;
import app.capture.activity.BaseDocumentActivity;
import app.capture.util.SdkUtils;

/**
 * Face capture screen of the standard portrait activity, laid over the camera fragment: the capture
 * button takes one picture through the camera, the picture is kept as "portrait_preview" and handed
 * to the activity through PortraitListener. A retry (with tutorialEnabled) starts a CaptureTask that
 * takes the picture by itself once the camera is free again.
 */
public class PortraitFragment extends BaseCaptureFragment {

    /**
     * Receives the captured pictures; the standard screen delivers one portrait and no sides.
     */
    public interface PortraitListener {
        void onImagesCaptured(Bitmap portrait, Bitmap frontSide, Bitmap backSide);
    }

    /**
     * Asked to hold the camera while the captured picture is being checked.
     */
    public interface StateListener {
        void onPauseCamera();
    }

    public enum CaptureState {
        idleState,
        capturingState,
        capturedState
    }

    public PortraitListener listener;
    public StateListener flowListener;
    public CaptureState captureState = CaptureState.idleState;
    public CaptureTask captureTask;
    public final CaptureController captureController = new CaptureController();
    /**
     * Set once the view is gone; a delayed retry checks it before starting a new task.
     */
    public boolean finished = false;
    public boolean busy = false;
    public boolean capturing = false;
    /**
     * Last value copied from the camera fragment by UpdateStateRunnable: the camera is open and
     * free to take a picture.
     */
    public volatile boolean cameraReady = false;
    public Bitmap portraitBitmap;
    public ImageView portraitView;
    public View cameraLayout;
    public View previewLayout;
    public View actionView;

    public static PortraitFragment newInstance() {
        PortraitFragment fragment = new PortraitFragment();
        // An empty Bundle, so getArguments() returns one for this screen.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public boolean isBusy() {
        return busy;
    }

    public static void setBusy(PortraitFragment fragment, boolean busy) {
        fragment.busy = busy;
    }

    public static void setCapturing(PortraitFragment fragment, boolean capturing) {
        fragment.capturing = capturing;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_portrait, container, false);
        cameraLayout = view.findViewById(R.id.portraitCameraLayout);
        previewLayout = view.findViewById(R.id.portraitPreviewLayout);
        actionView = view.findViewById(R.id.portraitActionLayout);
        portraitView = view.findViewById(R.id.imgPortraitPreview);
        view.findViewById(R.id.btnCapturePortrait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a picture is pending, a second tap is ignored. CaptureController.stop puts
                // the state back to idle.
                if (isDoubleClick() || captureState != CaptureState.idleState) {
                    return;
                }
                takePicture();
            }
        });
        view.findViewById(R.id.btnGuidePortrait).setOnClickListener(new GuideImageClickListener(this));
        view.findViewById(R.id.btnClosePortrait).setOnClickListener(new CloseCaptureClickListener(this));
        view.findViewById(R.id.btnRetryPortrait).setOnClickListener(new RetryCaptureClickListener(this));
        view.findViewById(R.id.btnCancelPortrait).setOnClickListener(new CaptureCancelClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // PictureCallback routes the camera's shot by this value.
        currentFragmentState = SDKEnum.UIFragmentEnum.PORTRAIT.getValue();
    }

    @Override
    public void onDestroyView() {
        // Setting finished and clearing capturing end the CaptureTask loop at its next check. The
        // cancel also stops AsyncTask from calling onPostExecute, so no late takePicture runs.
        finished = true;
        setCapturing(this, false);
        if (captureTask != null) {
            captureTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Asks the active camera for a picture; it comes back through PictureCallback.
     */
    public void takePicture() {
        BaseDocumentActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        // This is set before the camera is asked, so a tap or a finishing CaptureTask in the
        // meantime sees a capture in progress.
        setCaptureState(CaptureState.capturingState);
        // Capture control stays with this screen until a cancel or a retry gives it back.
        if (SdkUtils.isCamera2Mode()) {
            activity.cameraFragment.setCaptureEnabled(false);
            activity.cameraFragment.takePicture(true);
        } else {
            activity.documentFragment.setCaptureEnabled(false);
            activity.documentFragment.takePicture(true);
        }
    }

    /**
     * Moves the screen to the given state: captured shows the picture, any other state the camera.
     */
    public void setCaptureState(CaptureState state) {
        captureState = state;
        // The state is recorded even before the view exists; only the visibility change needs it.
        // The change runs on the UI thread whichever thread calls.
        if (getActivity() != null && cameraLayout != null) {
            getActivity().runOnUiThread(new SetVisibilityRunnable(this, state == CaptureState.capturedState));
        }
    }

    /**
     * Called with the camera's picture (PictureCallback shows its framed copy first through
     * CaptureBitmapDisplayTask): keeps it as "portrait_preview", holds the camera and hands it on.
     */
    public void onImageCaptured(Bitmap bitmap) {
        // Clearing capturing here also ends a CaptureTask that is still polling.
        setCapturing(this, false);
        setBusy(this, false);
        ImageCache.save(bitmap, "portrait_preview");
        if (flowListener != null) {
            flowListener.onPauseCamera();
        }
        if (listener != null) {
            // The standard screen takes no side pictures, so both sides are null.
            listener.onImagesCaptured(bitmap, null, null);
        }
    }

    /**
     * Takes the screen back to the live camera after a picture or an automatic capture.
     */
    public class CaptureController {
        public void stop() {
            // Back to idle first, so the capture button accepts taps again. Then the camera's own
            // capture is switched back on.
            setCaptureState(CaptureState.idleState);
            BaseDocumentActivity activity = getHostActivity();
            if (activity != null) {
                if (SdkUtils.isCamera2Mode()) {
                    activity.cameraFragment.setCaptureEnabled(true);
                } else {
                    activity.documentFragment.setCaptureEnabled(true);
                }
            }
        }
    }

    /**
     * Automatic capture: polls the camera fragment's state (UpdateStateRunnable) until the camera is
     * open and free, then takes the picture; stops when capture is switched off or it is cancelled.
     */
    public class CaptureTask extends AsyncTask<Void, Void, Boolean> {
        public final PortraitFragment fragment = PortraitFragment.this;

        @Override
        protected void onPreExecute() {
            setCapturing(fragment, true);
            // Cleared so that a value left by an earlier task cannot trigger a picture at once.
            cameraReady = false;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            while (capturing && !isCancelled() && !finished) {
                android.app.Activity host = getActivity();
                if (host == null) {
                    // Once the fragment has no activity, the task ends without a picture.
                    return false;
                }
                host.runOnUiThread(new UpdateStateRunnable(this));
                // cameraReady is written by the runnable just posted to the UI thread, so this
                // read may still see the previous poll's value. On the first pass it sees the
                // false set in onPreExecute.
                if (cameraReady) {
                    return true;
                }
                // Polls about every 300 ms. It stops when the camera is ready, the task is
                // cancelled, capturing is cleared or the view is destroyed.
                SystemClock.sleep(300);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean ready) {
            // Checked again on the UI thread: while the task waited, the user may have taken a
            // picture or left the screen.
            if (ready && !finished && captureState == CaptureState.idleState) {
                takePicture();
            }
        }
    }
}
