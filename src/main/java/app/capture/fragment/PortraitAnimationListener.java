/*
 * Animator listener for one portrait step in SupportDialog. When its animation ends it either
 * finishes the portrait flow or moves on to the next action. Both a normal end and a cancel then
 * call notifyDone with false on the holder.
 */
package app.capture.fragment;

import android.animation.Animator;
import android.util.Log;

import app.face.FaceModelHolder;

public class PortraitAnimationListener implements Animator.AnimatorListener {
    public final SupportDialog.PortraitHolder portraitHolder;
    public final String[] actions;
    public final int actionIndex;
    public final FaceModelHolder.Model resultCallback;

    public PortraitAnimationListener(SupportDialog.PortraitHolder portraitHolder, String[] actions, int actionIndex, FaceModelHolder.Model resultCallback) {
        this.portraitHolder = portraitHolder;
        this.actions = actions;
        this.actionIndex = actionIndex;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Only the first entry of actions is checked. "straight" finishes the portrait with true;
        // any other value shows the action at actionIndex and stores resultCallback on the holder
        // for the next result.
        if (actions[0].equals("straight")) {
            Log.d("IDG_PortraitAdvan", "live face isDoneProcessing");
            SupportDialog.PortraitHolder.finishPortrait(portraitHolder, true);
        } else {
            SupportDialog.showAction(portraitHolder.fragment, actionIndex);
            portraitHolder.resultCallback = resultCallback;
        }
        // Reached from both branches, after the holder's state has been updated.
        SupportDialog.PortraitHolder.notifyDone(portraitHolder, false);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // A cancel skips the finish and next-action steps but still makes the same notifyDone call
        // as a normal end.
        SupportDialog.PortraitHolder.notifyDone(portraitHolder, false);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

}
