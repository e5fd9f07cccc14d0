package app.capture.fragment;

import android.view.View;

/**
 * Hides the retry control, refreshes the result, and restarts capture only when there is nothing
 * to save and no error.
 */
public class RetryClickListener implements View.OnClickListener {
    public final FaceResultFragment owner;

    public RetryClickListener(FaceResultFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        FaceResultFragment.setRetryVisible(owner, false);
        owner.refresher.refresh();
        // With saveOutput on, or any error code other than NONE, capture is not restarted.
        if (!owner.saveOutput && owner.errorCode == FaceResultFragment.ErrorCode.NONE) {
            owner.restartCapture();
        }
    }
}
