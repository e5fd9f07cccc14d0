/*
 * Update listener that copies each animated value into the progress bar of the liveness holder's
 * fragment. The cast needs the animator to produce Integer values, as one built with ofInt does.
 */
package app.capture.fragment;

import android.animation.ValueAnimator;

public class LivenessProgressListener implements ValueAnimator.AnimatorUpdateListener {
    public final SupportDialog.LivenessHolder livenessHolder;

    public LivenessProgressListener(SupportDialog.LivenessHolder livenessHolder) {
        this.livenessHolder = livenessHolder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        livenessHolder.fragment.progressBar.setProgress((int) valueAnimator.getAnimatedValue());
    }
}
