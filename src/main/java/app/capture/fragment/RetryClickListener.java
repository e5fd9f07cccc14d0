package app.capture.fragment;

import android.view.View;

/**
 * Hides the retry control, refreshes the result, and restarts capture only when there is nothing
 * to save and no error.
 */
public class RetryClickListener implements View.OnClickListener {
    public final SupportDialog owner;

    public RetryClickListener(SupportDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        SupportDialog.setRetryVisible(owner, false);
        owner.refresher.refresh();
        // With the pictures delivered, or any error code other than NONE, capture is not restarted.
        if (!owner.picturesDelivered && owner.errorCode == SupportDialog.ErrorCode.NONE) {
            owner.restartCapture();
        }
    }
}
