/*
 * Click handler that stops the current portrait capture and then, two seconds later, starts a
 * fresh CaptureTask on the same fragment.
 */
package app.capture.fragment;

import android.os.Handler;
import android.view.View;

import app.capture.util.SdkConfig;

public class RetryCaptureClickListener implements View.OnClickListener {
    public final PortraitFragment owner;

    public RetryCaptureClickListener(PortraitFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        PortraitFragment.setCapturing(owner, false);
        owner.captureController.stop();
        // A Handler made with no arguments binds to the looper of the thread handling the click,
        // so the delayed restart runs on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The restart is skipped if the fragment has finished, has left idleState during
                // the 2000 ms wait, or has tutorialEnabled off.
                if (!owner.finished && owner.captureState == PortraitFragment.CaptureState.idleState && SdkConfig.tutorialEnabled) {
                    owner.captureTask = owner.new CaptureTask();
                    owner.captureTask.execute();
                }

            }
        }, 2000);

    }
}
