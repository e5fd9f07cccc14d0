/*
 * Update listener that copies each animated value into the progress bar of the portrait holder's
 * fragment. The cast needs the animator to produce Integer values, as one built with ofInt does.
 */
package app.capture.fragment;

import android.animation.ValueAnimator;

public class PortraitProgressListener implements ValueAnimator.AnimatorUpdateListener {
    public final SupportDialog.PortraitHolder portraitHolder;

    public PortraitProgressListener(SupportDialog.PortraitHolder portraitHolder) {
        this.portraitHolder = portraitHolder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        portraitHolder.fragment.progressBar.setProgress((int) valueAnimator.getAnimatedValue());
    }
}
