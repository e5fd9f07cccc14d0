package app.capture.activity;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import app.capture.util.SdkConfig;

/**
 * Posted after the addFace call, whatever its outcome: hides the spinner and, unless the verify
 * call still follows (verifyFaceFlow, whose PortraitStartTask ends the flow), returns the result.
 */
public class PortraitRestartTask implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitRestartTask(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With verifyFaceFlow, the spinner stays up and the activity stays open until
        // PortraitStartTask runs after the verify call.
        if (!SdkConfig.verifyFaceFlow) {
            VnptPortraitActivity.dismissProgress(activity);
            VnptPortraitActivity.finishWithResult(activity);
        }
    }
}
